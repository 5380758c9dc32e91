/*
 * Covers the main screen. The bottom menu cells swap the fragment in the content area and the
 * title, and a new user is asked once to publish. The chat token is fetched and the chat login
 * logged for a real user but refused for user 0, and two back presses finish the screen.
 * assertScreen checks the fragment class, its visibility and the title together after each menu
 * click.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenmerex.AppTest;
import com.zenmerex.activity.fragment.AboutFragement;
import com.zenmerex.activity.fragment.MessageFragement;
import com.zenmerex.activity.fragment.NewsFragment;
import com.zenmerex.activity.fragment.ZenmerexFragement;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** MainActivity: the four menu cells, the first-open question, the chat token, back to leave. */
public class MainTest extends AppTest {

	@Test
	public void menuCellsSwitchScreens() {
		MainActivity main = newUser(unique("menu"));
		// The first cell's screen shows on start; the last click returns to it, so switching back
		// is checked as well as switching away.
		assertScreen(main, ZenmerexFragement.class, R.string.menu_gq);
		click(main, R.id.menu_type_view);
		assertScreen(main, NewsFragment.class, R.string.menu_news);
		click(main, R.id.menu_rank_view);
		assertScreen(main, MessageFragement.class, R.string.menu_mess);
		click(main, R.id.menu_set_view);
		assertScreen(main, AboutFragement.class, R.string.menu_about);
		click(main, R.id.menu_recom_view);
		assertScreen(main, ZenmerexFragement.class, R.string.menu_gq);
	}

	@Test
	public void firstOpenAsksToPublishOnlyOnce() {
		MainActivity main = newUser(unique("first"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The start request for the publish screen may come after pending work, so the test waits
		// for it before taking it.
		waitFor("publish", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(PublishActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		open(MainActivity.class);
		// The same dialog object is still the latest, so reopening main raised no new question.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog()); // not asked again
	}

	@Test
	public void fetchesTheChatTokenAndConnects() {
		MainActivity main = newUser(unique("chat"));
		waitFor("the chat login", () -> ShadowLog.getLogsForTag("xUtils").stream()
				.anyMatch(l -> l.msg.equals("RongIM Login successfully.")));
		// The latest toast must not be the token error, which is the toast
		// unknownUserGetsNoChatToken waits for.
		assertNotEquals(main.getString(R.string.toast_rongim_get_token_error), latestToast());
	}

	@Test
	public void unknownUserGetsNoChatToken() {
		MainActivity main = open(MainActivity.class); // nobody logged in: user id 0
		String error = main.getString(R.string.toast_rongim_get_token_error);
		// With nobody stored, the token request must end in the error toast.
		waitFor("the token error", () -> error.equals(latestToast()));
	}

	@Test
	public void secondBackWithinTwoSecondsFinishes() {
		MainActivity main = newUser(unique("back"));
		// The first back press only shows the exit hint; the second, sent straight after, finishes
		// the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.toast_press_exit), latestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	private static void assertScreen(MainActivity main, Class<? extends Fragment> type, int title) {
		// An always-true wait lets pending fragment transactions run before the content area is
		// read.
		waitFor(type.getSimpleName(), () -> true);
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertEquals(type, shown.getClass());
		assertTrue(shown.isVisible());
		assertEquals(main.getString(title),
				((TextView) main.findViewById(R.id.title_view_text)).getText().toString());
	}
}
