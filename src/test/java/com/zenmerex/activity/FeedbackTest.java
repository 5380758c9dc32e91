/*
 * Drives the feedback screen reached from the team message screen. One test sends typed text and
 * expects the screen to finish with a thank-you toast. The other taps send with the field empty
 * and expects an error on the field while the screen stays open.
 */
package com.zenmerex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zenmerex.AppTest;

import org.junit.Test;

/** FeedbackActivity, opened from the team message screen. */
public class FeedbackTest extends AppTest {

	/**
	 * Reaches the feedback screen through the team screen's advice button and returns the screen
	 * that tap started.
	 */
	private static FeedbackActivity feedback() {
		MsgGQTeamActivity team = open(MsgGQTeamActivity.class);
		click(team, R.id.btn_gpteam_advice);
		return next(team, FeedbackActivity.class);
	}

	@Test
	public void sendsFeedbackAndCloses() {
		newUser(unique("fb"));
		FeedbackActivity feedback = feedback();
		type(feedback, R.id.feedback_info, "希望能加上夜间模式");
		click(feedback, R.id.title_right_text);
		waitFor("the feedback sent", feedback::isFinishing);
		assertEquals("谢谢你的反馈", latestToast());
	}

	@Test
	public void emptyFeedbackIsMarkedAndNotSent() {
		newUser(unique("fe"));
		FeedbackActivity feedback = feedback();
		// Checked before the tap so that the error seen afterwards can come only from the send
		// attempt.
		assertNull(((EditText) feedback.findViewById(R.id.feedback_info)).getError());
		click(feedback, R.id.title_right_text);
		assertNotNull(((EditText) feedback.findViewById(R.id.feedback_info)).getError());
		assertFalse(feedback.isFinishing());
	}
}
