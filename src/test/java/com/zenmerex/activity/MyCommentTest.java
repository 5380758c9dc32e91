/*
 * Checks the me tab's list of moods the user commented on. One user publishes moods, then a second
 * user comments through the home tab's newest list and the mood detail screen, and opens the list
 * from the me tab. comment and myComments each drive one of these paths from a MainActivity, and
 * the tests alternate them so the list is read before and after commenting. Texts are compared
 * whole, so rows from other users' moods don't match.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zenmerex.AppTest;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** "我的评论" (the me tab's about_comment): the moods the user commented on. */
public class MyCommentTest extends AppTest {

	/** Opens the mood from the home tab's newest list and comments on it. */
	private static void comment(MainActivity main, String content) {
		click(main, R.id.menu_recom_view);
		tap(homePage(main, "最新"), R.id.item_mood, content);
		MoodDetailActivity detail = next(main, MoodDetailActivity.class);
		// The comment box is used only after the detail screen's loading view is gone.
		waitFor("the comments", () -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		type(detail, R.id.mood_detail_comment_edit, "抱抱你");
		// The toast count is taken before the send, so the wait ends only on a toast shown after
		// it, not on one left from an earlier step.
		int toasts = ShadowToast.shownToastCount();
		click(detail, R.id.mood_detail_comment_send);
		waitFor("the comment sent", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("评论发表成功", latestToast());
	}

	/** Opens "我的评论" from the me tab; returns the mood texts it lists. */
	private static List<String> myComments(MainActivity main) {
		click(main, R.id.menu_set_view);
		waitFor("the me tab", () -> main.findViewById(R.id.about_comment) != null);
		click(main, R.id.about_comment);
		PublicMoodActivity mine = next(main, PublicMoodActivity.class);
		assertEquals("我的评论", text(mine.getWindow().getDecorView(), R.id.title_view_text));
		return texts(loaded(mine.getWindow().getDecorView(), R.id.xListView), R.id.item_mood);
	}

	@Test
	public void myCommentsListTheMoodsICommentedOn() {
		String commented = unique("评论过"), other = unique("没评论");
		newUser(unique("ca"));
		publish(commented, 0, null, false);
		publish(other, 0, null, false);

		MainActivity main = newUser(unique("cb"));
		// The fresh second user has commented on nothing yet, so the list must be empty.
		assertTrue(myComments(main).isEmpty());
		comment(main, commented);
		List<String> mine = myComments(main);
		assertTrue(mine.contains(commented));
		assertFalse(mine.contains(other));
	}

	@Test
	public void eachMoodOnceAndTheLatestCommentedFirst() {
		String first = unique("心情一"), second = unique("心情二");
		newUser(unique("cc"));
		publish(first, 0, null, false);
		publish(second, 0, null, false);

		MainActivity main = newUser(unique("cd"));
		comment(main, first);
		comment(main, second);
		// Commenting on first again should move it ahead of second without adding a second row for
		// it.
		comment(main, first);
		// The filter drops rows of other moods, so the expected list is exactly first then second.
		List<String> mine = myComments(main).stream().filter(t -> t.equals(first) || t.equals(second))
				.collect(Collectors.toList());
		assertEquals(List.of(first, second), mine);
	}
}
