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
import com.zenmerex.activity.fragment.AttHtFragment;
import com.zenmerex.data.Service;
import com.zenmerex.view.CustomToast;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 我关注的话题（群）列表，每行一个关注/取消关注按钮；构造时给的 type 原样传给 AttHtFragment.attention
 */
public class AttHtAdapter extends BaseAdapter {
	private Context mContext;
	private List<Service> mList;
	private BitmapUtils bitmapUtils;
	private int type;

	public AttHtAdapter(Context context, List<Service> list, int type) {
		super();
		this.mContext = context;
		this.mList = list;
		this.type = type;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.list_item_att_ht, null);
			holder.username = (TextView) view.findViewById(R.id.item_username);
			holder.date = (TextView) view.findViewById(R.id.item_date);
			holder.mood = (TextView) view.findViewById(R.id.item_mood);
			holder.userSum = (TextView) view.findViewById(R.id.item_user_sum);
			holder.noteSum = (TextView) view.findViewById(R.id.item_note_sum);
			holder.header = (ImageView) view.findViewById(R.id.item_header);
			holder.attention = (Button) view.findViewById(R.id.item_attention);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.username.setText(mList.get(position).getName());
		holder.date.setText(mList.get(position).getDate());
		holder.mood.setText(mList.get(position).getIntro());
		holder.userSum.setText(mList.get(position).getUserSun() + "人关注");
		holder.noteSum.setText(mList.get(position).getNoteSum() + "篇帖子");
		bitmapUtils.display(holder.header, mList.get(position).getHeadImg());
		if (mList.get(position).getType() == 1)
			holder.mood.setVisibility(View.GONE);
		else
			holder.mood.setVisibility(View.VISIBLE);
		holder.attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Button btn = (Button) view;
				// 标记"0"为未关注：点击关注并发送"1"；否则取消关注并发送"0"
				if (Integer.parseInt(btn.getTag().toString()) == 0) {
					btn.setText(R.string.toast_cancel_care);
					CustomToast.showCustomToast(mContext, R.string.toast_is_care);
					AttHtFragment.attention(String.valueOf(mList.get(position).getId()), type, "1");
					btn.setTag("1");
					mList.get(position).setBind(true);
				} else {
					btn.setText(R.string.button_care);
					CustomToast.showCustomToast(mContext, R.string.toast_cancel_care);
					AttHtFragment.attention(String.valueOf(mList.get(position).getId()), type, "0");
					btn.setTag("0");
					mList.get(position).setBind(false);
				}
			}
		});
		// 行会被复用，每次按 isBind() 重设按钮文字和标记
		if (mList.get(position).isBind()) {
			holder.attention.setText(R.string.toast_cancel_care);
			holder.attention.setTag("1");
		} else {
			holder.attention.setText(R.string.button_care);
			holder.attention.setTag("0");
		}
		return view;
	}

	protected class ViewHolder {
		protected TextView username;
		protected TextView date;
		protected TextView mood;
		protected TextView userSum;
		protected TextView noteSum;
		protected ImageView header;
		protected Button attention;
	}

	public void add(List<Service> service) {
		if (service.size() > 0) {
			for (int i = 0; i < service.size(); i++) {
				mList.add(service.get(i));
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}
}
