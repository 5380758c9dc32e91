package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenmerex.data.Mood;

import org.junit.Test;

public class FriendListTest extends MoodSteps {

	private static ListView loaded(Activity screen) {
		return loaded(screen.getWindow().getDecorView(), R.id.ListView);
	}

	/** The row's button drops the bind: the row goes at once, and from the server (reopened). */
	private static void removeRow(Activity screen, String name) {
		ListView list = loaded(screen);
		int n = answers();
		row(list, waitRow(list, name)).findViewById(R.id.item_delete).performClick();
		assertEquals(str(R.string.toast_get_success), latestToast());
		assertEquals(-1, position(list, name));
		awaitAnswers(n, 1);
		assertEquals(-1, position(loaded(open(screen.getClass())), name));
	}

	@Test
	public void friendAndBlacklistRowsRemoveTheirBind() {
		String name = unique("friend");
		newUser(name);
		Mood user = new Mood();
		user.setUserId(userId());
		user.setUserName(name);
		user.setHeadImg("0");
		MainActivity main = newUser(unique("owner"));
		PersonalDetailActivity page = open(PersonalDetailActivity.class, new Intent().putExtra("mood", user));
		View top = top(page);
		int n = answers();
		top.findViewById(R.id.personal_detail_add_friend).performClick();
		top.findViewById(R.id.personal_detail_add_black).performClick();
		awaitAnswers(n, 2);

		click(main, R.id.menu_set_view);
		waitFor("the me tab", () -> main.findViewById(R.id.about_friend) != null);
		click(main, R.id.about_friend);
		removeRow(next(main, FriendListActivity.class), name);

		click(main, R.id.about_other);
		AboutActivity about = next(main, AboutActivity.class);
		click(about, R.id.about_blacklist);
		removeRow(next(about, BlacklistActivity.class), name);
	}
}
