/*
 * Adapts a list of News to rows with an image, title and read count, and loads images
 * asynchronously through xUtils BitmapUtils with one placeholder for loading and failure. A
 * protected constructor lets subclasses give a different row layout that has the same view ids.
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
import com.zenmerex.data.News;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 资讯列表：图片、标题、阅读数
 */
public class NewsAdapter extends BaseAdapter {
	protected class ViewHolder {
		protected ImageView img;
		protected TextView title;
		protected TextView viewNum;
	}

	private Context mContext;
	private List<News> mList;
	private BitmapUtils bitmapUtils;
	private int layout;

	public NewsAdapter(Context context, List<News> list) {
		this(context, list, R.layout.list_item_news);
	}

	/**
	 * The layout must contain item_header, item_title and item_view_num, or the lookups in getView
	 * give null and the binding fails.
	 */
	protected NewsAdapter(Context context, List<News> list, int layout) {
		this.mContext = context;
		this.mList = list;
		this.layout = layout;
		// 图片加载中和加载失败时显示默认图
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.news_test_img);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.news_test_img);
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// applied.
			view = LayoutInflater.from(mContext).inflate(layout, null);
			holder.img = (ImageView) view.findViewById(R.id.item_header);
			holder.title = (TextView) view.findViewById(R.id.item_title);
			holder.viewNum = (TextView) view.findViewById(R.id.item_view_num);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		News news = mList.get(position);
		holder.title.setText(news.getTitle());
		// Concatenation makes a String; passing the int straight to setText would be read as a
		// string resource id.
		holder.viewNum.setText(news.getViewNum() + "");
		// Starts an asynchronous load of the image address into the recycled ImageView, showing
		// the placeholder until it loads or when it fails.
		bitmapUtils.display(holder.img, news.getImg());
		return view;
	}

	public void add(List<News> news) {
		if (news.size() > 0) {
			for (int i = 0; i < news.size(); i++) {
				mList.add(news.get(i));
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mList.clear();
		notifyDataSetChanged();
	}
}
