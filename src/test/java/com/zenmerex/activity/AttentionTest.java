package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zenmerex.activity.fragment.AttHtFragment;
import com.zenmerex.activity.fragment.AttNewsFragment;
import com.zenmerex.activity.fragment.FriendFragement;
import com.zenmerex.activity.fragment.NewsFragment;
import com.zenmerex.activity.fragment.PublicMoodFragment;
import com.zenmerex.activity.fragment.ServerFragment;
import com.zenmerex.data.News;
import com.zenmerex.data.Service;

import org.junit.Test;

public class AttentionTest extends MoodSteps {
	private String name;
	private String mood;
	private String group;
	private String article;

	/** A new user cares for another user and their mood, follows the first group and the first article. */
	private MainActivity follow() {
		name = unique("cared");
		newUser(name);
		mood = unique("关注我");
		publish(mood, 4, null, false);
		MainActivity main = newUser(unique("fan"));
		ListView home = homeList(main);
		View row = row(home, waitRow(home, mood));
		int n = answers();
		row.findViewById(R.id.item_care_view).performClick();
		row.findViewById(R.id.item_username).performClick();
		top(next(main, PersonalDetailActivity.class)).findViewById(R.id.personal_detail_add_att).performClick();

		ListView groups = loaded(homePage(main, ServerFragment.class, 3).getView(), R.id.xListView);
		group = ((Service) groups.getAdapter().getItem(1)).getName();
		row(groups, 1).findViewById(R.id.item_attention).performClick();

		click(main, R.id.menu_type_view);
		waitFor("the news tab", () -> fragment(main.getSupportFragmentManager(), NewsFragment.class, -1) != null);
		ListView news = loaded(fragment(main.getSupportFragmentManager(), NewsFragment.class, -1).getView(), R.id.xListView);
		article = ((News) news.getAdapter().getItem(1)).getTitle();
		news.performItemClick(row(news, 1), 1, 1);
		NewsDetailActivity detail = next(main, NewsDetailActivity.class);
		loaded(detail.getWindow().getDecorView(), R.id.item_attention).performClick();
		awaitAnswers(n, 4);
		return main;
	}

	/** Shows the tab by clicking its title; returns its list once loaded. */
	private static ListView tab(AttentionActivity att, int index, Class<?> type) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) att.findViewById(R.id.indicator)).getChildAt(0);
		tabs.getChildAt(index).performClick();
		waitFor("the tab", () -> fragment(att.getSupportFragmentManager(), type, -1) != null);
		View page = fragment(att.getSupportFragmentManager(), type, -1).getView();
		return loaded(page, type == FriendFragement.class ? R.id.ListView : R.id.xListView);
	}

	@Test
	public void attentionListsCaredUsersMoodsGroupsAndArticles() {
		MainActivity main = follow();
		click(main, R.id.menu_set_view);
		waitFor("the me tab", () -> main.findViewById(R.id.about_attention) != null);
		click(main, R.id.about_attention);
		AttentionActivity att = next(main, AttentionActivity.class);
		waitRow(tab(att, 0, FriendFragement.class), name);
		waitRow(tab(att, 1, PublicMoodFragment.class), mood);
		waitRow(tab(att, 2, AttHtFragment.class), group);
		waitRow(tab(att, 3, AttNewsFragment.class), article);
	}

	/** Unfollowing in the tabs: the user row goes at once, the group after a refresh; both for good. */
	@Test
	public void unfollowFromAttentionTabs() {
		follow();
		AttentionActivity att = open(AttentionActivity.class);
		ListView users = tab(att, 0, FriendFragement.class);
		int n = answers();
		row(users, waitRow(users, name)).findViewById(R.id.item_delete).performClick();
		assertEquals(-1, position(users, name));

		ListView groups = tab(att, 2, AttHtFragment.class);
		View row = row(groups, waitRow(groups, group));
		row.findViewById(R.id.item_attention).performClick();
		assertEquals(str(R.string.toast_cancel_care), latestToast());
		assertEquals(str(R.string.button_care), text(row, R.id.item_attention));
		awaitAnswers(n, 2);
		((AttHtFragment) fragment(att.getSupportFragmentManager(), AttHtFragment.class, -1)).onRefresh();
		waitFor("the refresh", () -> position(groups, group) < 0);

		AttentionActivity again = open(AttentionActivity.class);
		assertEquals(-1, position(tab(again, 0, FriendFragement.class), name));
		assertEquals(-1, position(tab(again, 2, AttHtFragment.class), group));
	}
}
