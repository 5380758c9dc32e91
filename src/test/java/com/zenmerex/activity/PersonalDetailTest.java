/*
 * Tests the user page opened from a mood row on the home list. It shows the author's public moods
 * only, and its friend, care and shield buttons toggle bindings that the server saves and other
 * screens read back. twoUsers must be called first: it fills the author fields and returns the
 * visitor's main screen. clickButtons taps all three buttons, assertButtons checks their labels,
 * and bindLists opens the friend, cared-users and blacklist lists. The last test opens an author's
 * own page through a Mood extra and pulls it offline.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenmerex.AppTest;
import com.zenmerex.activity.fragment.FriendFragement;
import com.zenmerex.data.Mood;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PersonalDetailTest extends AppTest {
	/**
	 * These four fields are set by twoUsers for the author, so tests can still read them after the
	 * visitor has logged in.
	 */
	private String name;
	private int id;
	private String shown;
	private String hidden;

	/** A user with a public and a hidden mood; a new user then sees the public one on the home list. */
	private MainActivity twoUsers() {
		name = unique("page");
		newUser(name);
		// The id is read while the author is the current user, before newUser switches to the
		// visitor.
		id = userId();
		shown = unique("看得见");
		hidden = unique("看不见");
		publish(shown, 0, null, false);
		publish(hidden, 0, null, true);
		return newUser(unique("visitor"));
	}

	/** Taps friend, care and shield, and waits until the server saved the three. */
	private static void clickButtons(View top) {
		// Three taps, so the wait covers three server answers.
		answered(3, () -> {
			top.findViewById(R.id.personal_detail_add_friend).performClick();
			top.findViewById(R.id.personal_detail_add_att).performClick();
			top.findViewById(R.id.personal_detail_add_black).performClick();
		});
	}

	private static void assertButtons(View top, int friend, int care, int shield) {
		assertEquals(str(friend), text(top, R.id.personal_detail_add_friend));
		assertEquals(str(care), text(top, R.id.personal_detail_add_att));
		assertEquals(str(shield), text(top, R.id.personal_detail_add_black));
	}

	/** The friend, cared-users (attention's first tab) and blacklist screens, loaded. */
	private static ListView[] bindLists() {
		AttentionActivity att = open(AttentionActivity.class);
		return new ListView[] { loaded(open(FriendListActivity.class).getWindow().getDecorView(), R.id.ListView),
				loaded(fragment(att.getSupportFragmentManager(), FriendFragement.class).getView(), R.id.ListView),
				loaded(open(BlacklistActivity.class).getWindow().getDecorView(), R.id.ListView) };
	}

	@Test
	public void userPageBindsAndChat() {
		MainActivity main = twoUsers();
		ListView home = homePage(main, "最新");
		row(home, find(home, R.id.item_mood, shown)).findViewById(R.id.item_username).performClick();
		PersonalDetailActivity page = next(main, PersonalDetailActivity.class);
		View top = top(page);
		assertEquals(name, text(top, R.id.personal_detail_top_name));
		ListView moods = page.findViewById(R.id.xListView);
		find(moods, R.id.item_mood, shown);
		assertFalse(texts(moods, R.id.item_mood).contains(hidden));

		clickButtons(top);
		// Shield is tapped last, so its toast is the latest one.
		assertEquals(str(R.string.toast_friend_is_black), latestToast());
		assertButtons(top, R.string.button_add_friend_del, R.string.button_add_care_del, R.string.button_shield_del);
		// Reopening the page with the same intent shows the labels come from the server and not
		// only from the taps.
		View top2 = top(open(PersonalDetailActivity.class, page.getIntent()));
		assertButtons(top2, R.string.button_add_friend_del, R.string.button_add_care_del, R.string.button_shield_del);
		for (ListView l : bindLists()) {
			assertTrue(texts(l, R.id.item_name).contains(name));
		}

		top2.findViewById(R.id.personal_detail_send_message).performClick();
		// The chat start is seen through a log line carrying the author's id and name.
		String chat = "startPrivateChat " + id + " 与" + name + "聊天";
		waitFor("the chat", () -> ShadowLog.getLogsForTag("RongIM").stream().anyMatch(l -> l.msg.equals(chat)));
	}

	/** Undoing the binds clears them from the page and the lists; a shielded user's moods leave the home list. */
	@Test
	public void undoBindsAndShieldHidesMoods() {
		MainActivity main = twoUsers();
		ListView home = homePage(main, "最新");
		row(home, find(home, R.id.item_mood, shown)).findViewById(R.id.item_header).performClick();
		PersonalDetailActivity page = next(main, PersonalDetailActivity.class);
		clickButtons(top(page));

		// A new main screen's newest list no longer carries the shielded author's mood.
		assertFalse(texts(homePage(open(MainActivity.class), "最新"), R.id.item_mood).contains(shown));

		View top = top(open(PersonalDetailActivity.class, page.getIntent()));
		assertButtons(top, R.string.button_add_friend_del, R.string.button_add_care_del, R.string.button_shield_del);
		// Tapping the three buttons again undoes each binding.
		clickButtons(top);
		assertEquals(str(R.string.toast_friend_is_black_del), latestToast());
		assertButtons(top, R.string.button_add_friend, R.string.button_add_care, R.string.button_shield);
		for (ListView l : bindLists()) {
			assertFalse(texts(l, R.id.item_name).contains(name));
		}
		// Once unshielded, the author's mood is on the home list again.
		find(homePage(open(MainActivity.class), "最新"), R.id.item_mood, shown);
	}

	/** A refresh and a load more that the network loses stop, and the next pull up loads the page that did not come. */
	@Test
	public void lostPagesComeOnTheNextPull() throws Exception {
		String name = unique("lost");
		newUser(name);
		moods(name, 21);
		Mood me = new Mood();
		me.setUserId(userId());
		me.setUserName(name);
		// The page takes whose moods to show from this Mood extra: the user's id, name and head
		// image.
		me.setHeadImg("0");
		PersonalDetailActivity page = open(PersonalDetailActivity.class, new Intent().putExtra("mood", me));
		ListView list = page.findViewById(R.id.xListView);
		// Mood 21, the newest, is on the first page before the network is cut.
		find(list, R.id.item_mood, name + " 21");
		offline(() -> {
			pullDown(list);
			waitFor("the refresh to fail", () -> str(R.string.toast_load_data_error).equals(latestToast()));
			// The reset lets the next wait match only the load more's error toast, which has the
			// same text as the refresh's.
			ShadowToast.reset();
			pullUp(list);
			waitFor("the load more to fail", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		pullUp(list);
		// Back online, one pull up brings the page the failed load more lost. Mood 1 appears, and
		// 21 rows show: 20 from the first page and 1 from the second.
		find(list, R.id.item_mood, name + " 1");
		assertEquals(21, texts(list, R.id.item_mood).size());
	}
}
