/*
 * Shows message categories as rows of icon, title, text and time from MsgBean fields, reusing
 * recycled rows through a ViewHolder.
 */
package com.zenmerex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmerex.activity.R;
import com.zenmerex.data.MsgBean;

import java.util.List;

/**
 * 消息首页的分类列表：图标、标题、说明、时间
 */
public class MsgAdapter extends BaseAdapter {

	protected class ViewHolder {
		protected ImageView icon;
		protected TextView title;
		protected TextView msg;
		protected TextView time;
	}

	private Context mContext;
	private List<MsgBean> mList;

	public MsgAdapter(Context context, List<MsgBean> datas) {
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
					R.layout.list_item_tmsg, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.msg = (TextView) convertView.findViewById(R.id.msg);
			// The time field goes into the view with id item_date.
			holder.time = (TextView) convertView.findViewById(R.id.item_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MsgBean item = mList.get(position);
		// iconRes is used as a drawable resource id, so it must be a valid one, because zero or an
		// unknown id makes setImageResource load nothing.
		holder.icon.setImageResource(item.iconRes);
		holder.title.setText(item.title);
		holder.msg.setText(item.msg);
		holder.time.setText(item.time);
		return convertView;
	}
}
