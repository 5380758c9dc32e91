package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.zenmerex.AppTest;
import com.zenmerex.conf.URLs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tab's pages: 最新, 最热, 附近, 抱抱, 话题, 服务号, 我的; pull to refresh and load more. */
public class HomeListTest extends AppTest {

	/** 最新 lists every user's public moods newest first, 我的 one's own hidden ones too; 话题 and 服务号 the seeded ones. */
	@Test
	public void pagesListWhatTheyShould() {
		String a = unique("a"), b = unique("b");
		newUser(a);
		publish(a + " open", 0, null, false);
		newUser(b);
		publish(b + " open", 0, null, false);
		publish(b + " hidden", 0, null, true);

		MainActivity main = open(MainActivity.class);
		ListView latest = homePage(main, "最新");
		assertTrue(find(latest, R.id.item_mood, b + " open") < find(latest, R.id.item_mood, a + " open"));
		assertFalse(texts(latest, R.id.item_mood).contains(b + " hidden"));
		assertEquals(List.of(b + " hidden", b + " open"), texts(homePage(main, "我的"), R.id.item_mood));
		assertTrue(texts(homePage(main, "话题"), R.id.item_username).containsAll(List.of("失眠互助", "考试加油", "职场心事")));
		assertTrue(texts(homePage(main, "服务号"), R.id.item_username).containsAll(List.of("心理咨询中心", "情绪小站")));
	}

	@Test
	public void nearHotAndHugPagesKeepTheirOrder() {
		String a = unique("a"), b = unique("b");
		locateAt(-45.0); // far from any other test's moods
		newUser(a);
		publish(a, 0, null, false);
		locateAt(-45.1); // about 11 km away
		newUser(b);
		publish(b, 0, null, false);
		locateAt(-45.0);
		MainActivity main = newUser(unique("c"));
		// c hugs a's mood and opens it (one view)
		ListView latest = homePage(main, "最新");
		answered(1, () -> row(latest, find(latest, R.id.item_mood, a)).findViewById(R.id.item_hug_view).performClick());
		tap(latest, R.id.item_mood, a);
		loaded(next(main, MoodDetailActivity.class).getWindow().getDecorView(), R.id.xListView);

		MainActivity again = open(MainActivity.class);
		ListView near = homePage(again, "附近");
		find(near, R.id.item_mood, b);
		assertEquals(List.of(a, b), texts(near, R.id.item_mood).subList(0, 2)); // nearest first, not newest
		ListView hot = homePage(again, "最热");
		List<Integer> views = numbers(hot, R.id.item_ck_label), comments = numbers(hot, R.id.item_comment_num);
		for (int i = 0; i < views.size(); i++) {
			views.set(i, views.get(i) + comments.get(i));
		}
		assertDescending(views);
		assertDescending(numbers(homePage(again, "抱抱"), R.id.item_hug_num));
	}

	@Test
	public void pullToRefreshShowsANewMood() {
		String name = unique("pull");
		ListView list = homePage(newUser(name), "最新");
		publish(name, 0, null, false);
		assertFalse(texts(list, R.id.item_mood).contains(name));

		pullDown(list);
		assertEquals(1, find(list, R.id.item_mood, name)); // first, after XListView's header
	}

	/** 20 moods a page: pulling up at the end adds the next page without repeats, until the end is told. */
	@Test
	public void pullUpLoadsTheNextPageThenTellsTheEnd() throws Exception {
		String name = unique("more");
		newUser(name);
		moods(name, 21);
		List<String> newest = new ArrayList<>();
		for (int i = 1; i <= 21; i++) {
			newest.add(0, name + " " + i);
		}
		ListView latest = homePage(open(MainActivity.class), "最新");
		assertEquals(1, find(latest, R.id.item_mood, name + " 21"));
		assertEquals(20, texts(latest, R.id.item_mood).size());
		pullUp(latest);
		waitFor("page 2", () -> texts(latest, R.id.item_mood).size() > 20);
		assertEquals(newest, texts(latest, R.id.item_mood).subList(0, 21));

		ListView list = open(MyMoodActivity.class).findViewById(R.id.xListView);
		find(list, R.id.item_mood, name + " 2");
		assertEquals(20, texts(list, R.id.item_mood).size());
		pullUp(list);
		find(list, R.id.item_mood, name + " 1");
		pullUp(list);
		assertEquals(str(R.string.toast_no_more_mood), latestToast());
		assertEquals(21, texts(list, R.id.item_mood).size());
	}

	/** A pull that fails on a lost network stops: the next pull refreshes 最新, 我的 and 话题. */
	@Test
	public void aPullThatFailsOfflineLetsTheNextOneRefresh() throws Exception {
		String name = unique("off");
		MainActivity main = newUser(name);
		ListView latest = homePage(main, "最新"), mine = homePage(main, "我的"), groups = homePage(main, "话题");
		moods(name, 2);
		pullAfterAFailedPull(latest);
		assertEquals(1, find(latest, R.id.item_mood, name + " 2"));
		pullAfterAFailedPull(mine);
		assertEquals(1, find(mine, R.id.item_mood, name + " 2"));
		post(URLs.GROUP_ATTENTION_HTTP, new JSONObject().put("groupId", 1).put("appUserId", userId()).put("bindType", 1));
		pullAfterAFailedPull(groups);
		waitFor("the follow shown", () -> text(row(groups, find(groups, R.id.item_username, "失眠互助")),
				R.id.item_attention).equals("取消关注"));
	}

	/** Pulls the list while the backend is unreachable until the error shows, then pulls it again. */
	private static void pullAfterAFailedPull(ListView list) {
		ShadowToast.reset();
		offline(() -> {
			pullDown(list);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		pullDown(list);
	}

	/** The place the location stand-in reports from now on. */
	private static void locateAt(double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(-75.0);
		fix.setLatitude(latitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The numbers the rows show in a view, e.g. "(3)" → 3. */
	private static List<Integer> numbers(ListView list, int id) {
		List<Integer> numbers = new ArrayList<>();
		for (String text : texts(list, id)) {
			numbers.add(Integer.parseInt(text.replaceAll("\\D", "")));
		}
		return numbers;
	}

	/** Highest first, and a page ordered by these numbers starts above 0 here. */
	private static void assertDescending(List<Integer> numbers) {
		assertTrue(numbers.toString(), numbers.get(0) > 0);
		for (int i = 1; i < numbers.size(); i++) {
			assertTrue(numbers.toString(), numbers.get(i - 1) >= numbers.get(i));
		}
	}
}
