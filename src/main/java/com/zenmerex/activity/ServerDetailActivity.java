/*
 * Shows one service's header and a paged list of its news items, loaded from the server with
 * pull-to-refresh and load-more. sendHttpRequest fetches the page named by pageIndex for the
 * intent's id, and analysisData parses the reply. analysisData either replaces the adapter
 * (listStatus 0) or appends to it (listStatus 1), and fills the header views. onRefresh and
 * onLoadMore set pageIndex and listStatus before each request, while nowRecords, allRecords and
 * footShow decide whether the load-more footer is shown. Tapping a row opens its news detail by
 * content id.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.adapter.NewsAdapter;
import com.zenmerex.data.News;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.list.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_server_detail)
public class ServerDetailActivity extends Activity implements
		XListView.IXListViewListener {
	// TOP
	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;

	private NewsAdapter mAdapter;
	private List<News> mData;
	@ViewInject(R.id.xListView)
	private XListView mList;
	private BitmapUtils bitmapUtils;

	private ImageView topImg;
	private TextView topTitle;
	private TextView topInfo;

	@ViewInject(R.id.loading)
	private ProgressBar progressBar;

	/**
	 * Rows requested per page. Together with pageIndex, which starts at 1, it forms the last two
	 * path segments of the list URL.
	 */
	private int pageSize = 10;
	private int pageIndex = 1;

	/**
	 * nowRecords counts the rows received since the last refresh, and allRecords is the server's
	 * total; when the two match, everything is loaded. Example: a total of 23 with pages of 10
	 * gives counts of 10, 20, then 23, and the footer is removed after the third page.
	 */
	private int nowRecords = 0;
	private int allRecords = 0;
	private int listStatus = 0; // 0初始化1加载更多
	/**
	 * Mirrors whether the footer is attached, so addFooter and removeFooter are each called only
	 * when that state changes.
	 */
	private boolean footShow = true; // true显示加载更多false 不显示加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// 顶部导航条
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.text_server_detail);
		
		setupMainView();
	}

	@OnClick(R.id.title_view_back)
	private void back(View v) {
		finish();
	}

	/**
	 * 页面初始化设置
	 */
	private void setupMainView() {
		// 头部信息
		View topView = LayoutInflater.from(this).inflate(
				R.layout.layout_server_detail_top_view, null);
		topImg = (ImageView) topView.findViewById(R.id.server_detail_head);
		topTitle = (TextView) topView.findViewById(R.id.server_detail_name);
		topInfo = (TextView) topView.findViewById(R.id.server_detail_info);
		// The header becomes list position 0, which is why the item click handler has to skip it.
		mList.addHeaderView(topView);
		// 列表视图设置
		mList.setPullLoadEnable(true); // 是否支持加载更多 true支持
		mList.setXListViewListener(this); // 滑动监听 当滑动到底部，加载更多 下拉刷新
		// 图片加载工具
		bitmapUtils = new BitmapUtils(this);
		// 初始化加载数据
		sendHttpRequest();
	}

	@Override
	public void onRefresh() {
		// 下拉刷新，初始化参数，还原默认状态
		pageIndex = 1; // 从第一页加载
		listStatus = 0; // list初始化加载
		sendHttpRequest(); // 发送请求
	}

	@Override
	public void onLoadMore() {
		// 上拉加载更多
		pageIndex++;
		// The page number is advanced before the check, so the request below asks for the next
		// page. A failed request steps it back again.
		listStatus = 1;
		if (allRecords == nowRecords) { // 数据加载完毕，停止加载更多
			mList.removeFooter(); // 移除"加载更多"
			footShow = false;
			mList.stopLoadMore(); // 停止加载更多
			// 弹框提示没有更多
			CustomToast.showCustomToast(this, R.string.toast_no_more_mood);
		} else {
			sendHttpRequest();
		}
	}

	/**
	 * 根据上拉或下拉状态来设置请求数据
	 */
	private void sendHttpRequest() {
		HttpUtils httpUtils = new HttpUtils();
		// The URL is base/id/pageSize/pageIndex; for example, id 5 on page 2 gives /5/10/2. A
		// missing id extra is sent as -1.
		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				URLs.SERVER_LIST_HTTP + "/"
						+ getIntent().getIntExtra("id", -1) + "/" + pageSize
						+ "/" + pageIndex, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner only covers the first load and is hidden on any reply. An
						// empty body changes nothing else.
						progressBar.setVisibility(View.GONE); // 加载完毕，加载提示隐藏
						if (!TextUtils.isEmpty(responseInfo.result))
							analysisData(responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						progressBar.setVisibility(View.GONE); // 加载完毕，加载提示隐藏
						if (listStatus == 0) {
							mList.stopRefresh(); // 停止刷新
						} else {
							// Undoes the increment from onLoadMore, so the next pull asks for the
							// same page again.
							pageIndex -= 1; // 没取到的页退回
							mList.stopLoadMore(); // 停止加载更多
						}
						// 提示全局网络异常
						CustomToast.showCustomToast(ServerDetailActivity.this,
								R.string.toast_load_data_error);
					}
				});
	}

	/**
	 * 解析返回的动态json字符串
	 */
	private void analysisData(String result) {
		try {
			JSONObject data = new JSONObject(result);

			JSONObject alr = data.getJSONObject("alr");
			if (alr.getBoolean("successFlag")) {
				// 获取动态数据
				JSONArray jsonArray = alr.getJSONArray("data"); // key="data"
				// A fresh list per reply holds only this page's rows. On load-more these rows are
				// appended to the adapter instead of replacing it.
				mData = new ArrayList<News>();
				// 数据不为空
				if (jsonArray.length() > 0 ) {
					// 获取所有消息记录总条数
					allRecords = alr.getInt("allRecord");
					// 数据添加到变量
					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject object = jsonArray.getJSONObject(i);

						News news = new News();
						news.setTitle(object.getString("title"));
						news.setId(object.getInt("contentId"));
						news.setImg(object.getString("pic"));
						mData.add(news);
					}

					if (listStatus == 0) { // 初始化消息列表
						nowRecords = jsonArray.length();
						// Clearing and dropping the old adapter before building a new one makes a
						// refresh show page one alone, not old rows followed by new ones.
						if (mAdapter != null) {
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new NewsAdapter(this, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh(); // 停止刷新

					} else { // 加载更多
						nowRecords += jsonArray.length();
						mAdapter.add(mData);
						mList.stopLoadMore(); // 停止加载更多
					}

					if (allRecords == nowRecords) { // 数据加载完毕，停止加载更多
						if (footShow) { // 第一次到底部
							mList.removeFooter(); // 移除"加载更多"
							footShow = false;
						}
					} else {
						if (!footShow) { // 由于下拉刷新没有"加载更多"
							mList.addFooter(); // 显示"加载更多"
							footShow = true;
						}
					}

					// 实例化头部
					JSONObject info = data.getJSONObject("info");
					// The header is filled from info only when the page has rows, so an empty
					// reply leaves it as it was.
					bitmapUtils.display(topImg, info.getString("servicePic"));
					topTitle.setText(info.getString("serviceName"));
					topInfo.setText(info.getString("serviceInfo"));
				} else {
					// An empty page ends paging in both modes: the footer is removed and footShow
					// is cleared. A refresh also swaps in an empty adapter, while load-more keeps
					// the rows already shown.
					if (listStatus == 0) { // 刷新：显示空列表
						mAdapter = new NewsAdapter(this, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh(); // 停止刷新
					} else { // 加载更多：保留已显示的
						mList.stopLoadMore(); // 停止加载更多
					}
					mList.removeFooter(); // 隐藏"加载更多"
					footShow = false;
				}
			}

		} catch (JSONException e) {
			// Malformed JSON or a missing key is only logged, and the list and header keep their
			// previous state.
			e.printStackTrace();
		}
	}

	/**
	 * 列表单个数据点击事件
	 */
	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A header added with just a view yields null from the wrapping adapter, so the null check
		// stops a tap on the header from opening the detail screen.
		News item = (News) parent.getAdapter().getItem(position);

		// 跳转到相应动态详细页（头部没有数据，不跳转）
		if (item != null)
			startActivity(new Intent(ServerDetailActivity.this, NewsDetailActivity.class)
					.putExtra("id", item.getId()));
	}

	
	/********************************************** Umeng **********************************************/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ServerDetailActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ServerDetailActivity"); // 保证 onPageEnd 在onPause
														// 之前调用,因为 onPause
														// 中会保存信息
		MobclickAgent.onPause(this);
	}
	
}
