package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyMoodTest extends MoodSteps {

	/** Long press → confirm dialog; rows sit one below XListView's header, so the pressed row goes. */
	private static void longPress(ListView list, String text, int button) {
		int p = waitRow(list, text);
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, p), p, p);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(button).performClick();
		waitFor("the dialog to close", () -> !d.isShowing());
	}

	@Test
	public void longPressDeletesOwnMood() {
		MainActivity main = newUser(unique("mine"));
		String older = unique("旧心情");
		String newer = unique("新心情");
		publish(older, 0, null, false);
		publish(newer, 1, null, true);
		click(main, R.id.menu_set_view);
		waitFor("the me tab", () -> main.findViewById(R.id.about_mood) != null);
		click(main, R.id.about_mood);
		ListView list = next(main, MyMoodActivity.class).findViewById(R.id.xListView);
		waitRow(list, older);

		longPress(list, newer, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, position(list, newer));
		int n = answers();
		longPress(list, older, AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, position(list, older));
		assertEquals(1, position(list, newer));
		awaitAnswers(n, 1);

		ListView again = open(MyMoodActivity.class).findViewById(R.id.xListView);
		waitRow(again, newer);
		assertEquals(-1, position(again, older));
	}
}
