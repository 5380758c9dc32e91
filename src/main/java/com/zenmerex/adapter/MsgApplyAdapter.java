/*
 * Lists friend requests with an avatar, text, time and agree and refuse buttons over a list that
 * it shares with the caller. Both buttons run the same listener, which here only removes that
 * request from the list and refreshes the rows.
 */
package com.zenmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.activity.R;
import com.zenmerex.data.MsgApplyBean;

import java.util.List;

/**
 * 好友申请消息列表；同意或拒绝后该条申请从列表中去掉
 */
public class MsgApplyAdapter extends BaseAdapter {

	protected class ViewHolder {
		protected ImageView head;
		protected TextView title;
		protected TextView time;
		protected Button agree;
		protected Button refuse;
	}

	private Context mContext;
	private List<MsgApplyBean> mList;

	public MsgApplyAdapter(Context context, List<MsgApplyBean> datas) {
		this.mContext = context;
		this.mList = datas;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_apply, null);
			holder.head = (ImageView) convertView.findViewById(R.id.iv_apply_head);
			holder.title = (TextView) convertView.findViewById(R.id.tv_apply_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_apply_time);
			holder.agree = (Button) convertView.findViewById(R.id.bt_apply_agree);
			holder.refuse = (Button) convertView.findViewById(R.id.bt_apply_refuse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MsgApplyBean item = mList.get(position);
		holder.head.setImageResource(item.headRes);
		// Shows the userId field as the row title, because the bean keeps the request text there.
		holder.title.setText(item.userId);
		holder.time.setText(item.time);
		// The listener holds the item itself and not its position, so after other rows are removed
		// it still removes the right entry.
		View.OnClickListener handled = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// List.remove(Object) removes the first element equal to item; MsgApplyBean does
				// not override equals, so the match is on identity.
				mList.remove(item);
				notifyDataSetChanged();
			}
		};
		holder.agree.setOnClickListener(handled);
		holder.refuse.setOnClickListener(handled);
		return convertView;
	}
}
