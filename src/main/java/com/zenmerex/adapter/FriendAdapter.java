/*
 * Binds Mood entries to friend rows showing a name, an avatar and one action button. The button's
 * label and its post code ("91", "92" or "93") depend on the type passed in, and other types hide
 * it. A click sends the request through PersonalDetailActivity.httpPostRequest, shows a success
 * toast and removes the row at once. The adapter works on the list reference it was given, so add,
 * clear and removals also change the caller's list.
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

import com.zenmerex.activity.PersonalDetailActivity;
import com.zenmerex.activity.R;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Mood;
import com.zenmerex.util.CommonUtil;
import com.zenmerex.view.CustomToast;

import java.util.List;

public class FriendAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	protected class ViewHolder {
		protected TextView username;
		protected ImageView header;
		protected Button delete;
	}

	/**
	 * Selects the button label and post code, as listed in the constructor's comment.
	 */
	private int type = 0;

	private Context mContext;
	private List<Mood> mList;
	private UserConfig uConfig;

	/**
	 * 
	 * @param context
	 * @param dataList
	 * @param type
	 *            按钮类型： 1.删除好友 2.取消关注 3.移出黑名单 其他.隐藏按钮
	 */
	public FriendAdapter(Context context, List<Mood> dataList, int type) {
		mContext = context;
		mList = dataList;
		this.type = type;
		this.uConfig = new UserConfig(context);
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The id is just the position; rows have no stable ids.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when the list view has no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_friend, null);
			holder.username = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.header = (ImageView) convertView
					.findViewById(R.id.item_head);
			holder.delete = (Button) convertView
					.findViewById(R.id.item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.username.setText(mList.get(position).getUserName());
		holder.header.setImageResource(CommonUtil.getHeadImg(mList.get(position).getHeadImg()));
		if(type == 1) {
			holder.delete.setText(R.string.button_delete_friend);
		} else if (type == 2) {
			holder.delete.setText(R.string.button_unfollow);
		} else if(type == 3) {
			holder.delete.setText(R.string.button_delete_bl);
		} else {
			holder.delete.setVisibility(View.GONE);
		}
		// A new listener is set on every bind, so it captures the position the row currently
		// shows.
		holder.delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(type == 1) {
					PersonalDetailActivity.httpPostRequest("91", mList.get(position).getUserId(), uConfig.getUserId());
				} else if(type == 2) {
					PersonalDetailActivity.httpPostRequest("92", mList.get(position).getUserId(), uConfig.getUserId());
				} else if(type == 3) {
					PersonalDetailActivity.httpPostRequest("93", mList.get(position).getUserId(), uConfig.getUserId());
				}
				// The toast and removal happen right after the request is sent, without waiting
				// for its result.
				CustomToast.showCustomToast(mContext, R.string.toast_get_success);
				// Removing a row shifts later positions; notifyDataSetChanged rebinds the rows so
				// their listeners capture the new positions.
				mList.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * A single item goes to the top of the list, while the list overload appends in order at the
	 * end.
	 */
	public void add(Mood item) {
		this.mList.add(0, item);
		this.notifyDataSetChanged();
	}
	
	public void add(List<Mood> items) {
		if(items.size() > 0) {
			for(int i=0; i<items.size(); i++) {
				this.mList.add(items.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		this.mList.clear();
		this.notifyDataSetChanged();
	}

}
