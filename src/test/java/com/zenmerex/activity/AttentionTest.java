/*
 * Robolectric tests of AttentionActivity's four tabs: cared users, cared moods, followed groups
 * and followed articles, all served by the backend replacement. follow() builds the shared state:
 * one user publishes a mood, then a second user cares for that mood and its author, follows the
 * first group and follows the first article. It stores the names the tests look for in the fields.
 * Tabs are opened by clicking the TabPageIndicator's tab views, and rows are looked up by their
 * text with find. Other tests check unfollowing, refreshing after an empty answer, and tabs that
 * are paged away from and back to.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenmerex.AppTest;
import com.zenmerex.activity.fragment.AttHtFragment;
import com.zenmerex.activity.fragment.AttNewsFragment;
import com.zenmerex.activity.fragment.FriendFragement;
import com.zenmerex.activity.fragment.NewsFragment;
import com.zenmerex.activity.fragment.PublicMoodFragment;
import com.zenmerex.conf.URLs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AttentionTest extends AppTest {
	/**
	 * These fields are set only by follow(), which a test must call before reading them.
	 */
	private String name;
	private String mood;
	private String group;
	private String article;

	/** A new user cares for another user and their mood, follows the first group and the first article. */
	private MainActivity follow() {
		name = unique("cared");
		newUser(name);
		mood = unique("关注我");
		// Mood position 4 and a null worry, which keeps the first worry. newUser has just logged
		// in the cared user, so the mood is theirs.
		publish(mood, 4, null, false);
		// Signing up the fan logs them in instead, so every follow below is made by the fan.
		MainActivity main = newUser(unique("fan"));
		ListView home = homePage(main, "最新");
		View row = row(home, find(home, R.id.item_mood, mood));
		// answered waits for one success answer from the server, so the next step never runs ahead
		// of the stored follow.
		answered(1, () -> row.findViewById(R.id.item_care_view).performClick());
		row.findViewById(R.id.item_username).performClick();
		// top returns the detail screen's header row, which holds the add-attention button.
		View top = top(next(main, PersonalDetailActivity.class));
		answered(1, () -> top.findViewById(R.id.personal_detail_add_att).performClick());

		ListView groups = homePage(main, "话题");
		// The name comes from the first data row. The follow tap goes to position 1, the row after
		// XListView's own header.
		group = texts(groups, R.id.item_username).get(0);
		answered(1, () -> row(groups, 1).findViewById(R.id.item_attention).performClick());

		click(main, R.id.menu_type_view);
		ListView news = loaded(fragment(main.getSupportFragmentManager(), NewsFragment.class).getView(), R.id.xListView);
		article = texts(news, R.id.item_title).get(0);
		tap(news, R.id.item_title, article);
		// loaded waits for the detail screen's spinner to hide before the follow view is taken.
		View follow = loaded(next(main, NewsDetailActivity.class).getWindow().getDecorView(), R.id.item_attention);
		answered(1, follow::performClick);
		return main;
	}

	/** Shows the tab by clicking its title; returns its list once loaded. */
	private static ListView tab(AttentionActivity att, int index, Class<? extends Fragment> type) {
		// Child 0 of the indicator is its row of tabs, so a tab's child index is its page index.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) att.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		View page = fragment(att.getSupportFragmentManager(), type).getView();
		// The friend tab's list has id ListView; the other tabs use xListView.
		return loaded(page, type == FriendFragement.class ? R.id.ListView : R.id.xListView);
	}

	@Test
	public void attentionListsCaredUsersMoodsGroupsAndArticles() {
		MainActivity main = follow();
		click(main, R.id.menu_set_view);
		waitFor("the me tab", () -> main.findViewById(R.id.about_attention) != null);
		click(main, R.id.about_attention);
		AttentionActivity att = next(main, AttentionActivity.class);
		find(tab(att, 0, FriendFragement.class), R.id.item_name, name);
		find(tab(att, 1, PublicMoodFragment.class), R.id.item_mood, mood);
		find(tab(att, 2, AttHtFragment.class), R.id.item_username, group);
		find(tab(att, 3, AttNewsFragment.class), R.id.item_title, article);
	}

	/** Unfollowing in the tabs: the user row goes at once, the group after a refresh; both for good. */
	@Test
	public void unfollowFromAttentionTabs() {
		follow();
		AttentionActivity att = open(AttentionActivity.class);
		ListView users = tab(att, 0, FriendFragement.class);
		View user = row(users, find(users, R.id.item_name, name));
		answered(1, () -> {
			user.findViewById(R.id.item_delete).performClick();
			// This check runs inside the action, before answered waits, so the user row must
			// vanish on the tap itself, not after the server answers.
			assertFalse(texts(users, R.id.item_name).contains(name));
		});

		ListView groups = tab(att, 2, AttHtFragment.class);
		View row = row(groups, find(groups, R.id.item_username, group));
		answered(1, () -> {
			row.findViewById(R.id.item_attention).performClick();
			// The toast and the button text change at once, but the group row stays until the
			// pull-down refresh below.
			assertEquals(str(R.string.toast_cancel_care), latestToast());
			assertEquals(str(R.string.button_care), text(row, R.id.item_attention));
		});
		pullDown(groups);
		waitFor("the refresh", () -> !texts(groups, R.id.item_username).contains(group));

		// A new AttentionActivity reloads from the server, showing that both unfollows were
		// stored.
		AttentionActivity again = open(AttentionActivity.class);
		assertFalse(texts(tab(again, 0, FriendFragement.class), R.id.item_name).contains(name));
		assertFalse(texts(tab(again, 2, AttHtFragment.class), R.id.item_username).contains(group));
	}

	/** A refresh of the empty 话题 and 文章 tabs that comes back empty stops: the next pull shows the new follow. */
	@Test
	public void emptyTabsRefreshAgain() throws Exception {
		newUser(unique("empty"));
		AttentionActivity att = open(AttentionActivity.class);
		// The follows are posted straight to the server between the two pulls, so only a second
		// refresh can show them.
		pullAgainAfterAnEmptyAnswer(tab(att, 2, AttHtFragment.class), URLs.GROUP_ATTENTION_HTTP,
				new JSONObject().put("groupId", 1).put("bindType", 1), R.id.item_username, "失眠互助");
		pullAgainAfterAnEmptyAnswer(tab(att, 3, AttNewsFragment.class), URLs.NEWS_ATTENTION_HTTP,
				new JSONObject().put("contentId", 2).put("bindType", 2), R.id.item_title, "睡前放松小方法");
	}

	/** Pulls the empty list until its empty answer shows, follows through the server, pulls again: the row shows. */
	private static void pullAgainAfterAnEmptyAnswer(ListView list, String url, JSONObject follow, int id, String text)
			throws Exception {
		// The list gets a new adapter when an answer arrives, even an empty one. Adapter identity
		// therefore marks that the first pull finished.
		ListAdapter before = list.getAdapter();
		pullDown(list);
		waitFor("the empty answer", () -> list.getAdapter() != before);
		// Adds the logged-in user's id to the follow before posting it.
		post(url, follow.put("appUserId", userId()));
		// If refreshing had stopped after the empty answer, this pull would bring nothing and find
		// would time out.
		pullDown(list);
		find(list, id, text);
	}

	/** Tabs paged away from and back to after their end was reached show their rows again; the 心情帖 tab keeps
	 *  one receiver of the refresh broadcast, which refreshes it. */
	@Test
	public void tabsPagedBackToShowTheirRowsAndKeepOneReceiver() throws Exception {
		String name = unique("back");
		newUser(name);
		moods(name, 1);
		ListView latest = homePage(open(MainActivity.class), "最新");
		View row = row(latest, find(latest, R.id.item_mood, name + " 1"));
		// The user cares for their own mood, so that mood belongs in the 心情帖 tab.
		answered(1, () -> row.findViewById(R.id.item_care_view).performClick());
		post(URLs.GROUP_ATTENTION_HTTP, new JSONObject().put("groupId", 1).put("appUserId", userId()).put("bindType", 1));
		AttentionActivity att = open(AttentionActivity.class);
		PublicMoodFragment moodTab = fragment(att.getSupportFragmentManager(), PublicMoodFragment.class);
		// The count is taken before the tab is paged away. An equal count afterwards shows that
		// recreating the view registered no extra receiver.
		int receivers = receivers();
		ListView shown = loaded(moodTab.getView(), R.id.xListView);
		find(shown, R.id.item_mood, name + " 1");
		// Reaching the end, confirmed by the no-more toast, is the state that paging back must not
		// leave the tab stuck in.
		pullUp(shown);
		waitFor("the end told", () -> str(R.string.toast_no_more_mood).equals(latestToast()));
		ListView moods = pageAwayAndBack(att, moodTab, 1, 3);
		find(moods, R.id.item_mood, name + " 1");
		assertEquals(receivers, receivers());
		ListAdapter before = moods.getAdapter();
		// The refresh broadcast must reach the surviving receiver. A new adapter shows that the
		// mood tab reloaded.
		att.sendBroadcast(new Intent(MoodDetailActivity.ACTION_SEND));
		waitFor("the refresh", () -> moods.getAdapter() != before);

		AttHtFragment groupTab = fragment(att.getSupportFragmentManager(), AttHtFragment.class);
		pullUp(loaded(groupTab.getView(), R.id.xListView));
		waitFor("the end told", () -> str(R.string.toast_no_more_group).equals(latestToast()));
		find(pageAwayAndBack(att, groupTab, 2, 0), R.id.item_username, "失眠互助");
	}

	/** Pages to the tab away until the tab lost its view, and back to it; returns its new list once loaded. */
	private static ListView pageAwayAndBack(AttentionActivity att, Fragment tab, int index, int away) {
		ViewPager pager = att.findViewById(R.id.pager);
		// false skips the smooth scroll, so the page changes at once.
		pager.setCurrentItem(away, false);
		// Waiting until the view is really gone ensures that paging back creates a new view and a
		// new list.
		waitFor("the tab's view gone", () -> tab.getView() == null);
		pager.setCurrentItem(index, false);
		waitFor("the tab's view", () -> tab.getView() != null);
		return loaded(tab.getView(), R.id.xListView);
	}

	private static int receivers() {
		// Counts the application's receivers whose filters match the refresh action.
		return shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(MoodDetailActivity.ACTION_SEND)).size();
	}
}
