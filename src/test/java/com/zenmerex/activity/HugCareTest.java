/*
 * Checks hugging and caring for another user's mood, both from its row in the 最新 list and from the
 * top of its detail screen. Each test taps both buttons, expects counts of one with the done
 * labels, and reopens to see them kept. It then taps both again to undo and expects zero counts
 * with the plain labels, also after another reopen.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.zenmerex.AppTest;

import org.junit.Test;

public class HugCareTest extends AppTest {

	/** Another user publishes a mood; returns its text. */
	private String authorMood() {
		newUser(unique("hugA"));
		String text = unique("抱抱我");
		// Published while the author is current; the next newUser call makes a different user the
		// one who hugs.
		publish(text, 2, null, false);
		return text;
	}

	private static View homeRow(MainActivity main, String text) {
		ListView home = homePage(main, "最新");
		return row(home, find(home, R.id.item_mood, text));
	}

	private static View detailTop(MainActivity main, String text) {
		tap(homePage(main, "最新"), R.id.item_mood, text);
		return top(next(main, MoodDetailActivity.class));
	}

	/** Taps hug and care and waits until the server saved both. */
	private static void hugAndCare(View view) {
		answered(2, () -> {
			view.findViewById(R.id.item_hug_view).performClick();
			view.findViewById(R.id.item_care_view).performClick();
		});
	}

	/**
	 * Counts render in parentheses, e.g. 1 as "(1)". A count above zero expects the done string,
	 * and zero expects the button string.
	 */
	private static void assertCounts(View view, int hugs, int cares) {
		assertEquals("(" + hugs + ")", text(view, R.id.item_hug_num));
		assertEquals(str(hugs > 0 ? R.string.toast_is_hug : R.string.button_hug), text(view, R.id.item_hug_text));
		assertEquals("(" + cares + ")", text(view, R.id.item_care_num));
		assertEquals(str(cares > 0 ? R.string.toast_is_care : R.string.button_care), text(view, R.id.item_care_text));
	}

	@Test
	public void hugAndCareFromListThenUndo() {
		String text = authorMood();
		View row = homeRow(newUser(unique("hugB")), text);
		hugAndCare(row);
		// Care is tapped last, so its toast is the latest one shown.
		assertEquals(str(R.string.toast_is_care), latestToast());
		assertCounts(row, 1, 1);

		row = homeRow(open(MainActivity.class), text);
		assertCounts(row, 1, 1);
		hugAndCare(row);
		// The second pair of taps undoes both, so the latest toast is the cancel-care text.
		assertEquals(str(R.string.toast_cancel_care), latestToast());
		assertCounts(row, 0, 0);
		assertCounts(homeRow(open(MainActivity.class), text), 0, 0);
	}

	/** The undo in the detail must send 92 (it once sent 2, hugging again). */
	@Test
	public void hugAndCareFromDetailThenUndo() {
		String text = authorMood();
		View top = detailTop(newUser(unique("hugC")), text);
		hugAndCare(top);
		assertCounts(top, 1, 1);

		top = detailTop(open(MainActivity.class), text);
		assertCounts(top, 1, 1);
		hugAndCare(top);
		assertEquals(str(R.string.toast_cancel_care), latestToast());
		assertCounts(top, 0, 0);
		assertCounts(detailTop(open(MainActivity.class), text), 0, 0);
	}
}
