/*
 * Binds Mood posts to list_item_my_mood rows showing user, date, age, text, mood and worry labels,
 * avatar, sex icon, distance and view count. Three views in each row open PublicMoodActivity. The
 * mood label and the worry label each start a keyword search of their own kind. The match label
 * passes the row's labels and text with type 2. The add, del and clear methods change the list
 * passed to the constructor and refresh the views.
 */
package com.zenmerex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmerex.activity.PublicMoodActivity;
import com.zenmerex.activity.R;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.Mood;
import com.zenmerex.util.CommonUtil;

import java.util.List;

public class MyMoodAdapter extends BaseAdapter {
	/**
	 * Caches every child view of a row in its tag, so rebinding a recycled row needs no lookups.
	 */
	protected class ViewHolder {
		protected TextView username;
		protected TextView date;
		protected TextView age;
		protected TextView mood;
		protected TextView xqLabel;
		protected TextView xsLabel;
		protected TextView from;
		protected TextView look;
		protected TextView match;

		protected ImageView header;
		protected ImageView sex;
		protected LinearLayout view;
	}

	private Context mContext;
	private List<Mood> mList;

	public MyMoodAdapter(Context context, List<Mood> dataList) {
		mContext = context;
		mList = dataList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_my_mood, null);
			holder.username = (TextView) convertView
					.findViewById(R.id.item_username);
			holder.date = (TextView) convertView.findViewById(R.id.item_date);
			holder.age = (TextView) convertView.findViewById(R.id.item_age);
			// item_jl_label, item_ck_label and item_pp_label hold the distance, the view count and
			// the match action.
			holder.mood = (TextView) convertView.findViewById(R.id.item_mood);
			holder.xqLabel = (TextView) convertView
					.findViewById(R.id.item_xq_label);
			holder.xsLabel = (TextView) convertView
					.findViewById(R.id.item_xs_label);
			holder.header = (ImageView) convertView
					.findViewById(R.id.item_header);
			holder.sex = (ImageView) convertView.findViewById(R.id.item_sex);
			holder.from = (TextView) convertView.findViewById(R.id.item_jl_label);
			holder.look = (TextView) convertView.findViewById(R.id.item_ck_label);
			holder.match = (TextView) convertView.findViewById(R.id.item_pp_label);
			holder.view = (LinearLayout) convertView
					.findViewById(R.id.mood_item_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.username.setText(mList.get(position).getUserName());
		holder.date.setText(mList.get(position).getPushDate());
		// The age is shown with a years suffix, e.g. 25 becomes "25岁".
		holder.age.setText(mList.get(position).getAge() + "岁");
		holder.mood.setText(mList.get(position).getMood());
		holder.xqLabel.setText(mList.get(position).getMoodLabel());
		holder.xsLabel.setText(mList.get(position).getWorryLabel());
		holder.header.setImageResource(CommonUtil.getHeadImg(mList.get(position).getHeadImg()));
		holder.sex.setImageResource(CommonUtil.getSexImg(mList.get(position).getSex()));
		// Distance is appended with "km", e.g. 3 becomes "3km".
		holder.from.setText(mList.get(position).getDistance() + "km");
		// Appending "" turns the count into text, so setText shows the number rather than treating
		// it as a resource id.
		holder.look.setText(mList.get(position).getLook() + "");
		
		// The label text is captured at bind time, so a click searches exactly the label shown.
		final String xq = holder.xqLabel.getText().toString();
		holder.xqLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PublicMoodActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MOOD).putExtra("title", mContext.getString(R.string.search)+mContext.getString(R.string.publish_lable_mood)).putExtra("keywords", xq);
				mContext.startActivity(intent);
			}
		});
		
		// As with the mood label, the worry text is captured at bind time and searched with
		// SEARCH_TYPE_MIND.
		final String xs = holder.xsLabel.getText().toString();
		holder.xsLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PublicMoodActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MIND).putExtra("title", mContext.getString(R.string.search)+mContext.getString(R.string.publish_lable_worry)).putExtra("keywords", xs);
				mContext.startActivity(intent);
			}
		});
		
		// The match click reads the labels and mood from mList at click time, using the position
		// captured at bind.
		holder.match.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext,PublicMoodActivity.class)
				.putExtra("type", 2)
				.putExtra("xinshi", mList.get(position).getWorryLabel())
				.putExtra("xinqing", mList.get(position).getMoodLabel())
				.putExtra("mood", mList.get(position).getMood())
				.putExtra("title", mContext.getString(R.string.text_mood_match)));
			}
		});

		return convertView;
	}
	
	/**
	 * The given position counts one leading row, so position 3 removes list index 2.
	 */
	public void del(int position) {
		mList.remove(position-1);
		this.notifyDataSetChanged();
	}

	public void add(Mood item) {
		// A single item is put at the top, where a new post would appear.
		this.mList.add(0, item);
		this.notifyDataSetChanged();
	}
	
	/**
	 * A page of items is appended at the end in its given order.
	 */
	public void add(List<Mood> moods) {
		if(moods.size() > 0) {
			for(int i=0; i<moods.size(); i++) {
				this.mList.add(moods.get(i));
			}
		}
		this.notifyDataSetChanged();
	}

	public void clear() {
		this.mList.clear();
		this.notifyDataSetChanged();
	}
}
