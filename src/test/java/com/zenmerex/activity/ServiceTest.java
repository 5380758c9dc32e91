/*
 * Tests the service-account screens under Robolectric, each test starting from a freshly made
 * user. A test reaches a service's detail from the home page, or the news tab of the main screen,
 * then checks the titles listed, the text shown for one article and the label on its follow
 * button. The follow state is checked by opening the article screen again with the same intent, so
 * the label comes from a new load and not from the screen that was tapped. View counts are read
 * from the article's row in the news tab before and after it is opened. Two tests pull the list
 * down inside offline(...) and then check the error toast and the header spinner.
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

import com.zenmerex.AppTest;
import com.zenmerex.activity.fragment.NewsFragment;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Service accounts: their detail with articles, an article's detail and follow, the news tab. */
public class ServiceTest extends AppTest {
	/**
	 * The service is found on the home page by the text of its username row.
	 */
	private static final String SERVICE = "心理咨询中心";
	/**
	 * This title is matched both as a row title in the lists and as the detail title that
	 * article() waits for.
	 */
	private static final String ARTICLE = "睡前放松小方法";
	/** every seeded article, of both services */
	private static final String[] ALL = { "如何应对焦虑", ARTICLE, "咨询时间调整通知", "给自己一个拥抱", "今天也要开心" };

	/**
	 * Views are looked up from the decor view, so text(...) can reach any view in the window.
	 */
	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Waits until the article shows; returns its screen. */
	private static NewsDetailActivity article(NewsDetailActivity news) {
		// The title must equal ARTICLE, not just be present, so a screen still showing another
		// title or an empty one does not pass.
		waitFor("the article", () -> text(root(news), R.id.news_detail_title).equals(ARTICLE));
		return news;
	}

	/** Opens the article again the same way. */
	private static NewsDetailActivity reopen(Intent intent) {
		// A new activity is built from the same intent, so the follow label it shows comes from a
		// fresh load.
		return article(open(NewsDetailActivity.class, intent));
	}

	/** The news tab of a freshly opened main screen. */
	private static ListView newsTab() {
		MainActivity main = open(MainActivity.class);
		// Clicking menu_type_view switches to the news tab before NewsFragment's list is looked
		// up.
		click(main, R.id.menu_type_view);
		return fragment(main.getSupportFragmentManager(), NewsFragment.class).getView().findViewById(R.id.xListView);
	}

	private static int views(ListView news) {
		// Parses the view count in ARTICLE's row; a count that is not a number throws
		// NumberFormatException and fails the test.
		return Integer.parseInt(text(row(news, find(news, R.id.item_title, ARTICLE)), R.id.item_view_num));
	}

	private static void tapFollow(NewsDetailActivity news) {
		answered(1, () -> click(news, R.id.item_attention));
	}

	@Test
	public void serviceDetailListsItsArticlesAndAnArticleCanBeFollowed() {
		MainActivity main = newUser(unique("sv"));
		tap(homePage(main, "服务号"), R.id.item_username, SERVICE);
		ServerDetailActivity detail = next(main, ServerDetailActivity.class);
		waitFor("the service header", () -> text(root(detail), R.id.server_detail_name).equals(SERVICE));
		assertEquals("提供心理健康知识和咨询信息。", text(root(detail), R.id.server_detail_info));
		ListView articles = detail.findViewById(R.id.xListView);
		// The articles must come in exactly this order, so a change in their sort order fails
		// here.
		assertEquals(List.of("咨询时间调整通知", ARTICLE, "如何应对焦虑"), texts(articles, R.id.item_title));

		tap(articles, R.id.item_title, ARTICLE);
		NewsDetailActivity news = article(next(detail, NewsDetailActivity.class));
		// The intent is kept so the same article can be opened again after following and after
		// unfollowing.
		Intent intent = news.getIntent();
		assertEquals("2015-03-08 21:00:00", text(root(news), R.id.news_detail_date));
		assertEquals("睡前少看手机，听一段轻音乐，让身体慢慢放松。", text(root(news), R.id.news_detail_info));
		assertEquals("关注", text(root(news), R.id.item_attention));

		tapFollow(news);
		assertEquals("已关注", latestToast());
		assertEquals("取消关注", text(root(news), R.id.item_attention));
		// Opening the article again shows that the follow outlives the screen that made it.
		NewsDetailActivity again = reopen(intent);
		assertEquals("取消关注", text(root(again), R.id.item_attention));

		tapFollow(again);
		assertEquals("取消关注", latestToast());
		assertEquals("关注", text(root(reopen(intent)), R.id.item_attention));
	}

