package com.zenmerex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenmerex.AppTest;
import com.zenmerex.activity.fragment.PublicMoodFragment;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Mood;
import com.zenmerex.data.News;
import com.zenmerex.data.Service;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Steps the mood tests share: publishing, finding rows, waiting for fire-and-forget posts. */
abstract class MoodSteps extends AppTest {

	/** Publishes through PublishActivity as the logged-in user; worry null keeps the first worry. */
	static void publish(String content, int mood, String worry, boolean hidden) {
		PublishActivity p = open(PublishActivity.class, new Intent().putExtra("type", 0));
		type(p, R.id.publish_content, content);
		((Spinner) p.findViewById(R.id.publish_xinqing)).setSelection(mood);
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
	static void typeWorry(PublishActivity p, String worry) {
		Spinner xs = p.findViewById(R.id.publish_xinshi);
		xs.setSelection(xs.getCount() - 1);
		waitFor("the worry dialog", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && shadowOf(d).getView() instanceof EditText;
		});
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(worry);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the dialog to close", () -> !d.isShowing());
	}

	static int userId() {
		return new UserConfig(RuntimeEnvironment.getApplication()).getUserId();
	}

	/** Answers "操作成功" the app has logged so far (its bind posts only log their answer). */
	static int answers() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xUtils")) {
			if (item.msg.contains("操作成功")) {
				n++;
			}
		}
		return n;
	}

	/** Waits until the server has answered count more bind posts than before. */
	static void awaitAnswers(int before, int count) {
		waitFor(count + " answers", () -> answers() >= before + count);
	}

	/** The home tab's 最新 list (PublicMoodFragment arg 0) of a main screen. */
	static ListView homeList(MainActivity main) {
		return homePage(main, PublicMoodFragment.class, 0).getView().findViewById(R.id.xListView);
	}

	/** A page of the home tab, by its class and "arg", once its view is made. */
	static Fragment homePage(MainActivity main, Class<?> type, int arg) {
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
		waitFor("the home pages", () -> fragment(home.getChildFragmentManager(), type, arg) != null);
		return fragment(home.getChildFragmentManager(), type, arg);
	}

	/** The fragment of that class (and "arg", or any when -1) whose view is made, or null. */
	static Fragment fragment(FragmentManager fm, Class<?> type, int arg) {
		for (int i = 0; fm.getFragments() != null && i < fm.getFragments().size(); i++) {
			Fragment f = fm.getFragments().get(i);
			if (type.isInstance(f) && f.getView() != null
					&& (arg < 0 || f.getArguments().getInt("arg") == arg)) {
				return f;
			}
		}
		return null;
	}

	/** Waits for the screen or page under root to load (its spinner hides); returns the view by id. */
	static <V extends View> V loaded(View root, int list) {
		waitFor("the list to load", () -> root.findViewById(R.id.loading).getVisibility() == View.GONE);
		return root.findViewById(list);
	}

	/** Position of the row showing the text (mood content, user, group or article name), or -1. */
	static int position(ListView list, String text) {
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			Object o = a.getItem(i);
			if (o instanceof Mood && (text.equals(((Mood) o).getMood()) || text.equals(((Mood) o).getUserName()))
					|| o instanceof Service && text.equals(((Service) o).getName())
					|| o instanceof News && text.equals(((News) o).getTitle())) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for the row to show, returns its position. */
	static int waitRow(ListView list, String text) {
		waitFor("row " + text, () -> position(list, text) >= 0);
		return position(list, text);
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the row as a user taps it. */
	static void clickRow(ListView list, String text) {
		int p = waitRow(list, text);
		list.performItemClick(row(list, p), p, list.getAdapter().getItemId(p));
	}

	/** The screen's top view: the list header after XListView's own one. */
	static View top(Activity activity) {
		ListView list = activity.findViewById(R.id.xListView);
		waitFor("the list to load", () -> list.getAdapter() != null);
		return list.getAdapter().getView(1, null, list);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
