package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenmerex.AppTest;
import com.zenmerex.activity.fragment.MoodFragement;
import com.zenmerex.activity.fragment.PublicMoodFragment;
import com.zenmerex.activity.fragment.ServerFragment;
import com.zenmerex.conf.URLs;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.view.list.XListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The home tab's pages: public moods, groups (话题), service accounts (服务号), own moods (我的). */
public class HomeListTest extends AppTest {

	@Test
	public void latestPageShowsMoodsOfAllUsersNewestFirst() {
		String a = unique("a"), b = unique("b");
		newUser(a);
		publish(a + " mood", false);
		newUser(b);
		publish(b + " mood", false);

		List<String> latest = moods(list(page(open(MainActivity.class), PublicMoodFragment.class, 0)),
				r -> r.contains(a + " mood"));
		int ia = latest.indexOf(a + " mood"), ib = latest.indexOf(b + " mood");
		assertTrue(ib >= 0 && ib < ia);
	}

	@Test
	public void nearHotAndHugPagesKeepTheirOrder() {
		String a = unique("a"), b = unique("b");
		locateAt(-75.0, -45.0); // far from any other test's moods
		newUser(a);
		publish(a + " mood", false);
		locateAt(-75.0, -45.1); // about 11 km away
		newUser(b);
		publish(b + " mood", false);
		locateAt(-75.0, -45.0);
		MainActivity main = newUser(unique("c"));
		// c hugs a's mood and opens it (one view)
		XListView latest = list(page(main, PublicMoodFragment.class, 0));
		int row = moods(latest, r -> r.contains(a + " mood")).indexOf(a + " mood");
		rows(latest).getView(row, null, latest).findViewById(R.id.item_hug_view).performClick();
		latest.performItemClick(null, row + 1, 0);
		MoodDetailActivity detail = next(main, MoodDetailActivity.class);
		waitFor("the view counted", () -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
		waitFor("the hug saved", () -> ShadowLog.getLogsForTag("xUtils").stream()
				.anyMatch(l -> l.msg.contains("操作成功")));

		MainActivity again = open(MainActivity.class);
		List<String> near = moods(list(page(again, PublicMoodFragment.class, 2)), r -> r.contains(b + " mood"));
		assertEquals(List.of(a + " mood", b + " mood"), near.subList(0, 2)); // nearest first, not newest
		XListView hot = list(page(again, PublicMoodFragment.class, 1));
		moods(hot, r -> !r.isEmpty());
		List<Integer> views = numbers(hot, R.id.item_ck_label), comments = numbers(hot, R.id.item_comment_num);
		for (int i = 0; i < views.size(); i++) {
			views.set(i, views.get(i) + comments.get(i));
		}
		assertDescending(views);
		XListView hugs = list(page(again, PublicMoodFragment.class, 3));
		moods(hugs, r -> !r.isEmpty());
		assertDescending(numbers(hugs, R.id.item_hug_num));
	}

	@Test
	public void topicsAndServicesListTheSeededOnes() {
		MainActivity main = newUser(unique("seed"));
		List<String> groups = texts(list(page(main, ServerFragment.class, 3)), R.id.item_username, r -> r.size() >= 3);
		assertTrue(groups.containsAll(List.of("失眠互助", "考试加油", "职场心事")));
		List<String> services = texts(list(page(main, ServerFragment.class, 5)), R.id.item_username, r -> r.size() >= 2);
		assertTrue(services.containsAll(List.of("心理咨询中心", "情绪小站")));
	}

	@Test
	public void minePageHoldsHiddenMoodsThatPublicPagesLeaveOut() {
		String name = unique("mine");
		newUser(name);
		publish(name + " open", false);
		publish(name + " hidden", true);

		MainActivity main = open(MainActivity.class);
		List<String> mine = moods(list(page(main, MoodFragement.class, 0)), r -> r.size() >= 2);
		assertEquals(List.of(name + " hidden", name + " open"), mine.subList(0, 2));
		List<String> latest = moods(list(page(main, PublicMoodFragment.class, 0)), r -> r.contains(name + " open"));
		assertFalse(latest.contains(name + " hidden"));
	}

	@Test
	public void pullToRefreshShowsANewMood() {
		String name = unique("pull");
		XListView list = list(page(newUser(name), PublicMoodFragment.class, 0));
		moods(list, r -> true); // loaded before publishing
		publish(name + " first", false);
		assertFalse(moods(list, r -> true).contains(name + " first"));

		pull(list);
		assertEquals(name + " first", moods(list, r -> r.contains(name + " first")).get(0));
	}

	@Test
	public void loadMoreAsksTheNextPageOfTheLatestMoods() throws Exception {
		String name = unique("more");
		newUser(name);
		postMoods(name, 21);
		XListView list = list(page(open(MainActivity.class), PublicMoodFragment.class, 0));
		assertEquals(name + " 21", moods(list, r -> r.size() == 20).get(0));

		clickFooter(list);
		List<String> rows = moods(list, r -> r.size() > 20);
		for (int i = 0; i < 21; i++) {
			assertEquals(name + " " + (21 - i), rows.get(i)); // page 2 starts with the 21st: no repeats
		}
	}

	@Test
	public void myMoodsLoadMoreThenEndWithAToast() throws Exception {
		String name = unique("end");
		newUser(name);
		postMoods(name, 21);
		MyMoodActivity mine = open(MyMoodActivity.class);
		XListView list = mine.findViewById(R.id.xListView);
		moods(list, r -> r.size() == 20);

		clickFooter(list);
		assertEquals(name + " 1", moods(list, r -> r.size() == 21).get(20));
		mine.onLoadMore(); // what a further pull up calls
		assertEquals(mine.getString(R.string.toast_no_more_mood), latestToast());
		assertEquals(21, moods(list, r -> true).size());
	}

	/** The place the location stand-in reports from now on. */
	private static void locateAt(double longitude, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** The numbers the rows show in a view, e.g. "(3)" → 3. */
	private static List<Integer> numbers(XListView list, int id) {
		List<Integer> numbers = new ArrayList<>();
		for (String text : texts(list, id, r -> true)) {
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

	/** Publishes through PublishActivity as the logged-in user. */
	private static void publish(String text, boolean hidden) {
		PublishActivity publish = open(PublishActivity.class);
		type(publish, R.id.publish_content, text);
		if (hidden) {
			click(publish, R.id.publish_type_hide);
		}
		click(publish, R.id.title_right_text);
		waitFor("published", () -> shadowOf(publish).peekNextStartedActivity() != null);
		assertEquals(PublicMoodActivity.class.getName(),
				shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
	}

	/** Bulk setup: moods "<name> 1" .. "<name> n" posted straight to the server, oldest first. */
	private static void postMoods(String name, int n) throws Exception {
		int id = new UserConfig(RuntimeEnvironment.getApplication()).getUserId();
		for (int i = 1; i <= n; i++) {
			JSONObject mood = new JSONObject().put("appUserId", String.valueOf(id)).put("content", name + " " + i)
					.put("mood", "开心").put("mind", "学习").put("groupName", "0").put("isPublic", "1");
			HttpURLConnection c = (HttpURLConnection) new URL(URLs.PUBLISH_MOOD_HTTP).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("postdata=" + URLEncoder.encode(mood.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("true"));
		}
	}

	/** A page of the home tab (ZenmerexFragement) by its class and "arg". */
	private static <F extends Fragment> F page(MainActivity main, Class<F> type, int arg) {
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
		List<F> found = new ArrayList<>();
		waitFor(type.getSimpleName() + " " + arg, () -> {
			for (Fragment f : home.getChildFragmentManager().getFragments()) {
				if (type.isInstance(f) && f.getArguments().getInt("arg") == arg) {
					found.add(type.cast(f));
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	private static XListView list(Fragment page) {
		return page.getView().findViewById(R.id.xListView);
	}

	/** Waits until the listed mood texts satisfy the condition, then returns them. */
	private static List<String> moods(XListView list, Predicate<List<String>> until) {
		return texts(list, R.id.item_mood, until);
	}

	private static List<String> texts(XListView list, int id, Predicate<List<String>> until) {
		List<String> rows = new ArrayList<>();
		Object[] seen = new Object[2];
		waitFor("rows", () -> {
			ListAdapter adapter = rows(list);
			if (adapter == null) {
				return false;
			}
			if (adapter != seen[0] || !Integer.valueOf(adapter.getCount()).equals(seen[1])) {
				seen[0] = adapter;
				seen[1] = adapter.getCount();
				rows.clear();
				for (int i = 0; i < adapter.getCount(); i++) {
					View row = adapter.getView(i, null, list);
					rows.add(((TextView) row.findViewById(id)).getText().toString());
				}
			}
			return until.test(rows);
		});
		return rows;
	}

	/** The list's own adapter (XListView adds a header and a footer around it). */
	private static ListAdapter rows(XListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/** Taps "load more" at the foot of the list. */
	private static void clickFooter(XListView list) {
		ListAdapter adapter = list.getAdapter();
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		footer.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** Pulls the list down past its header's height and lets go. */
	private static void pull(XListView list) {
		long t = SystemClock.uptimeMillis();
		float pull = 3 * 60 * list.getResources().getDisplayMetrics().density;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + pull * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, 10 + pull, 0));
	}
}
