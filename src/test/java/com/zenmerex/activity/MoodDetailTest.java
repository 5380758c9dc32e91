/*
 * Tests a mood's detail screen, opened by a second user from the 最新 list after a first user
 * publishes a mood with a worry label. openDetail stores the mood text and the worry in fields
 * that later assertions compare against. Tests cover the comment counter and posting, pages of 20
 * comments with load more, report, share and the two label links. They also cover recovery after a
 * comment load or a load more fails offline.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zenmerex.AppTest;
import com.zenmerex.conf.URLs;
import com.zenmerex.data.Comment;
import com.zenmerex.data.Mood;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class MoodDetailTest extends AppTest {
	/**
	 * Set by openDetail; each test calls it before reading these.
	 */
	private String text;
	private String worry;

	/** Another user publishes a mood with a typed worry; a new user opens it from the home list. */
	private MoodDetailActivity openDetail() {
		newUser(unique("detA"));
		text = unique("详情心情");
		// The unique suffix makes the worry label match only this mood when the label's list is
		// checked.
		worry = "失眠" + unique("");
		publish(text, 3, worry, false);
		MainActivity main = newUser(unique("detB"));
		tap(homePage(main, "最新"), R.id.item_mood, text);
		return next(main, MoodDetailActivity.class);
	}

	private static ListView list(MoodDetailActivity detail) {
		return detail.findViewById(R.id.xListView);
	}

	/** Comment rows loaded (without the headers and footer). */
	private static int comments(MoodDetailActivity detail) {
		// The cast holds only while the list wraps its adapter for headers or footer; the wrapped
		// adapter's count excludes those rows.
		return ((HeaderViewListAdapter) list(detail).getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void detailShowsMoodAndTakesComments() {
		MoodDetailActivity detail = openDetail();
		View top = top(detail);
		assertEquals(text, text(top, R.id.item_mood));
		assertEquals(worry, text(top, R.id.item_xs_label));
		assertEquals("评论(0)", text(top, R.id.comment_text_num));

		// Sending with the field empty must only show a toast and add no comment.
		click(detail, R.id.mood_detail_comment_send);
		assertEquals(str(R.string.toast_comment_is_null), latestToast());
		type(detail, R.id.mood_detail_comment_edit, "抱抱你");
		click(detail, R.id.mood_detail_comment_send);
		waitFor("the comment", () -> comments(detail) == 1);
		assertEquals(str(R.string.toast_publish_comment_success), latestToast());
		assertEquals("评论(1)", text(top, R.id.comment_text_num));

		// A fresh detail built from the same intent reloads the comments from the server.
		MoodDetailActivity again = open(MoodDetailActivity.class, detail.getIntent());
		waitFor("the comments", () -> list(again).getAdapter() != null && comments(again) == 1);
		// With one comment loaded, index 2 is that comment; the rows before it are headers.
		assertEquals("抱抱你", ((Comment) list(again).getAdapter().getItem(2)).getInfo());
	}

	/** 20 comments a page: load more appends the rest, then the end is told. */
	@Test
	public void commentsLoadPageByPage() {
		MoodDetailActivity detail = openDetail();
		top(detail);
		for (int i = 1; i <= 21; i++) {
			type(detail, R.id.mood_detail_comment_edit, "第" + i + "条");
			click(detail, R.id.mood_detail_comment_send);
		}
		// All 21 comments land on the open screen; the reopened screen below loads only the first
		// 20.
		waitFor("the comments", () -> comments(detail) == 21);
		MoodDetailActivity again = open(MoodDetailActivity.class, detail.getIntent());
		ListView list = list(again);
		waitFor("the first page", () -> list.getAdapter() != null && comments(again) == 20);
		// Taps the last row, the footer, to load the next page instead of pulling.
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor("the second page", () -> comments(again) == 21);
		pullUp(list);// the footer is gone by now
		assertEquals(str(R.string.toast_no_more_comment), latestToast());
		// The pull that finds no more leaves the count at 21.
		assertEquals(21, comments(again));
	}

	/** Report toasts, share sends the text, each label lists the moods carrying it. */
	@Test
	public void reportShareAndLabels() {
		MoodDetailActivity detail = openDetail();
		View top = top(detail);
		top.findViewById(R.id.top_view_inform).performClick();
		assertEquals(str(R.string.toast_is_inform), latestToast());

		top.findViewById(R.id.top_view_share).performClick();
		// Share starts a chooser that wraps the send intent. Only the start of the shared text is
		// checked against the mood text.
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));

		top.findViewById(R.id.item_xs_label).performClick();
		PublicMoodActivity byWorry = next(detail, PublicMoodActivity.class);
		// 2003 opens the list for the worry label and 2002 the list for the mood label, each with
		// the label text as keywords.
		assertEquals(2003, byWorry.getIntent().getIntExtra("type", 0));
		assertEquals(worry, byWorry.getIntent().getStringExtra("keywords"));
		find(byWorry.findViewById(R.id.xListView), R.id.item_mood, text);

		top.findViewById(R.id.item_xq_label).performClick();
		PublicMoodActivity byMood = next(detail, PublicMoodActivity.class);
		assertEquals(2002, byMood.getIntent().getIntExtra("type", 0));
		assertEquals("焦虑", byMood.getIntent().getStringExtra("keywords"));
		find(byMood.findViewById(R.id.xListView), R.id.item_mood, text);
	}

	/** The comments fail to load (no network); a comment sent after that shows. */
	@Test
	public void aCommentShowsAfterTheCommentsFailedToLoad() {
		Intent intent = openDetail().getIntent();
		// A one-slot array lets the lambda pass the opened screen out, since a lambda cannot
		// assign a local variable.
		MoodDetailActivity[] detail = new MoodDetailActivity[1];
		offline(() -> {
			detail[0] = open(MoodDetailActivity.class, intent);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		type(detail[0], R.id.mood_detail_comment_edit, "抱抱你");
		click(detail[0], R.id.mood_detail_comment_send);
		waitFor("the comment", () -> str(R.string.toast_publish_comment_success).equals(latestToast()));
		// The comment must appear even though the first load never filled the list.
		assertEquals("抱抱你", ((Comment) list(detail[0]).getAdapter().getItem(2)).getInfo());
	}

	/** 21 comments, 20 a page: a load more that fails (no network) can be tried again and brings the 21st. */
	@Test
	public void aFailedLoadMoreCanBeTriedAgain() throws JSONException {
		Intent intent = openDetail().getIntent();
		// The mood id from the intent's mood extra is the noteId that each comment is posted
		// against.
		int id = ((Mood) intent.getSerializableExtra("mood")).getId();
		for (int i = 1; i <= 21; i++) {
			post(URLs.PUBLISH_COMMENT_HTTP, new JSONObject().put("noteId", id).put("appUserId", userId()).put("commentV", "第" + i + "条"));
		}
		MoodDetailActivity detail = open(MoodDetailActivity.class, intent);
		ListView list = list(detail);
		waitFor("the first page", () -> list.getAdapter() != null && comments(detail) == 20);
		// The first page loaded online; only the load more runs offline, and it fails with the
		// load error toast.
		offline(() -> {
			pullUp(list);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		pullUp(list);
		waitFor("the second page", () -> comments(detail) == 21);
	}
}
