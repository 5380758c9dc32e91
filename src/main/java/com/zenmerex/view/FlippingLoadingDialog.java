/*
 * A modal loading dialog with no title, showing a text line beside an icon that spins once a
 * second for as long as the dialog is showing. The animation starts in onStart and is cleared in
 * onStop, and setText changes the message while the dialog is open.
 */
package com.zenmerex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.activity.R;

/**
 * 加载中提示框：转动的图标加一行文字
 */
public class FlippingLoadingDialog extends Dialog {

	private TextView mTextView;
	private ImageView mIcon;
	private RotateAnimation mAnimation;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_flipping_loading_diloag);
		mTextView = (TextView) findViewById(R.id.loadingdialog_htv_text);
		mIcon = (ImageView) findViewById(R.id.loadingdialog_fiv_icon);
		mTextView.setText(text);
		// Touches outside do not close it, though the back key still can, because setCancelable is
		// left unchanged.
		setCanceledOnTouchOutside(false);
		// Pivots at half the icon's width and height, so it turns in place about its centre.
		mAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(1000);
		// Repeats without end, and with the linear interpolator below each turn runs at a steady
		// speed.
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setInterpolator(new LinearInterpolator());
	}

	public void setText(String text) {
		mTextView.setText(text);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts when the dialog is shown; onStop clears it, so a dialog shown again starts the
		// spin afresh.
		mIcon.startAnimation(mAnimation);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mIcon.clearAnimation();
	}
}
