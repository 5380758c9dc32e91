/*
 * A ListView for the message list that only passes its constructors through to ListView.
 */
package com.zenmerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 消息列表用的 ListView
 */
public class ListViewCompat extends ListView {

	public ListViewCompat(Context context) {
		super(context);
	}

	public ListViewCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewCompat(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
