/*
 * Makes one user befriend and blacklist another through the personal detail screen, then removes
 * that user from the friend list (reached from the me tab) and from the blacklist (reached through
 * the about screen). Each removal is checked twice: the row disappears from the open list at once,
 * and it is absent again from a newly opened copy of the same screen.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenmerex.AppTest;
import com.zenmerex.data.Mood;

import org.junit.Test;

public class FriendListTest extends AppTest {

	private static ListView users(Activity screen) {
		return loaded(screen.getWindow().getDecorView(), R.id.ListView);
	}

	/** The row's button drops the bind: the row goes at once, and from the server (reopened). */
	private static void removeRow(Activity screen, String name) {
		ListView list = users(screen);
		View row = row(list, find(list, R.id.item_name, name));
		answered(1, () -> {
			row.findViewById(R.id.item_delete).performClick();
			assertEquals(str(R.string.toast_get_success), latestToast());
			assertFalse(texts(list, R.id.item_name).contains(name));
		});
		// Opening the same screen class again reloads the list, so this absence shows the bind is
		// gone on the server, not only from the local adapter.
		assertFalse(texts(users(open(screen.getClass())), R.id.item_name).contains(name));
	}

	@Test
	public void friendAndBlacklistRowsRemoveTheirBind() {
		String name = unique("friend");
		newUser(name);
		Mood user = new Mood();
		user.setUserId(userId());
		user.setUserName(name);
		user.setHeadImg("0");
		// userId() was read above, right after the friend was created and before this call makes
		// the owner the current user.
		MainActivity main = newUser(unique("owner"));
		View top = top(open(PersonalDetailActivity.class, new Intent().putExtra("mood", user)));
		// Two clicks, so two answers are awaited: add as friend and add to the blacklist, both
		// done by the owner.
		answered(2, () -> {
			top.findViewById(R.id.personal_detail_add_friend).performClick();
			top.findViewById(R.id.personal_detail_add_black).performClick();
		});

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
