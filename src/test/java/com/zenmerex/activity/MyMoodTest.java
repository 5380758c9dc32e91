package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.zenmerex.AppTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyMoodTest extends AppTest {

	/** Long press → confirm dialog; rows sit one below XListView's header, so the pressed row goes. */
	private static void longPress(ListView list, String text, int button) {
		int p = find(list, R.id.item_mood, text);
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
		find(list, R.id.item_mood, older);

		longPress(list, newer, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, find(list, R.id.item_mood, newer));
		answered(1, () -> {
			longPress(list, older, AlertDialog.BUTTON_POSITIVE);
			assertEquals(List.of(newer), texts(list, R.id.item_mood));
		});

		ListView again = open(MyMoodActivity.class).findViewById(R.id.xListView);
		find(again, R.id.item_mood, newer);
		assertFalse(texts(again, R.id.item_mood).contains(older));
	}
}
