package com.zenmerex.activity;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenmerex.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Rows of the app's lists as the user sees them (header / footer rows skipped), and the home tab's pages. */
abstract class ListRows extends AppTest {

	/** Texts of the given view in every data row, top to bottom. */
	static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) != null) {
				out.add(text(a.getView(i, null, list), id));
			}
		}
		return out;
	}

	/** Waits until a row shows the text; returns that row's position in the list. */
	static int find(ListView list, int id, String text) {
		waitFor("a row showing " + text, () -> texts(list, id).contains(text));
		ListAdapter a = list.getAdapter();
		for (int i = 0; ; i++) {
			if (a.getItem(i) != null && text.equals(text(a.getView(i, null, list), id))) {
				return i;
			}
		}
	}

	/** A fresh view of the row showing the text (its buttons work like the shown one). */
	static View row(ListView list, int id, String text) {
		int at = find(list, id, text);
		return list.getAdapter().getView(at, null, list);
	}

	/** Taps the row showing the text. */
	static void tap(ListView list, int id, String text) {
		int at = find(list, id, text);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The list of the home tab's page made with the given "arg" (PublicMoodFragment 0-3, ServerFragment 3 / 5). */
	static ListView homePage(MainActivity main, Class<? extends Fragment> type, int arg) {
		Fragment[] page = new Fragment[1];
		waitFor("home page " + type.getSimpleName() + " " + arg, () -> {
			Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content);
			List<Fragment> pages = home.getChildFragmentManager().getFragments();
			for (Fragment f : pages == null ? List.<Fragment>of() : pages) {
				if (type.isInstance(f) && f.getArguments().getInt("arg") == arg && f.getView() != null) {
					page[0] = f;
				}
			}
			return page[0] != null;
		});
		return (ListView) page[0].getView().findViewById(R.id.xListView);
	}

	/** Waits until one more answer carrying msg came back (the app logs such answers under "xUtils"). */
	static void waitAnswer(String msg, Runnable action) {
		long before = answers(msg);
		action.run();
		waitFor("server answer " + msg, () -> answers(msg) > before);
	}

	private static long answers(String msg) {
		return ShadowLog.getLogsForTag("xUtils").stream().filter(l -> l.msg.contains(msg)).count();
	}
}
