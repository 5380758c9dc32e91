/*
 * Binds MsgServerBean items to list_item_msg rows showing a server id, a time and a head image,
 * using a ViewHolder kept in each row's tag. add appends one item and clear empties the list
 * passed to the constructor, and both refresh the views.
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
import com.zenmerex.data.MsgServerBean;

import java.util.List;

public class MsgServerAdapter extends BaseAdapter {
	
	/**
	 * Holds the row's three views so a recycled row is rebound without findViewById.
	 */
	protected class ViewHolder {
		protected TextView serverId;
		protected TextView time;
		protected ImageView head;
	}
	
	private Context mContext;
	private List<MsgServerBean> mList;
	
	public MsgServerAdapter(Context context, List<MsgServerBean> datas) {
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
					R.layout.list_item_msg, null);
			holder.serverId = (TextView) convertView
					.findViewById(R.id.tv_serverid);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_server_time);
			holder.head = (ImageView) convertView
					.findViewById(R.id.iv_server_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.serverId.setText(mList.get(position).getServerId());
		holder.time.setText(mList.get(position).getTime());
		// getHeadRes supplies a drawable resource id, not an image.
		holder.head.setImageResource(mList.get(position).getHeadRes());
		
		return convertView;
	}
	
	public void add(MsgServerBean s) {
		// New items go to the end of the list.
		this.mList.add(s);
		this.notifyDataSetChanged();
	}
	
	public void clear() {
		this.mList.clear();
		this.notifyDataSetChanged();
	}
}
