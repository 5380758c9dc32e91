/*
 * Tests the publish screen. A mood with a typed worry opens the match list, a hidden mood stays
 * out of other users' lists, and empty content, leaving and the draft box work together. Moods are
 * published with the title bar's right button after the content, the mood spinner and optionally a
 * worry are filled in. The draft test builds the publish screen through an ActivityController so
 * it can run pause, stop and destroy. It then reads the draft back through openDraft, which goes
 * me tab, 其他, 草稿箱.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmerex.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PublishTest extends AppTest {

	/** Publishes a mood with a typed worry; the match list that opens shows another user's mood sharing it. */
	@Test
	public void publishWithTypedWorryOpensMoodMatch() {
		// The worry gets a unique suffix, so only moods from this test share it.
		String worry = "考试" + unique("");
		newUser(unique("pubX"));
		String other = unique("同样的心事");
		// The other user's mood uses index 5 while the spinner below selects 0, so only the worry
		// can link the two.
		publish(other, 5, worry, false);

		MainActivity main = newUser(unique("pubA"));
		click(main, R.id.title_right_img);
		PublishActivity p = next(main, PublishActivity.class);
		type(p, R.id.publish_content, unique("我的心情"));
		((Spinner) p.findViewById(R.id.publish_xinqing)).setSelection(0);
		typeWorry(p, worry);
		TextView typed = p.findViewById(R.id.publish_xinshi_other);
		assertEquals(View.VISIBLE, typed.getVisibility());
		assertEquals(worry, typed.getText().toString());
		click(p, R.id.title_right_text);

		PublicMoodActivity match = next(p, PublicMoodActivity.class);
		assertEquals(str(R.string.toast_publish_mood_success), latestToast());
		// The match list is started with type extra 2.
		assertEquals(2, match.getIntent().getIntExtra("type", 0));
		// the moods differ (开心 / 孤独): the other mood matches only through the typed worry
		find(match.findViewById(R.id.xListView), R.id.item_mood, other);
	}

	/** A hidden mood is in the author's own list only. */
	@Test
	public void hiddenMoodOnlyInAuthorsOwnList() {
		newUser(unique("hideA"));
		String open = unique("公开的");
		String hidden = unique("隐藏的");
		publish(open, 1, null, false);
		publish(hidden, 1, null, true);
		ListView mine = open(MyMoodActivity.class).findViewById(R.id.xListView);
		find(mine, R.id.item_mood, hidden);
		find(mine, R.id.item_mood, open);

		ListView others = homePage(newUser(unique("hideB")), "最新");
		find(others, R.id.item_mood, open);
		assertFalse(texts(others, R.id.item_mood).contains(hidden));
	}

	/** Empty content is marked; leaving keeps a draft the draft entry shows again; publishing clears it. */
	@Test
	public void emptyIsMarkedAndLeavingKeepsDraft() {
		MainActivity main = newUser(unique("draft"));
		click(main, R.id.title_right_img);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Building from the started intent, rather than through next, keeps the controller to
		// drive the lifecycle later.
		ActivityController<PublishActivity> c = Robolectric.buildActivity(PublishActivity.class, intent).setup();
		PublishActivity p = c.get();
		click(p, R.id.title_right_text);
		assertNotNull(((EditText) p.findViewById(R.id.publish_content)).getError());
		// Empty content gets an error mark and starts no screen.
		assertNull(shadowOf(p).getNextStartedActivity());

		String draft = unique("没写完的");
		type(p, R.id.publish_content, draft);
		click(p, R.id.title_view_back);
		assertTrue(p.isFinishing());
		// Pause, stop and destroy run as leaving would, before the draft is read back.
		c.pause().stop().destroy();

		PublishActivity again = openDraft(main);
		assertEquals(str(R.string.about_text_draft), ((TextView) again.findViewById(R.id.title_view_text)).getText().toString());
		assertEquals(draft, ((EditText) again.findViewById(R.id.publish_content)).getText().toString());
		click(again, R.id.title_right_text);
		// Publishing starts another screen, so waiting for one means the publish ended.
		waitFor("the draft to publish", () -> shadowOf(again).peekNextStartedActivity() != null);
		// After publishing, the draft box opens empty.
		assertEquals("", ((EditText) openDraft(main).findViewById(R.id.publish_content)).getText().toString());
	}

	/** "我" tab → 其他 (AboutActivity) → 草稿箱. */
	private static PublishActivity openDraft(MainActivity main) {
		click(main, R.id.menu_set_view);
		waitFor("the me tab", () -> main.findViewById(R.id.about_other) != null);
		click(main, R.id.about_other);
		AboutActivity about = next(main, AboutActivity.class);
		click(about, R.id.about_draft);
		return next(about, PublishActivity.class);
	}
}
