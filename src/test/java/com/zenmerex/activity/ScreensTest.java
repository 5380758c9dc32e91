/*
 * Opens each app activity declared in the manifest with one shared intent, waits for any loading
 * view to go, and builds every list row. A screen whose layout or rows need a missing resource
 * thus fails here. The intent carries the extras screens may read: an own mood found through
 * ownMood, a title, keywords, an id, a type, and a web title and URL. showRows walks the view tree
 * and asks each adapter for every row view.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenmerex.AppTest;
import com.zenmerex.conf.URLs;
import com.zenmerex.data.Mood;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 3: every screen of the manifest opens and shows its rows without a missing resource. */
public class ScreensTest extends AppTest {

	@Test
	public void everyManifestActivityOpens() throws Exception {
		String name = unique("screens");
		newUser(name);
		publish(name + " mood", 0, null, false);
		// The newest own mood is the one just published; its user id is then set to the current
		// user's.
		Mood mood = ownMood();
		mood.setUserId(userId());

		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo[] activities = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		List<Activity> opened = new ArrayList<>();
		for (ActivityInfo info : activities) {
			if (!info.name.startsWith("com.zenmerex.")) {
				continue; // Robolectric adds a screen of its own
			}
			Intent intent = new Intent().putExtra("mood", mood).putExtra("title", name).putExtra("keywords", "心")
					.putExtra("id", 1).putExtra("type", 0).putExtra("web_title", name)
					.putExtra("web_url", URLs.USER_PROTOCOL);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
			opened.add(open(type, intent.setClassName(info.packageName, info.name)));
		}
		// 29 is the count of app screens in the manifest; adding or removing one changes it.
		assertEquals(29, opened.size()); // all of the manifest's screens
		for (Activity activity : opened) {
			View loading = activity.findViewById(R.id.loading);
			if (loading != null) {
				waitFor(activity.getClass().getSimpleName() + " to load", () -> loading.getVisibility() == View.GONE);
			}
			showRows(activity.getWindow().getDecorView());
		}
	}

	/** The newest own mood, as MyMoodActivity lists it. */
	private static Mood ownMood() {
		MyMoodActivity mine = open(MyMoodActivity.class);
		ListView list = mine.findViewById(R.id.xListView);
		// More than one item means at least one mood beyond the header.
		waitFor("own moods", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return (Mood) list.getAdapter().getItem(1); // after XListView's header
	}

	/** Builds every row of every list on the screen, as scrolling would. */
	private static void showRows(View view) {
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Passing null as the recycled view makes the adapter build each row anew.
				list.getAdapter().getView(i, null, list);
			}
		}
		// Recursion reaches lists nested at any depth, including lists within list rows.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				showRows(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
