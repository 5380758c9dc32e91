package com.zenmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.zenmerex.activity.MainActivity;
import com.zenmerex.activity.PublishActivity;
import com.zenmerex.activity.R;
import com.zenmerex.activity.RegisterBaseActivity;
import com.zenmerex.activity.UserLoginActivity;
import com.zenmerex.conf.URLs;
import com.zenmerex.conf.UserConfig;

import backend.BackendServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the backend replacement runs on 127.0.0.1 (one per JVM, reached through the
 * zenmerex.host setting that URLs reads), and the helpers below drive the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger SEQUENCE = new AtomicInteger();
	private static BackendServer server;

	static {
		if (System.getProperty("zenmerex.host") == null) {
			try {
				server = BackendServer.start("127.0.0.1", 0);
				System.setProperty("zenmerex.host", "127.0.0.1:" + server.port());
			} catch (IOException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	/** Lets the requests and image loads a test left running answer within it: an answer posted to the
	 *  main looper after the test would lay out its stale views while the next test sets up. */
	@After
	public void letRequestsAnswer() throws ReflectiveOperationException {
		Field pool = HttpUtils.class.getDeclaredField("POOL");
		pool.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
		waitFor("the requests to answer",
				() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Runs the action with the backend unreachable, as on a lost network; then it answers again, state kept. */
	protected static void offline(Runnable action) {
		server.stop();
		try {
			action.run();
		} finally {
			try {
				server.restart();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Posts the postdata straight to the server, as the app's own posts do; returns the answer. */
	protected static String post(String url, JSONObject postdata) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("postdata=" + URLEncoder.encode(postdata.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
			}
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Publishes count public moods of the logged-in user straight to the server, oldest first: "prefix 1" .. "prefix count". */
	protected static void moods(String prefix, int count) throws JSONException {
		for (int i = 1; i <= count; i++) {
			JSONObject mood = new JSONObject().put("appUserId", String.valueOf(userId())).put("content", prefix + " " + i)
					.put("mood", "开心").put("mind", "学习").put("groupName", "0").put("isPublic", "1");
			assertTrue(post(URLs.PUBLISH_MOOD_HTTP, mood).contains("true"));
		}
	}

	/** A name no other test uses, for users and their emails. */
	protected static String unique(String prefix) {
		return prefix + System.nanoTime() % 100000 + "n" + SEQUENCE.incrementAndGet();
	}

	/** Runs the main looper until the condition holds; requests answer on background threads. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start the given screen, then opens it with that intent. */
	protected static <A extends Activity> A next(Activity from, Class<A> type) {
		waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static <A extends Activity> A open(Class<A> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <A extends Activity> A open(Class<A> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		EditText edit = activity.findViewById(id);
		assertNotNull(edit);
		edit.setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** The text of the newest toast (CustomToast puts it in toast_text), or null when none showed. */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Registers through RegisterBaseActivity, which logs the user in; returns the main screen. */
	protected static MainActivity signUp(String name, String email, String password) {
		RegisterBaseActivity register = open(RegisterBaseActivity.class);
		type(register, R.id.register_input_name, name);
		type(register, R.id.register_input_mail, email);
		type(register, R.id.register_input_pd, password);
		type(register, R.id.register_input_pd_re, password);
		click(register, R.id.title_right_text);
		return next(register, MainActivity.class);
	}

	/** A new user, signed up and logged in; its email is name + "@test.cn", its password "pw123". */
	protected static MainActivity newUser(String name) {
		return signUp(name, name + "@test.cn", "pw123");
	}

	/** Logs in through UserLoginActivity; returns the main screen. */
	protected static MainActivity logIn(String email, String password) {
		UserLoginActivity login = open(UserLoginActivity.class);
		type(login, R.id.login_username, email);
		type(login, R.id.login_password, password);
		click(login, R.id.title_right_text);
		return next(login, MainActivity.class);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static int userId() {
		return new UserConfig(RuntimeEnvironment.getApplication()).getUserId();
	}

	/** Publishes through PublishActivity as the logged-in user. worry: null keeps the first, a listed one is
	 *  picked, any other is typed under 其他. */
	protected static void publish(String content, int mood, String worry, boolean hidden) {
		PublishActivity p = open(PublishActivity.class, new Intent().putExtra("type", 0));
		type(p, R.id.publish_content, content);
		((Spinner) p.findViewById(R.id.publish_xinqing)).setSelection(mood);
		Spinner worries = p.findViewById(R.id.publish_xinshi);
		for (int i = 0; worry != null && i < worries.getCount(); i++) {
			if (worry.equals(worries.getItemAtPosition(i).toString())) {
				worries.setSelection(i);
				worry = null;
			}
		}
		if (worry != null) {
			typeWorry(p, worry);
		}
		if (hidden) {
			click(p, R.id.publish_type_hide);
		}
		click(p, R.id.title_right_text);
		waitFor("the mood to publish", () -> shadowOf(p).peekNextStartedActivity() != null);
		shadowOf(p).getNextStartedActivity();
	}

	/** Picks the last worry ("其他") and types the worry into the dialog it opens. */
	protected static void typeWorry(PublishActivity p, String worry) {
		Spinner worries = p.findViewById(R.id.publish_xinshi);
		worries.setSelection(worries.getCount() - 1);
		waitFor("the worry dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getView() instanceof EditText;
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(worry);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the dialog to close", () -> !d.isShowing());
	}

	/** Runs the action, then waits until the server answered "操作成功" count more times (the app's
	 *  fire-and-forget posts only log their answer, under "xUtils"). */
	protected static void answered(int count, Runnable action) {
		long before = answers();
		action.run();
		waitFor(count + " answers", () -> answers() >= before + count);
	}

	private static long answers() {
		return ShadowLog.getLogsForTag("xUtils").stream().filter(l -> l.msg.contains("操作成功")).count();
	}

	/** The list of the home tab's page with that title (最新 最热 附近 抱抱 话题 服务号 我的), once loaded. */
	protected static ListView homePage(MainActivity main, String title) {
		Fragment[] page = new Fragment[1];
		waitFor("the page " + title, () -> {
			Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
			ViewPager pager = home == null || home.getView() == null ? null : home.getView().findViewById(R.id.pager);
			for (int i = 0; pager != null && pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
				if (title.equals(pager.getAdapter().getPageTitle(i))) { // FragmentPagerAdapter tags its pages so
					page[0] = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
				}
			}
			return page[0] != null && page[0].getView() != null;
		});
		return loaded(page[0].getView(), R.id.xListView);
	}

	/** The fragment of that class under the manager, once its view is made. */
	protected static <F extends Fragment> F fragment(FragmentManager fm, Class<F> type) {
		List<F> found = new ArrayList<>();
		waitFor(type.getSimpleName(), () -> {
			for (Fragment f : fm.getFragments() == null ? List.<Fragment>of() : fm.getFragments()) {
				if (type.isInstance(f) && f.getView() != null) {
					found.add(type.cast(f));
				}
			}
			return !found.isEmpty();
		});
		return found.get(0);
	}

	/** Waits for the screen or page under root to load (its spinner hides); returns its view by id. */
	protected static <V extends View> V loaded(View root, int id) {
		waitFor("the list to load", () -> root.findViewById(R.id.loading).getVisibility() == View.GONE);
		return root.findViewById(id);
	}

	/** The screen's top view: the list header after XListView's own one. */
	protected static View top(Activity activity) {
		ListView list = activity.findViewById(R.id.xListView);
		waitFor("the list to load", () -> list.getAdapter() != null);
		return row(list, 1);
	}

	/** The texts of the view with that id in every data row, top to bottom (header and footer rows skipped). */
	protected static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) != null) {
				out.add(text(row(list, i), id));
			}
		}
		return out;
	}

	/** Waits until a row shows the text in the view with that id; returns the row's position in the list. */
	protected static int find(ListView list, int id, String text) {
		waitFor("a row showing " + text, () -> texts(list, id).contains(text));
		for (int i = 0; ; i++) {
			if (list.getAdapter().getItem(i) != null && text.equals(text(row(list, i), id))) {
				return i;
			}
		}
	}

	/** A fresh view of the row at that position (its buttons work like the shown one's). */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row showing the text. */
	protected static void tap(ListView list, int id, String text) {
		int at = find(list, id, text);
		list.performItemClick(row(list, at), at, list.getAdapter().getItemId(at));
	}

	/** Pulls up at the end of the list and lets go, as a user does for more rows: scrolls to the last row first. */
	protected static void pullUp(ListView list) {
		waitFor("the last row shown", () -> {
			list.scrollListBy(list.getHeight());
			return list.getLastVisiblePosition() == list.getCount() - 1;
		});
		drag(list, -100);
	}

	/** Pulls the list down from its top past its header's height and lets go, as a user does to refresh it. */
	protected static void pullDown(ListView list) {
		drag(list, 3 * 60 * list.getResources().getDisplayMetrics().density);
	}

	/** Drags a finger dy pixels over the list (down when dy > 0) in five moves, holds still and lets go. */
	private static void drag(ListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		float y = dy > 0 ? 10 : 10 - dy;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, y + dy * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}
}