	@Test
	public void anArticleFollowIsTheFollowersOwn() {
		newUser(unique("sa"));
		// The article is opened directly by its id extra. The second user then sees 关注 on the same
		// article, which shows a follow belongs only to the user who made it.
		Intent intent = new Intent().putExtra("id", 2);// 睡前放松小方法
		tapFollow(reopen(intent));
		newUser(unique("sb"));
		assertEquals("关注", text(root(reopen(intent)), R.id.item_attention));
	}

	@Test
	public void newsTabListsEveryArticleAndOpensOne() {
		newUser(unique("sn"));
		ListView news = newsTab();
		// The count is read before the article is opened, e.g. 3 here means 4 is expected below.
		int views = views(news);
		// containsAll ignores order and allows extra rows.
		assertTrue(texts(news, R.id.item_title).containsAll(List.of(ALL)));

		tap(news, R.id.item_title, ARTICLE);
		// The list's context is taken to be the main screen hosting NewsFragment, which starts the
		// article.
		article(next((Activity) news.getContext(), NewsDetailActivity.class));
		assertEquals(views + 1, views(newsTab()));// 打开一次算一次阅读
	}

	/** A service's detail with its articles loaded. */
	private static ServerDetailActivity serviceDetail() {
		MainActivity main = newUser(unique("sd"));
		tap(homePage(main, "服务号"), R.id.item_username, SERVICE);
		ServerDetailActivity detail = next(main, ServerDetailActivity.class);
		// Finding ARTICLE in the list makes sure the articles have loaded before the detail is
		// returned.
		find(detail.findViewById(R.id.xListView), R.id.item_title, ARTICLE);
		return detail;
	}

	@Test
	public void tappingTheServiceHeaderOpensNothing() {
		ServerDetailActivity detail = serviceDetail();
		ListView articles = detail.findViewById(R.id.xListView);
		// Row 0 holds the pull-to-refresh header (aFailedRefreshStops reads its spinner), so row 1
		// is the service header, and clicking it must start no activity.
		articles.performItemClick(row(articles, 1), 1, articles.getAdapter().getItemId(1));
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	/** A refresh that fails (no network) stops its spinner. */
	@Test
	public void aFailedRefreshStops() {
		ListView articles = serviceDetail().findViewById(R.id.xListView);
		offline(() -> {
			pullDown(articles);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		// After the error, the spinner in the header row must not be visible.
		assertFalse(row(articles, 0).findViewById(R.id.xlistview_header_progressbar).getVisibility() == View.VISIBLE);
	}

	/** A pull of the news tab that fails on a lost network stops: the next pull shows the new view count. */
	@Test
	public void newsTabRefreshesAfterAFailedPull() {
		newUser(unique("so"));
		ListView news = newsTab();
		int views = views(news);
		// Old toasts are cleared, so the error awaited below can only come from this pull.
		ShadowToast.reset();
		offline(() -> {
			pullDown(news);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		// Opening the article while online adds one view.
		reopen(new Intent().putExtra("id", 2));// 睡前放松小方法
		// The same list is pulled again after the failed pull; it must reach views + 1, which
		// shows the failure did not leave the refresh stuck.
		pullDown(news);
		waitFor("the new count", () -> views(news) == views + 1);
	}
}
