/*
 * Opens each screen behind the messages tab and checks row counts and back buttons. The tab's list
 * has seven rows, and tapping each title must start its screen. The chat list row is checked
 * through a log entry instead of a started screen. rows opens a screen and counts its adapter's
 * rows; backs opens a fresh screen for every back button id.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.zenmerex.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The messages tab opens the message screens; FindPdActivity and RegisterInfoActivity go back. */
public class MessageTest extends AppTest {

	private static int rows(Class<? extends Activity> screen, int listId) {
		// Counts all adapter rows right after opening, with no wait, so the fixed counts asserted
		// below must already be there.
		return ((ListView) open(screen).findViewById(listId)).getAdapter().getCount();
	}

	/** Each back button of a fresh screen finishes it. */
	private static void backs(Class<? extends Activity> screen, int... ids) {
		for (int id : ids) {
			// A new screen for each id: once one back button has finished a screen, clicking
			// another on it would prove nothing.
			Activity a = open(screen);
			click(a, id);
			assertTrue(screen.getSimpleName(), a.isFinishing());
		}
	}

	@Test
	public void rowsOfTheMessagesTabOpenTheirScreens() {
		MainActivity main = newUser(unique("mc"));
		click(main, R.id.menu_rank_view);
		waitFor("the messages tab", () -> main.findViewById(R.id.lv_msg) != null);
		ListView list = main.findViewById(R.id.lv_msg);
		// Seven rows, one for each title tapped below.
		assertEquals(7, list.getAdapter().getCount());
		tap(list, R.id.title, "共晴团队");
		next(main, MsgGQTeamActivity.class);
		tap(list, R.id.title, str(R.string.tmsg_server_title));
		next(main, MsgServerListActivity.class);
		tap(list, R.id.title, str(R.string.tmsg_apply_title));
		next(main, MsgApplyActivity.class);
		tap(list, R.id.title, str(R.string.tmsg_mood_atten_title));
		next(main, MsgAttenMoodActivity.class);
		tap(list, R.id.title, str(R.string.tmsg_mood_comment_title));
		next(main, MsgCommentMoodActivity.class);
		tap(list, R.id.title, str(R.string.tmsg_mood_group_title));
		next(main, MsgGroupListActivity.class);
		tap(list, R.id.title, "聊天列表");
		// The chat list row starts no screen checked here; its effect is seen only as a log line
		// under that tag.
		assertTrue(ShadowLog.getLogsForTag("RongIM").stream().anyMatch(l -> l.msg.equals("startConversationList")));
	}

	@Test
	public void messageScreensShowTheirRowsAndGoBack() {
		assertEquals(20, rows(MsgServerListActivity.class, R.id.lv_server));
		assertEquals(10, rows(MsgApplyActivity.class, R.id.lv_apply));
		assertEquals(10, rows(MsgAttenMoodActivity.class, R.id.lv_mood_atten));
		assertEquals(10, rows(MsgCommentMoodActivity.class, R.id.lv_mood_comment));
		assertEquals(10, rows(MsgGroupListActivity.class, R.id.lv_mood_group));
		backs(MsgGQTeamActivity.class, R.id.title_view_back);
		backs(MsgServerListActivity.class, R.id.title_view_back);
		backs(FindPdActivity.class, R.id.title_view_back, R.id.curr_user_back);
		backs(RegisterInfoActivity.class, R.id.title_view_back, R.id.bottom_btn_back);
	}
}
