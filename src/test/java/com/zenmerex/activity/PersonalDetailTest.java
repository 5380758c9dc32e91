package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.zenmerex.activity.fragment.FriendFragement;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PersonalDetailTest extends MoodSteps {
	private String name;
	private int id;
	private String shown;
	private String hidden;

	/** A user with a public and a hidden mood; a new user then sees the public one on the home list. */
	private MainActivity twoUsers() {
		name = unique("page");
		newUser(name);
		id = userId();
		shown = unique("看得见");
		hidden = unique("看不见");
		publish(shown, 0, null, false);
		publish(hidden, 0, null, true);
		return newUser(unique("visitor"));
	}

	private static void clickButtons(View top) {
		top.findViewById(R.id.personal_detail_add_friend).performClick();
		top.findViewById(R.id.personal_detail_add_att).performClick();
		top.findViewById(R.id.personal_detail_add_black).performClick();
	}

	private static void assertButtons(View top, int friend, int care, int shield) {
		assertEquals(str(friend), text(top, R.id.personal_detail_add_friend));
		assertEquals(str(care), text(top, R.id.personal_detail_add_att));
		assertEquals(str(shield), text(top, R.id.personal_detail_add_black));
	}

	/** The friend, cared-users (attention's first tab) and blacklist screens, loaded. */
	private static ListView[] bindLists() {
		AttentionActivity att = open(AttentionActivity.class);
		waitFor("the users tab", () -> fragment(att.getSupportFragmentManager(), FriendFragement.class, -1) != null);
		return new ListView[] { loaded(open(FriendListActivity.class).getWindow().getDecorView(), R.id.ListView),
				loaded(fragment(att.getSupportFragmentManager(), FriendFragement.class, -1).getView(), R.id.ListView),
				loaded(open(BlacklistActivity.class).getWindow().getDecorView(), R.id.ListView) };
	}

	@Test
	public void userPageBindsAndChat() {
		MainActivity main = twoUsers();
		ListView home = homeList(main);
		row(home, waitRow(home, shown)).findViewById(R.id.item_username).performClick();
		PersonalDetailActivity page = next(main, PersonalDetailActivity.class);
		View top = top(page);
		assertEquals(name, text(top, R.id.personal_detail_top_name));
		ListView moods = page.findViewById(R.id.xListView);
		waitRow(moods, shown);
		assertEquals(-1, position(moods, hidden));

		int n = answers();
		clickButtons(top);
		assertEquals(str(R.string.toast_friend_is_black), latestToast());
		assertButtons(top, R.string.button_add_friend_del, R.string.button_add_care_del, R.string.button_shield_del);
		awaitAnswers(n, 3);
		View top2 = top(open(PersonalDetailActivity.class, page.getIntent()));
		assertButtons(top2, R.string.button_add_friend_del, R.string.button_add_care_del, R.string.button_shield_del);
		for (ListView l : bindLists()) {
			assertTrue(position(l, name) >= 0);
		}

		top2.findViewById(R.id.personal_detail_send_message).performClick();
		String chat = "startPrivateChat " + id + " 与" + name + "聊天";
		waitFor("the chat", () -> ShadowLog.getLogsForTag("RongIM").stream().anyMatch(l -> l.msg.equals(chat)));
	}

	/** Undoing the binds clears them from the page and the lists; a shielded user's moods leave the home list. */
	@Test
	public void undoBindsAndShieldHidesMoods() {
		MainActivity main = twoUsers();
		ListView home = homeList(main);
		row(home, waitRow(home, shown)).findViewById(R.id.item_header).performClick();
		PersonalDetailActivity page = next(main, PersonalDetailActivity.class);
		int n = answers();
		clickButtons(top(page));
		awaitAnswers(n, 3);

		ListView shielded = homeList(open(MainActivity.class));
		waitFor("the home list", () -> shielded.getAdapter() != null);
		assertEquals(-1, position(shielded, shown));

		View top = top(open(PersonalDetailActivity.class, page.getIntent()));
		assertButtons(top, R.string.button_add_friend_del, R.string.button_add_care_del, R.string.button_shield_del);
		n = answers();
		clickButtons(top);
		assertEquals(str(R.string.toast_friend_is_black_del), latestToast());
		assertButtons(top, R.string.button_add_friend, R.string.button_add_care, R.string.button_shield);
		awaitAnswers(n, 3);
		for (ListView l : bindLists()) {
			assertEquals(-1, position(l, name));
		}
		waitRow(homeList(open(MainActivity.class)), shown);
	}
}
