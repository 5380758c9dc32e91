/*
 * Exercises following groups and reading their moods through the 话题 page of the home tab. Follow
 * labels and follower counts are checked on the tapped row, then again on a newly opened main
 * screen, so each change must come back from the server. Other tests publish into one group from
 * its mood list and confirm the mood shows only there. They also page past 20 moods with a failed
 * load more in between.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenmerex.AppTest;
import com.zenmerex.conf.URLs;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** Groups (home tab "话题"): follow / unfollow from the list, a group's moods, publishing into a group. */
public class GroupTest extends AppTest {
	/**
	 * The group most tests follow; another seeded group is the contrast in the publish test.
	 */
	private static final String GROUP = "失眠互助";

	/** The group's row in the 话题 page of the main screen. */
	private static View groupRow(MainActivity main) {
		ListView groups = homePage(main, "话题");
		return row(groups, find(groups, R.id.item_username, GROUP));
	}

	/** "12人关注" → 12 */
	private static int followers(View row) {
		// Any non-digit text left after removing the suffix makes parseInt throw, failing the
		// test.
		return Integer.parseInt(text(row, R.id.item_user_sum).replace("人关注", ""));
	}

	/** Taps the row's follow button and waits until the server saved it. */
	private static void tapFollow(View row) {
		answered(1, () -> row.findViewById(R.id.item_attention).performClick());
	}

	@Test
	public void followAndUnfollowAGroupFromTheList() {
		View row = groupRow(newUser(unique("gf")));
		// Counts are compared against this starting value because other tests, such as
		// aFollowIsTheFollowersOwn, may already follow the group.
		int followers = followers(row);
		assertEquals("关注", text(row, R.id.item_attention));

		tapFollow(row);
		assertEquals("取消关注", text(row, R.id.item_attention));
		assertEquals("已关注", latestToast());
		// A new main screen reloads the list, so the label and count here come from the server
		// rather than from the row's local state.
		row = groupRow(open(MainActivity.class));
		assertEquals("取消关注", text(row, R.id.item_attention));
		assertEquals(followers + 1, followers(row));

		tapFollow(row);
		assertEquals("关注", text(row, R.id.item_attention));
		assertEquals("取消关注", latestToast());
		row = groupRow(open(MainActivity.class));
		assertEquals("关注", text(row, R.id.item_attention));
		assertEquals(followers, followers(row));
	}

	@Test
	public void aFollowIsTheFollowersOwn() {
		// User ga follows and leaves the follow in place; gb must still see the plain follow
		// label, which shows that the follow belongs to ga alone.
		tapFollow(groupRow(newUser(unique("ga"))));
		View row = groupRow(newUser(unique("gb")));
		assertEquals("关注", text(row, R.id.item_attention));
		int followers = followers(row);
		tapFollow(row);
		// The base count gb saw already includes ga's follow, so the step of one is gb's own.
		assertEquals(followers + 1, followers(groupRow(open(MainActivity.class))));
	}

	@Test
	public void publishIntoAGroupListsTheMoodInIt() {
		MainActivity main = newUser(unique("gp"));
		tap(homePage(main, "话题"), R.id.item_username, GROUP);
		PublicMoodActivity moods = next(main, PublicMoodActivity.class);
		assertEquals(GROUP, text(moods.getWindow().getDecorView(), R.id.title_view_text));
		// The group screen is opened with type 0 in its intent, unlike the 2002 and 2003 label
		// lists in MoodDetailTest.
		assertEquals(0, moods.getIntent().getIntExtra("type", -1));
		ListView list = loaded(moods.getWindow().getDecorView(), R.id.xListView);

		click(moods, R.id.title_right_img);
		// Peeked, not taken, so the request stays queued for next(). The same intent is kept to
		// deliver the publish result at the end.
		Intent request = shadowOf(moods).peekNextStartedActivity();
		PublishActivity publish = next(moods, PublishActivity.class);
		assertEquals(GROUP, request.getStringExtra("groupName"));
		String content = unique("组里的心情");
		type(publish, R.id.publish_content, content);
		click(publish, R.id.title_right_text);
		waitFor("published", publish::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

		// The list does not refresh by itself: the mood is absent until the publish result is
		// handed back below.
		assertFalse(texts(list, R.id.item_mood).contains(content));
		// Robolectric does not route a finished activity's result back by itself, so the result
		// code and intent are fed to the group screen explicitly.
		shadowOf(moods).receiveResult(request, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		find(list, R.id.item_mood, content);

		// 只在这个组里
		MainActivity again = open(MainActivity.class);
		// A different seeded group must not list the mood, which shows that the groupName extra
		// limited the publish to one group.
		tap(homePage(again, "话题"), R.id.item_username, "考试加油");
		ListView other = loaded(next(again, PublicMoodActivity.class).getWindow().getDecorView(), R.id.xListView);
		assertFalse(texts(other, R.id.item_mood).contains(content));
	}

	/** 21 moods in a group, 20 a page: a load more that fails (no network) can be tried again and brings the 21st. */
	@Test
	public void aFailedLoadMoreCanBeTriedAgain() throws JSONException {
		MainActivity main = newUser(unique("gm"));
		String prefix = unique("组里");
		// 21 moods are posted straight to the server so the group needs two pages at 20 a page.
		// Each post must answer with a body containing true.
		for (int i = 1; i <= 21; i++) {
			assertTrue(post(URLs.PUBLISH_MOOD_HTTP, new JSONObject().put("appUserId", String.valueOf(userId()))
					.put("content", prefix + " " + i).put("mood", "开心").put("mind", "学习")
					.put("groupName", "职场心事").put("isPublic", "1")).contains("true"));
		}
		tap(homePage(main, "话题"), R.id.item_username, "职场心事");
		ListView list = loaded(next(main, PublicMoodActivity.class).getWindow().getDecorView(), R.id.xListView);
		// Number 21, the newest, is on the first page; number 1, the oldest, arrives only with
		// page two.
		find(list, R.id.item_mood, prefix + " 21");
		// Inside offline() the load more fails and shows the load error toast; the pull after it
		// must still fetch page two.
		offline(() -> {
			pullUp(list);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		pullUp(list);
		find(list, R.id.item_mood, prefix + " 1");
	}

	/** The follow stays with the group: the row shown again says so, and its next tap unfollows. */
	@Test
	public void aFollowStaysWhenTheRowIsShownAgain() {
		ListView groups = homePage(newUser(unique("gs")), "话题");
		// Fetching the row twice at one index checks that a rebuilt row keeps the follow state
		// held by the list, not by the first view.
		int at = find(groups, R.id.item_username, GROUP);
		tapFollow(row(groups, at));
		View again = row(groups, at);
		assertEquals("取消关注", text(again, R.id.item_attention));
		tapFollow(again);
		assertEquals("关注", text(groupRow(open(MainActivity.class)), R.id.item_attention));
	}
}
