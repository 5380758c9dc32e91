/*
 * Shows a short toast that uses the app's own toast layout in place of the system style, from a
 * string or a string resource.
 */
package com.zenmerex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmerex.activity.R;

/**
 * 自定义样式的短提示
 */
public class CustomToast {

	public static void showCustomToast(Context context, int resId) {
		// Resolves the resource id to text and then shows it through the String overload.
		showCustomToastText(context, context.getString(resId));
	}

	public static void showCustomToastText(Context context, String text) {
		// A null root means the layout's root parameters are ignored, and the Toast gets only the
		// view.
		View view = LayoutInflater.from(context).inflate(R.layout.common_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.toast_text);
		tv.setText(text);
		// A Toast built with its constructor has no view yet, so setView must come before show.
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
}
