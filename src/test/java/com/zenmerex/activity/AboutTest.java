/*
 * Robolectric tests of AboutActivity's rows and the rows of MainActivity's me tab, each starting
 * from a user signed up and logged in through newUser. Most rows are checked without launching
 * their target: the test clicks the row, pops the started intent from the activity's shadow, and
 * compares its component class and extras. Screens whose behaviour matters are opened with next,
 * which waits for the intent and runs that activity: the agreement web page, the drafts screen and
 * the login screen after exit. The drafts and exit tests also read stored state back, through the
 * draft text and through UserConfig.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.zenmerex.AppTest;
import com.zenmerex.conf.URLs;
import com.zenmerex.conf.UserConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** AboutActivity (personal info, drafts, feedback, agreement, blacklist, exit) and the me tab's rows. */
public class AboutTest extends AppTest {

	/** Taps the view; returns the intent it started. */
	private static Intent started(Activity from, int id) {
		// performClick runs synchronously, so any intent is already recorded.
		// getNextStartedActivity removes it, so a later call on the same activity sees only newer
		// starts.
		click(from, id);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void aboutRowsOpenTheirScreens() {
		newUser(unique("ab"));
		AboutActivity about = open(AboutActivity.class);
		assertOpens(PersonalActivity.class, started(about, R.id.about_me));
		Intent drafts = started(about, R.id.about_draft);
		assertOpens(PublishActivity.class, drafts);
		// The default 0 makes the check fail when the type extra is missing.
		assertEquals(1, drafts.getIntExtra("type", 0));
		assertOpens(FeedbackActivity.class, started(about, R.id.about_feedback));
		assertOpens(BlacklistActivity.class, started(about, R.id.about_blacklist));

		click(about, R.id.about_agreement);
		WebActivity agreement = next(about, WebActivity.class);
		assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.title_view_text));
		// The shadow WebView records the URL passed to it, so the loaded page can be checked
		// without any network.
		assertEquals(URLs.USER_PROTOCOL, shadowOf((WebView) agreement.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void draftsKeepWhatWasLeftUnpublished() {
		MainActivity main = newUser(unique("ad"));
		click(main, R.id.title_right_img);
		// The controller is kept so the screen can be run through pause, stop and destroy. The
		// draft is therefore read only after the screen that held the text is gone.
		ActivityController<PublishActivity> left = Robolectric.buildActivity(PublishActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		type(left.get(), R.id.publish_content, "还没想好怎么说");
		click(left.get(), R.id.title_view_back);
		// The back button must finish the screen, not merely hide it.
		assertTrue(left.get().isFinishing());
		left.pause().stop().destroy();

		AboutActivity about = open(AboutActivity.class);
		click(about, R.id.about_draft);
		PublishActivity draft = next(about, PublishActivity.class);
		assertEquals("草稿箱", text(draft.getWindow().getDecorView(), R.id.title_view_text));
		assertEquals("还没想好怎么说", text(draft.getWindow().getDecorView(), R.id.publish_content));

		// Publishing from the drafts screen should empty the draft. next waits until the public
		// mood screen is started.
		click(draft, R.id.title_right_text);// 发表后草稿清空
		next(draft, PublicMoodActivity.class);
		// The about screen's earlier intent was already consumed by next, so the next call sees
		// only this new start.
		click(about, R.id.about_draft);
		assertEquals("", ((EditText) next(about, PublishActivity.class).findViewById(R.id.publish_content)).getText().toString());
	}

	@Test
	public void exitForgetsTheLogin() {
		newUser(unique("ae"));
		AboutActivity about = open(AboutActivity.class);
		click(about, R.id.about_exit);
		next(about, UserLoginActivity.class);
		assertTrue(about.isFinishing());
		UserConfig user = new UserConfig(about);
		// A fresh UserConfig reads the stored login back. After exit it holds id 0 and empty name
		// and password.
		assertEquals(0, user.getUserId());
		assertEquals("", user.getUserName());
		assertEquals("", user.getPassword());

		// A second exit with nobody logged in must only show a toast: no finish and no new screen.
		AboutActivity again = open(AboutActivity.class);// 已经没有登录的用户
		click(again, R.id.about_exit);
		assertEquals("当前没有登录的用户", latestToast());
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void meTabRowsOpenTheirScreens() {
		MainActivity main = newUser(unique("am"));
		click(main, R.id.menu_set_view);
		// The me tab's rows exist only after the tab is shown, so the test waits until one of them
		// can be found.
		waitFor("the me tab", () -> main.findViewById(R.id.about_mood) != null);
		assertOpens(MyMoodActivity.class, started(main, R.id.about_mood));
		assertOpens(FriendListActivity.class, started(main, R.id.about_friend));
		assertOpens(AttentionActivity.class, started(main, R.id.about_attention));
		Intent comments = started(main, R.id.about_comment);
		assertOpens(PublicMoodActivity.class, comments);
		assertEquals(1, comments.getIntExtra("type", 0));
		assertOpens(SearchActivity.class, started(main, R.id.about_search));
		assertOpens(AboutActivity.class, started(main, R.id.about_other));

		Intent share = started(main, R.id.about_share);
		// Share wraps an ACTION_SEND in a chooser. The inner intent is taken from EXTRA_INTENT and
		// its text is checked.
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("共晴"));
	}
}
