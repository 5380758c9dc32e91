/*
 * Tests the search screen. The spinner's index picks what is searched, the keyword goes in the
 * search box, and the image button starts a result screen. search drives these steps and waits for
 * the result screen's loading view to go. rows reads one text per row from a list. Users open a
 * friend list, moods and worries a mood list, and groups and services a list whose rows lead to a
 * group's moods or a service's newest article. Further cases cover an empty keyword, a refresh
 * that finds nothing or fails offline, and keywords with a slash or question mark.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenmerex.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** SearchActivity: pick a kind, type a keyword, search; the started screen lists what matches. */
public class SearchTest extends AppTest {
	/**
	 * These are the spinner positions of the search kinds, passed to setSelection.
	 */
	private static final int USERS = 0, MOODS = 1, WORRIES = 2, GROUPS = 3, SERVICES = 4;

	private static <A extends Activity> A search(int kind, String keyword, Class<A> screen) {
		SearchActivity search = open(SearchActivity.class);
		((Spinner) search.findViewById(R.id.search_sp)).setSelection(kind);
		type(search, R.id.search_info, keyword);
		click(search, R.id.search_img);
		A found = next(search, screen);
		// Each result screen given here needs a view with the loading id.
		waitFor("the results", () -> found.findViewById(R.id.loading).getVisibility() == View.GONE);
		return found;
	}

	private static List<String> rows(Activity a, int listId, int textId) {
		return texts((ListView) a.findViewById(listId), textId);
	}

	@Test
	public void findsUsersByName() {
		String wanted = unique("寻找"), other = unique("路人");
		newUser(wanted);
		newUser(other);
		FriendActivity found = search(USERS, wanted, FriendActivity.class);
		assertEquals("搜索用户", text(found.getWindow().getDecorView(), R.id.title_view_text));
		// The user row may show after loading ends, so the test waits for it.
		waitFor("the user", () -> rows(found, R.id.ListView, R.id.item_name).contains(wanted));
		assertFalse(rows(found, R.id.ListView, R.id.item_name).contains(other));
	}

	@Test
	public void findsMoodsByTheirMoodAndWorriesByTheirMind() {
		newUser(unique("sm"));
		String lonely = unique("孤独又健康"), happy = unique("开心学业");
		// The two moods differ in both mood and worry, so each search below must pick just one of
		// them.
		publish(lonely, 5, "健康", false);// 孤独
		publish(happy, 0, "学业", false);// 开心

		List<String> moods = rows(search(MOODS, "孤独", PublicMoodActivity.class), R.id.xListView, R.id.item_mood);
		assertTrue(moods.contains(lonely));
		assertFalse(moods.contains(happy));
		List<String> worries = rows(search(WORRIES, "健康", PublicMoodActivity.class), R.id.xListView, R.id.item_mood);
		assertTrue(worries.contains(lonely));
		assertFalse(worries.contains(happy));
	}

	@Test
	public void findsGroupsAndOpensTheGroupsMoods() {
		newUser(unique("sg"));
		String content = unique("考试前的心情");
		// Type -1 with a group name publishes into that group, which the group search then finds.
		PublishActivity publish = open(PublishActivity.class, new Intent().putExtra("type", -1).putExtra("groupName", "考试加油"));
		type(publish, R.id.publish_content, content);
		click(publish, R.id.title_right_text);
		// The publish screen finishing marks the publish as done.
		waitFor("published", publish::isFinishing);

		PublicServerActivity found = search(GROUPS, "考试", PublicServerActivity.class);
		// Only this group's name matches 考试.
		assertEquals(List.of("考试加油"), rows(found, R.id.xListView, R.id.item_username));
		tap(found.findViewById(R.id.xListView), R.id.item_username, "考试加油");
		PublicMoodActivity group = next(found, PublicMoodActivity.class);
		assertEquals("考试加油", text(group.getWindow().getDecorView(), R.id.title_view_text));
		find(group.findViewById(R.id.xListView), R.id.item_mood, content);
	}

	@Test
	public void findsServicesAndOpensTheirNewestArticle() {
		newUser(unique("ss"));
		PublicServerActivity found = search(SERVICES, "情绪", PublicServerActivity.class);
		assertEquals(List.of("情绪小站"), rows(found, R.id.xListView, R.id.item_username));
		tap(found.findViewById(R.id.xListView), R.id.item_username, "情绪小站");
		NewsDetailActivity news = next(found, NewsDetailActivity.class);
		// The article title shows later than the screen, so it is waited for.
		waitFor("the article", () -> text(news.getWindow().getDecorView(), R.id.news_detail_title).equals("今天也要开心"));
	}

	@Test
	public void anEmptyKeywordOnlyToasts() {
		SearchActivity search = open(SearchActivity.class);
		click(search, R.id.search_img);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	private static boolean refreshing(ListView list) {
		// Row 0 is XListView's header, and its progress bar shows while a refresh runs.
		return row(list, 0).findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE;
	}

	/** A search that finds nothing, pulled again: the refresh stops, also when it fails (no network). */
	@Test
	public void aRefreshOfNoResultsStops() {
		newUser(unique("sr"));
		ListView list = search(GROUPS, unique("没有的组"), PublicServerActivity.class).findViewById(R.id.xListView);
		pullDown(list);
		waitFor("the refresh to stop", () -> !refreshing(list));
		offline(() -> {
			pullDown(list);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		// After the offline failure the header's progress bar has stopped too.
		assertFalse(refreshing(list));
	}

	/** Keywords are one path segment: a worry with a slash finds its mood; a "?" in a group search is searched too. */
	@Test
	public void keywordsWithSlashOrQuestionMark() {
		newUser(unique("sk"));
		String worry = "学业/" + unique(""), content = unique("斜杠");
		publish(content, 0, worry, false);
		// The slash stays part of the keyword, so only the mood with this worry is found.
		assertEquals(List.of(content), rows(search(WORRIES, worry, PublicMoodActivity.class), R.id.xListView, R.id.item_mood));
		ShadowToast.reset();
		PublicServerActivity groups = search(GROUPS, "考试?", PublicServerActivity.class);
		// No toast and no rows: the question mark is searched as plain text.
		assertNull(latestToast());
		assertEquals(List.of(), rows(groups, R.id.xListView, R.id.item_username));
	}
}
