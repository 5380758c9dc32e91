/*
 * Tests the own-moods screen reached from the me tab. A long press on a row shows a confirm
 * dialog: its negative button keeps the mood and its positive button deletes it. After a deletion,
 * a load more that failed offline can be pulled again. longPress finds the row by its text, fires
 * the list's long-click listener for it and presses one dialog button. Deletions run inside
 * answered, and the list is reopened afterwards to check the server no longer returns the deleted
 * mood.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;

import com.zenmerex.AppTest;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MyMoodTest extends AppTest {

	/** Long press → confirm dialog; rows sit one below XListView's header, so the pressed row goes. */
	private static void longPress(ListView list, String text, int button) {
		int p = find(list, R.id.item_mood, text);
		// The listener is called directly, so the same index serves as position and id, and row
		// gives the matching row view.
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
		// Looking up the older mood first makes sure both rows are listed before any press.
		find(list, R.id.item_mood, older);

		longPress(list, newer, AlertDialog.BUTTON_NEGATIVE);
		// After the cancel the newer mood is still at index 1, right below the header, as the
		// newest row.
		assertEquals(1, find(list, R.id.item_mood, newer));
		answered(1, () -> {
			longPress(list, older, AlertDialog.BUTTON_POSITIVE);
			assertEquals(List.of(newer), texts(list, R.id.item_mood));
		});

		// A fresh screen shows what the server now holds, not the old list's rows.
		ListView again = open(MyMoodActivity.class).findViewById(R.id.xListView);
		find(again, R.id.item_mood, newer);
		assertFalse(texts(again, R.id.item_mood).contains(older));
	}

	/** 21 moods, 20 a page, one deleted: a load more that fails (no network) can be tried again;
	 *  the second page then comes back empty and the rows shown stay. */
	@Test
	public void loadMoreAfterAFailureKeepsTheRows() throws JSONException {
		String name = unique("more");
		newUser(name);
		moods(name, 21);
		ListView list = open(MyMoodActivity.class).findViewById(R.id.xListView);
		answered(1, () -> longPress(list, name + " 21", AlertDialog.BUTTON_POSITIVE));
		offline(() -> {
			pullUp(list);
			waitFor("the error", () -> str(R.string.toast_load_data_error).equals(latestToast()));
		});
		pullUp(list);
		waitFor("the footer to go", () -> list.getFooterViewsCount() == 0);
		// Page one showed moods 21 down to 2. Deleting 21 leaves 19 rows, and the server now holds
		// 20 moods, so the second page starting at 20 is empty and the count stays 19.
		assertEquals(19, texts(list, R.id.item_mood).size());
	}
}
