/*
 * A topic list adapter that reuses ServerAdapter with its own row layout and sends each row's
 * follow or unfollow to AttHtFragment.attention.
 */
package com.zenmerex.adapter;

import android.content.Context;

import com.zenmerex.activity.R;
import com.zenmerex.activity.fragment.AttHtFragment;
import com.zenmerex.data.Service;

import java.util.List;

/**
 * 我关注的话题（群）列表，每行一个关注/取消关注按钮，经 AttHtFragment.attention 发送
 */
public class AttHtAdapter extends ServerAdapter {
	private int type;

	public AttHtAdapter(Context context, List<Service> list, int type) {
		super(context, list, type, R.layout.list_item_att_ht);
		// Kept here as well because the override below passes it on, and no getter on the
		// superclass is used for it.
		this.type = type;
	}

	@Override
	protected void attention(String id, String bindType) {
		// Passes this adapter's list type along with the row's id and bind type.
		AttHtFragment.attention(id, type, bindType);
	}
}
