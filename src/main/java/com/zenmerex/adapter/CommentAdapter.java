/*
 * Adapts a list of Comment objects to rows with an avatar, user name, time and text, reusing
 * recycled rows through a ViewHolder. The list passed in is used directly, so add and clear change
 * the caller's list and then refresh the view.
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
import com.zenmerex.data.Comment;
import com.zenmerex.util.CommonUtil;

import java.util.List;

/**
 * 心情详情页的评论列表
 */
public class CommentAdapter extends BaseAdapter {
	protected class ViewHolder {
		protected ImageView head;
		protected TextView name;
		protected TextView date;
		protected TextView content;
	}

	private Context mContext;
	private List<Comment> mList;

	public CommentAdapter(Context context, List<Comment> dataList) {
		mContext = context;
		mList = dataList;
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
		// The id is just the row index, so it is valid only until the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its child views are looked up only when there is no recycled
		// view; otherwise the lookups cached in the tag are reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_comment, null);
			holder.head = (ImageView) convertView.findViewById(R.id.item_head);
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			holder.date = (TextView) convertView.findViewById(R.id.item_date);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment c = mList.get(position);
		// The avatar number string is turned into a drawable id; an unknown or null number falls
		// back to the default head.
		holder.head.setImageResource(CommonUtil.getHeadImg(c.getHeadImg()));
		holder.name.setText(c.getUserName());
		holder.date.setText(c.getPushDate());
		holder.content.setText(c.getInfo());
		return convertView;
	}

	public void add(Comment item) {
		// 新评论放在最上面
		this.mList.add(0, item);
		this.notifyDataSetChanged();
	}

	public void add(List<Comment> items) {
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				// Appended in the order given, after the existing comments, as when a further page
				// is loaded.
				this.mList.add(items.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		// Clears the list shared with the caller as well, since mList is the same object the
		// constructor received.
		this.mList.clear();
		this.notifyDataSetChanged();
	}
}
