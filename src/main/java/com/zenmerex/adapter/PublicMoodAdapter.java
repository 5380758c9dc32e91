/*
 * Binds a list of Mood items to list rows, filling each recycled row through a ViewHolder and
 * attaching fresh click handlers on each bind. Hug and care toggles update the row's count text at
 * once and report the change through PublicMoodFragment.careMood. They then write the new count
 * and flag back into the same Mood, so a later bind shows them. The tags on the two count views
 * carry the toggle state from getView to the click handlers, and getView resets them from the
 * item's flags on every call. Taps on name, avatar and comment go to PublicMoodFragment.nextPage,
 * and taps on the two labels open PublicMoodActivity as a search.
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
import com.zenmerex.activity.fragment.PublicMoodFragment;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.Mood;
import com.zenmerex.util.CommonUtil;
import com.zenmerex.view.CustomToast;

import java.util.List;

public class PublicMoodAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list given to the constructor is used and changed in place, so the caller and the rows
	 * share the same items.
	 */
	private List<Mood> mList;

	public PublicMoodAdapter(Context mContext, List<Mood> mList) {
		super();
		this.mContext = mContext;
		this.mList = mList;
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
		// The row index serves as the id, so ids shift whenever add(Mood) inserts at the front.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A holder is built only when no recycled view is given; otherwise the one stored as the
		// view's tag is reused, so every field below is set again on each call to replace the
		// previous item's values.
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_public_mood, null);
			holder.username = (TextView) view.findViewById(R.id.item_username);
			holder.date = (TextView) view.findViewById(R.id.item_date);
			holder.age = (TextView) view.findViewById(R.id.item_age);
			holder.mood = (TextView) view.findViewById(R.id.item_mood);
			holder.xqLabel = (TextView) view.findViewById(R.id.item_xq_label);
			holder.xsLabel = (TextView) view.findViewById(R.id.item_xs_label);
			holder.jlLabel = (TextView) view.findViewById(R.id.item_jl_label);
			holder.ckLabel = (TextView) view.findViewById(R.id.item_ck_label);
			holder.header = (ImageView) view.findViewById(R.id.item_header);
			holder.sex = (ImageView) view.findViewById(R.id.item_sex);
			holder.hugNum = (TextView) view.findViewById(R.id.item_hug_num);
			holder.careNum = (TextView) view.findViewById(R.id.item_care_num);
			holder.commentNum = (TextView) view.findViewById(R.id.item_comment_num);
			holder.hugText = (TextView) view.findViewById(R.id.item_hug_text);
			holder.careText = (TextView) view.findViewById(R.id.item_care_text);
			holder.hugView = (LinearLayout) view.findViewById(R.id.item_hug_view);
			holder.careView = (LinearLayout) view.findViewById(R.id.item_care_view);
			holder.commentView = (LinearLayout) view.findViewById(R.id.item_comment_view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.username.setText(mList.get(position).getUserName());
		holder.date.setText(mList.get(position).getPushDate());
		// Age and distance get a unit suffix, e.g. age 23 becomes "23岁" and distance 5 becomes
		// "5km".
		holder.age.setText(mList.get(position).getAge() + "岁");
		holder.mood.setText(mList.get(position).getMood());
		holder.xqLabel.setText(mList.get(position).getMoodLabel());
		holder.xsLabel.setText(mList.get(position).getWorryLabel());
		holder.jlLabel.setText(mList.get(position).getDistance() + "km");
		// Concatenating with "" turns the number into text; setText with a bare int would be read
		// as a resource id.
		holder.ckLabel.setText(mList.get(position).getLook() + "");
		holder.header.setImageResource(CommonUtil.getHeadImg(mList.get(position).getHeadImg()));
		holder.sex.setImageResource(CommonUtil.getSexImg(mList.get(position).getSex()));
		// For hidden items the hug, care and comment views leave the layout, and neither their
		// counts nor their click handlers are set on this bind.
		if (mList.get(position).getIsHide()) {
			holder.hugView.setVisibility(View.GONE);
			holder.careView.setVisibility(View.GONE);
			holder.commentView.setVisibility(View.GONE);
		} else {
			holder.hugView.setVisibility(View.VISIBLE);
			holder.careView.setVisibility(View.VISIBLE);
			holder.commentView.setVisibility(View.VISIBLE);
			// m is the item at bind time; the handlers below change it and put it back at the same
			// index.
			final Mood m = mList.get(position);
			// Counts are wrapped in parentheses, and the click handlers rely on this when they
			// drop the first and last character to read the number back.
			holder.hugNum.setText("(" + mList.get(position).getHug() + ")");
			holder.careNum.setText("(" + mList.get(position).getEnjoy() + ")");
			holder.commentNum.setText("(" + mList.get(position).getComment() + ")");

			holder.careView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TextView tv = (TextView) view.findViewById(R.id.item_care_num);
					TextView tg = (TextView) view.findViewById(R.id.item_care_text);
					// The tag is an Integer after getView and a String after a click; parsing its
					// toString handles both, and 0 means not yet cared.
					if (Integer.parseInt(tv.getTag().toString()) == 0) {
						// Reads the shown count and adds one: "(5)" gives "5", so num is 6 and the
						// text becomes "(6)".
						int num = Integer.parseInt(tv.getText().toString().substring(1, tv.getText().toString().length() - 1)) + 1;
						tv.setText("(" + num + ")");
						tg.setText(R.string.toast_is_care);
						// Sends the item id with code "1"; the undo branch sends "91".
						PublicMoodFragment.careMood(String.valueOf(mList.get(position).getId()), "1");
						CustomToast.showCustomToast(mContext, R.string.toast_is_care);
						tv.setTag("1");
						// Removing and re-adding m at the same index keeps the list order while
						// the new count and flag stay with the item for its next bind.
						mList.remove(position);
						m.setEnjoy(num);
						m.setHasAttention(true);
						mList.add(position, m);
					} else {
						// Same parsing, minus one: "(6)" becomes "(5)".
						int num = Integer.parseInt(tv.getText().toString().substring(1, tv.getText().toString().length() - 1)) - 1;
						tv.setText("(" + num + ")");
						tg.setText(R.string.button_care);
						PublicMoodFragment.careMood(String.valueOf(mList.get(position).getId()), "91");
						CustomToast.showCustomToast(mContext, R.string.toast_cancel_care);
						tv.setTag("0");
						mList.remove(position);
						m.setEnjoy(num);
						m.setHasAttention(false);
						mList.add(position, m);
					}
				}
			});

			// The same toggle as care, applied to the hug count and flag, with codes "2" and "92".
			holder.hugView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TextView tv = (TextView) view.findViewById(R.id.item_hug_num);
					TextView tg = (TextView) view.findViewById(R.id.item_hug_text);
					if (Integer.parseInt(tv.getTag().toString()) == 0) {
						int num = Integer.parseInt(tv.getText().toString().substring(1, tv.getText().toString().length() - 1)) + 1;
						tv.setText("(" + num + ")");
						tg.setText(R.string.toast_is_hug);
						PublicMoodFragment.careMood(String.valueOf(mList.get(position).getId()), "2");
						CustomToast.showCustomToast(mContext, R.string.toast_is_hug);
						tv.setTag("1");
						mList.remove(position);
						m.setHug(num);
						m.setHasHug(true);
						mList.add(position, m);
					} else {
						int num = Integer.parseInt(tv.getText().toString().substring(1, tv.getText().toString().length() - 1)) - 1;
						tv.setText("(" + num + ")");
						tg.setText(R.string.button_hug);
						PublicMoodFragment.careMood(String.valueOf(mList.get(position).getId()), "92");
						CustomToast.showCustomToast(mContext, R.string.toast_cancel_hug);
						tv.setTag("0");
						mList.remove(position);
						m.setHug(num);
						m.setHasHug(false);
						mList.add(position, m);
					}
				}
			});

			holder.commentView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Mode 1 is used from the comment view; the name and avatar use mode 2.
					PublicMoodFragment.nextPage(mList.get(position), 1);
				}
			});
		}

		holder.username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only items whose getIsJump is true respond; for others the tap does nothing.
				if (mList.get(position).getIsJump())
					PublicMoodFragment.nextPage(mList.get(position), 2);
			}
		});
		holder.header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mList.get(position).getIsJump())
					PublicMoodFragment.nextPage(mList.get(position), 2);
			}
		});

		// The text is read after setText above, so the captured keyword is this item's mood label.
		final String xq = holder.xqLabel.getText().toString();
		holder.xqLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PublicMoodActivity.class);
				// Extras are the search type, a title joined from two strings, and the label text
				// as keywords.
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MOOD).putExtra("title", mContext.getString(R.string.search) + mContext.getString(R.string.publish_lable_mood)).putExtra("keywords", xq);
				mContext.startActivity(intent);
			}
		});

		final String xs = holder.xsLabel.getText().toString();
		holder.xsLabel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, PublicMoodActivity.class);
				// The worry-label search differs from the mood one only in SEARCH_TYPE_MIND, its
				// title string and its keyword.
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MIND).putExtra("title", mContext.getString(R.string.search) + mContext.getString(R.string.publish_lable_worry)).putExtra("keywords", xs);
				mContext.startActivity(intent);
			}
		});

		// Tags are set from the item's flags on every bind so a recycled row does not keep the
		// previous item's toggle state.
		if (mList.get(position).getHasHug()) {
			holder.hugNum.setTag(1);
			holder.hugText.setText(R.string.toast_is_hug);
		} else {
			holder.hugNum.setTag(0);
			holder.hugText.setText(R.string.button_hug);
		}

		if (mList.get(position).getHasAttention()) {
			holder.careNum.setTag(1);
			holder.careText.setText(R.string.toast_is_care);
		} else {
			holder.careNum.setTag(0);
			holder.careText.setText(R.string.button_care);
		}
		return view;
	}

	protected class ViewHolder {
		protected TextView username;
		protected TextView date;
		protected TextView age;
		protected TextView mood;
		protected TextView xqLabel;
		protected TextView xsLabel;
		protected TextView jlLabel;
		protected TextView ckLabel;
		protected ImageView header;
		protected ImageView sex;
		protected TextView hugNum;
		protected TextView careNum;
		protected TextView commentNum;
		protected TextView hugText;
		protected TextView careText;
		protected LinearLayout hugView;
		protected LinearLayout careView;
		protected LinearLayout commentView;
	}

	public void add(Mood appType) {
		// Inserts at the front, so every existing item moves down one index.
		mList.add(0, appType);
		notifyDataSetChanged();
	}

	public void add(List<Mood> mood) {
		// Appends in order; the refresh runs even when nothing was added.
		if (mood.size() > 0) {
			for (int i = 0; i < mood.size(); i++) {
				mList.add(mood.get(i));
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}

}
