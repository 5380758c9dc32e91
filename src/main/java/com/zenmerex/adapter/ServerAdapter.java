/*
 * Binds a list of Service items to list rows showing name, date, intro, follower and post counts,
 * an avatar loaded by xUtils BitmapUtils, and a follow button. The button's tag carries the follow
 * state between a bind and a click: getView sets it from the item's isBind flag, and a click flips
 * it, updates the item and calls attention. attention passes the adapter's type on to
 * ServerFragment.attention. The protected constructor swaps in another row layout that uses the
 * same view ids.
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
import com.zenmerex.activity.fragment.ServerFragment;
import com.zenmerex.data.Service;
import com.zenmerex.view.CustomToast;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ServerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The list given to the constructor is used and changed in place.
	 */
	private List<Service> mList;
	private BitmapUtils bitmapUtils;
	/**
	 * Only passed on to ServerFragment.attention on follow clicks; it does not change how rows are
	 * drawn.
	 */
	private int type;
	/**
	 * Default row layout; the four-argument constructor replaces it after the base constructor has
	 * run.
	 */
	private int layout = R.layout.list_item_server;

	public ServerAdapter(Context context, List<Service> list, int type) {
		super();
		this.mContext = context;
		this.mList = list;
		this.type = type;
		// One BitmapUtils per adapter, showing the launcher icon while an avatar loads and when
		// loading fails.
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
			view = LayoutInflater.from(mContext).inflate(layout, null);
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
		// Counts get a unit suffix, e.g. 12 becomes "12人关注".
		holder.userSum.setText(mList.get(position).getUserSum() + "人关注");
		holder.noteSum.setText(mList.get(position).getNoteSum() + "篇帖子");
		bitmapUtils.display(holder.header, mList.get(position).getHeadImg());
		// The item's own type decides this, not the adapter's: type 1 hides the intro line, any
		// other value shows it.
		if (mList.get(position).getType() == 1)
			holder.mood.setVisibility(View.GONE);
		else
			holder.mood.setVisibility(View.VISIBLE);
		holder.attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Button btn = (Button) view.findViewById(R.id.item_attention);
				// A tag of "0" means not followed: the click follows, sends "1" and sets the tag
				// to "1". Any other value unfollows and sends "0". The item keeps the new state for
				// the row's next bind.
				if (Integer.parseInt(btn.getTag().toString()) == 0) {
					btn.setText(R.string.toast_cancel_care);
					CustomToast.showCustomToast(mContext, R.string.toast_is_care);
					attention(String.valueOf(mList.get(position).getId()), "1");
					btn.setTag("1");
					mList.get(position).setBind(true);
				} else {
					btn.setText(R.string.button_care);
					CustomToast.showCustomToast(mContext, R.string.toast_cancel_care);
					attention(String.valueOf(mList.get(position).getId()), "0");
					btn.setTag("0");
					mList.get(position).setBind(false);
				}
			}
		});
		// Set on every bind from isBind, so a recycled row starts with the current item's state
		// before any click reads the tag.
		if (mList.get(position).isBind()) {
			holder.attention.setText(R.string.toast_cancel_care);
			holder.attention.setTag("1");
		} else {
			holder.attention.setText(R.string.button_care);
			holder.attention.setTag("0");
		}
		return view;
	}

	/**
	 * Rows of another list layout, with the same views.
	 */
	protected ServerAdapter(Context context, List<Service> list, int type, int layout) {
		this(context, list, type);
		// getView reads this field when it inflates, so rows inflated from then on use the given
		// layout.
		this.layout = layout;
	}

	/**
	 * Follows or unfollows through ServerFragment; the type given at construction goes along.
	 */
	protected void attention(String id, String bindType) {
		ServerFragment.attention(id, type, bindType);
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

	public void add(Service service) {
		// Inserts at the front, so every existing item moves down one index.
		mList.add(0, service);
		notifyDataSetChanged();
	}

	public void add(List<Service> service) {
		// Appends in order; the refresh runs even when nothing was added.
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
