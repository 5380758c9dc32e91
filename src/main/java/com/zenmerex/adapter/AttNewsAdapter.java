/*
 * A news list adapter that only swaps in the row layout for followed articles, which must have the
 * same view ids as the NewsAdapter rows.
 */
package com.zenmerex.adapter;

import android.content.Context;

import com.zenmerex.activity.R;
import com.zenmerex.data.News;

import java.util.List;

/**
 * 我关注的资讯列表：图片、标题、阅读数
 */
public class AttNewsAdapter extends NewsAdapter {

	public AttNewsAdapter(Context context, List<News> list) {
		super(context, list, R.layout.list_item_att_news);
	}
}
