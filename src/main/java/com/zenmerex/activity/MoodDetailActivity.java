/*
 * Shows one mood post as a list header, with a paged list of its comments below it and a box for
 * writing a new comment; the post is read from the launching Intent under "mood". onCreate fills
 * the header from that Mood, registers the refresh and load-more listener, and fetches page one.
 * onRefresh and onLoadMore reset or advance pageIndex and set listStatus before calling
 * sendHttpRequest. analysisData then reads listStatus to decide whether to replace or append rows,
 * and compares nowRecords with allRecords to decide whether the load-more footer is shown. Hug,
 * care and posted comments update the header counts locally and broadcast ACTION_SEND.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.activity.fragment.PublicMoodFragment;
import com.zenmerex.adapter.CommentAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.DataDefine;
import com.zenmerex.data.Comment;
import com.zenmerex.data.Mood;
import com.zenmerex.util.CommonUtil;
import com.zenmerex.util.TimeUtils;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.FlippingLoadingDialog;
import com.zenmerex.view.list.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下拉刷新，上拉加载更多
 *
 */
@ContentView(R.layout.activity_mood_detail)
public class MoodDetailActivity extends Activity implements XListView.IXListViewListener
{
	/**
	 * Action of the broadcast sent after a hug, care or comment change; the broadcast carries no
	 * extras.
	 */
	public static final String ACTION_SEND = "com.zenmerex.activity.operation";
	/**
	 * Values passed under INTENT_PAR_NAME; publish sends INTENT_PAR_MY_MOOD to PublishActivity.
	 */
	public static final int INTENT_PAR_MY_MOOD = 0;
	public static final int INTENT_PAR_PUB_MOOD = 1;
	public static final String INTENT_PAR_NAME = "type";

	/**
	 * Static so that the static informMood can read the user id. It is only assigned in onCreate,
	 * so informMood needs an instance of this activity to have been created first.
	 */
	private static UserConfig uConfig;

	@ViewInject(R.id.title_view_back)
	private ImageView topLeftImg;
	@ViewInject(R.id.title_view_text)
	private TextView topLeftText;
	@ViewInject(R.id.title_right_img)
	private ImageView rightImg;
	@ViewInject(R.id.xListView)
	private XListView mList;
	@ViewInject(R.id.loading)
	private ProgressBar progressBar;
	@ViewInject(R.id.mood_detail_comment_edit)
	private EditText commentEdit;
	@ViewInject(R.id.mood_detail_comment_send)
	private Button commentSend;

	/**
	 * Rebuilt on each refresh; if it is still null when the user posts a comment, it is created
	 * then.
	 */
	private CommentAdapter mAdapter;
	private List<Comment> mData;
	private Mood listMood;

	/**
	 * Number of comments requested per page; together with pageIndex it forms the last two URL
	 * segments.
	 */
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * Rows loaded so far versus the server's total from "allRecord"; equal values mean the last
	 * page has been reached. Example: 45 in total with pages of 20 gives 20, 40, then 45, and the
	 * footer is removed at 45.
	 */
	private int nowRecords = 0;
	private int allRecords = 0;
	private TextView commentNumText;
	private int commentNum;

	/**
	 * 0 while a refresh is in flight and 1 while loading more; the response handlers use it to
	 * choose between stopRefresh and stopLoadMore, and between replacing and appending rows.
	 */
	private int listStatus = 0;
	/**
	 * Tracks whether the XListView footer is attached, so removeFooter and addFooter are each
	 * called only when the state changes.
	 */
	private boolean footShow = true;

	private FlippingLoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		topLeftImg.setImageResource(R.drawable.ic_back);
		topLeftText.setText(R.string.text_mood_detail);
		rightImg.setImageResource(R.drawable.write);
		// setupMainView and every request read listMood without a null check, so the extra must be
		// present.
		listMood = (Mood) getIntent().getSerializableExtra("mood");
		mLoadingDialog = new FlippingLoadingDialog(MoodDetailActivity.this, "");
		// Assigns the static field that informMood relies on.
		uConfig = new UserConfig(this);

		// Adds the header through addHeaderView before the first adapter is set on the list.
		setupMainView();

		mList.setPullLoadEnable(true);
		mList.setXListViewListener(this);

		// Loads the first page; pageIndex starts at 1 and listStatus at 0, so the result is
		// handled as a refresh.
		sendHttpRequest();
	}

	@OnClick(R.id.title_view_back)
	private void back(View view)
	{
		finish();
	}

	@OnItemClick(R.id.xListView)
	private void listItemClick(AdapterView<?> adapterView, android.view.View view, int position, long id)
	{

		// The item comes from the list's own adapter, whose positions include the header row. The
		// header was added with no data, so its item is null and tapping it does nothing.
		Comment item = (Comment) adapterView.getAdapter().getItem(position);
		if (item != null)
		{
			// Fills in a reply prefix with the commenter's name and moves the cursor to its end.
			commentEdit.setText("回复 @" + item.getUserName() + "：");
			commentEdit.setSelection(commentEdit.getText().length());
		}

	}

	private void setupMainView()
	{
		// Inflated without a parent, then attached as the list header at the end of this method.
		View v = LayoutInflater.from(this).inflate(R.layout.layout_mood_detail_top_view, null);
		TextView username = (TextView) v.findViewById(R.id.item_username);
		TextView date = (TextView) v.findViewById(R.id.item_date);
		TextView age = (TextView) v.findViewById(R.id.item_age);
		TextView mood = (TextView) v.findViewById(R.id.item_mood);
		TextView xq = (TextView) v.findViewById(R.id.item_xq_label);
		TextView xs = (TextView) v.findViewById(R.id.item_xs_label);
		ImageView header = (ImageView) v.findViewById(R.id.item_header);
		ImageView sexImg = (ImageView) v.findViewById(R.id.item_sex);
		TextView jl = (TextView) v.findViewById(R.id.item_jl_label);
		TextView ck = (TextView) v.findViewById(R.id.item_ck_label);
		commentNumText = (TextView) v.findViewById(R.id.comment_text_num);
		LinearLayout jlView = (LinearLayout) v.findViewById(R.id.jl_view);

		LinearLayout hugView = (LinearLayout) v.findViewById(R.id.item_hug_view);
		LinearLayout careView = (LinearLayout) v.findViewById(R.id.item_care_view);
		final TextView hugNum = (TextView) v.findViewById(R.id.item_hug_num);
		final TextView careNum = (TextView) v.findViewById(R.id.item_care_num);
		final TextView hugText = (TextView) v.findViewById(R.id.item_hug_text);
		final TextView careText = (TextView) v.findViewById(R.id.item_care_text);

		RelativeLayout shareView = (RelativeLayout) v.findViewById(R.id.top_view_share);
		RelativeLayout informView = (RelativeLayout) v.findViewById(R.id.top_view_inform);

		// The count views' tag holds 1 when the user has already hugged/cared, 0 otherwise
		hugView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (Integer.parseInt(
						hugNum.getTag().toString()) == 0)
				{
					// The count is shown as "(n)", so dropping the first and last characters
					// recovers n. For example, "(12)" parses to 12 and is redrawn as "(13)". The
					// label changes here without waiting for careMood.
					int num = Integer.parseInt(hugNum.getText().toString().substring(1,
							hugNum.getText().toString().length() - 1));
					hugNum.setText("(" + (num + 1) + ")");
					hugText.setText(R.string.toast_is_hug);
					PublicMoodFragment.careMood(listMood.getId() + "", "2");
					CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_is_hug);
					// The tag is a String after a click but an Integer after setup; both parse
					// through toString.
					hugNum.setTag("1");
				} else
				{
					int num = Integer.parseInt(hugNum.getText().toString().substring(1,
							hugNum.getText().toString().length() - 1));
					hugNum.setText("(" + (num - 1) + ")");
					hugText.setText(R.string.button_hug);
					PublicMoodFragment.careMood(listMood.getId() + "", "92");
					CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_cancel_hug);
					hugNum.setTag("0");
				}
				// Sent after both adding and removing, so receivers hear about every toggle.
				sendOperationIntent();
			}
		});
		careView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same toggle as the hug view, applied to the care count with its own operation
				// codes.
				if (Integer.parseInt(
						careNum.getTag().toString()) == 0)
				{
					int num = Integer.parseInt(careNum.getText().toString().substring(1,
							careNum.getText().toString().length() - 1));
					careNum.setText("(" + (num + 1) + ")");
					careText.setText(R.string.toast_is_care);
					PublicMoodFragment.careMood(listMood.getId() + "", "1");
					CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_is_care);
					careNum.setTag("1");
				} else
				{
					int num = Integer.parseInt(careNum.getText().toString().substring(1,
							careNum.getText().toString().length() - 1));
					careNum.setText("(" + (num - 1) + ")");
					careText.setText(R.string.button_care);
					PublicMoodFragment.careMood(listMood.getId() + "", "91");
					CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_cancel_care);
					careNum.setTag("0");
				}
				sendOperationIntent();
			}
		});
		shareView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Shares only the mood text plus a fixed suffix, through the system chooser so the
				// user picks the target app.
				intent.putExtra(Intent.EXTRA_TEXT, listMood.getMood() + "【来自共晴】");
				intent = Intent.createChooser(intent,
						MoodDetailActivity.this.getResources().getString(R.string.button_share));
				startActivity(intent);
			}
		});
		informView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_is_inform);
				// The toast appears before the request is sent and regardless of its outcome,
				// since informMood only logs the response.
				informMood(listMood.getId() + "");
			}
		});

		// Numbers become text by string concatenation; for example, a distance of 3 shows as
		// "3km".
		jl.setText(listMood.getDistance() + "km");
		ck.setText(listMood.getLook() + "");
		username.setText(listMood.getUserName());
		date.setText(listMood.getPushDate());
		age.setText(listMood.getAge() + "岁");

		mood.setText(listMood.getMood());
		xq.setText(listMood.getMoodLabel());
		xs.setText(listMood.getWorryLabel());
		// Kept in a field so that posting a comment can raise the shown count without reloading.
		commentNum = listMood.getComment();
		commentNumText.setText(getString(R.string.button_comment) + "(" + commentNum + ")");

		header.setImageResource(CommonUtil.getHeadImg(listMood.getHeadImg()));
		sexImg.setImageResource(CommonUtil.getSexImg(listMood.getSex()));
		hugNum.setText("(" + listMood.getHug() + ")");
		careNum.setText("(" + listMood.getEnjoy() + ")");

		// The initial tags record whether the current user has already hugged or cared, so the
		// first click either adds or removes.
		if (listMood.getHasHug())
		{
			hugNum.setTag(1);
			hugText.setText(R.string.toast_is_hug);
		} else
		{
			hugNum.setTag(0);
			hugText.setText(R.string.button_hug);
		}
		if (listMood.getHasAttention())
		{
			careNum.setTag(1);
			careText.setText(R.string.toast_is_care);
		} else
		{
			careNum.setTag(0);
			careText.setText(R.string.button_care);
		}

		// The label text is captured now in a final local, so each click searches for the label as
		// shown at setup.
		final String xqString = xq.getText().toString();
		xq.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View clickedView)
			{
				Intent intent = new Intent();
				intent.setClass(MoodDetailActivity.this, PublicMoodActivity.class);
				// Opens the public mood list in search mode with this label as keywords; the worry
				// label below does the same with SEARCH_TYPE_MIND.
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MOOD).putExtra("title",
						getString(R.string.search) + getString(R.string.publish_lable_mood))
						.putExtra("keywords", xqString);
				startActivity(intent);

			}
		});
		final String xsString = xs.getText().toString();
		xs.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View clickedView)
			{

				Intent intent = new Intent();
				intent.setClass(MoodDetailActivity.this, PublicMoodActivity.class);
				intent.putExtra("type", DataDefine.SEARCH_TYPE_MIND).putExtra("title",
						getString(R.string.search) + getString(R.string.publish_lable_worry))
						.putExtra("keywords", xsString);
				startActivity(intent);

			}
		});

		// The header is position 0 of the list, so comment rows start at position 1.
		mList.addHeaderView(v);
	}

	@OnClick(R.id.title_right_img)
	private void publish(View view)
	{
		startActivity(
				new Intent(this, PublishActivity.class).putExtra(INTENT_PAR_NAME, INTENT_PAR_MY_MOOD));
	}

	@Override
	public void onRefresh()
	{
		// A refresh always restarts at page 1 and is handled as a replace.
		pageIndex = 1;
		listStatus = 0;
		sendHttpRequest();
	}

	@Override
	public void onLoadMore()
	{
		// The page is advanced before the end check. When everything is already loaded, no request
		// is made and the footer is removed so that further pulls stop.
		pageIndex++;
		listStatus = 1;
		if (allRecords == nowRecords)
		{
			mList.removeFooter();
			footShow = false;
			mList.stopLoadMore();
			CustomToast.showCustomToast(this, R.string.toast_no_more_comment);
		} else
		{
			sendHttpRequest();
		}
	}

	private void sendHttpRequest()
	{
		// Example: mood id 7 at pageIndex 2 gives DETAIL_MOOD_HTTP + "/7/20/2".
		final String url = URLs.DETAIL_MOOD_HTTP + "/" + listMood.getId()
				+ "/" + pageSize + "/" + pageIndex;
		HttpUtils httpUtils = new HttpUtils();
		// Limits how long this client may reuse a cached response for the same URL.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				LogUtils.e(url);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				LogUtils.e(responseInfo.result);
				// An empty body only hides the spinner. The refreshing or loading state stays,
				// because stopRefresh and stopLoadMore are reached only through analysisData.
				progressBar.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(responseInfo.result))
				{
					analysisData(responseInfo.result);
				}
			}

			@Override
			public void onFailure(HttpException e, String s)
			{
				progressBar.setVisibility(View.GONE);
				if (listStatus == 0)
				{
					mList.stopRefresh();
				} else
				{
					// Rolls back the page advanced by onLoadMore, so the next pull asks for the
					// same page again.
					pageIndex -= 1;
					mList.stopLoadMore();
				}
				CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_load_data_error);
			}
		});
	}

	private void analysisData(String result)
	{
		try
		{
			JSONObject object = new JSONObject(result);
			// When successFlag is false nothing is updated, including the refresh or load-more
			// indicator.
			boolean code = object.getBoolean("successFlag");
			if (code)
			{
				JSONArray array = object.getJSONArray("data");
				// Holds only this response's rows; on refresh it becomes the whole adapter data,
				// and on load more it is appended.
				mData = new ArrayList<Comment>();
				if (array.length() > 0)
				{
					// The total is read only when the page has rows, so an empty page leaves
					// allRecords unchanged.
					allRecords = object.getInt("allRecord");

					for (int i = 0; i < array.length(); i++)
					{
						JSONObject item = array.getJSONObject(i);
						Comment mood = new Comment();
						mood.setUserName(item.getString("showName"));
						mood.setPushDate(item.getString("createTime"));
						mood.setInfo(item.getString("commentV"));
						mood.setHeadImg(item.getString("headPic"));
						mData.add(mood);
					}
					if (listStatus == 0)
					{
						nowRecords = array.length();
						// The old adapter is cleared before it is replaced by one built on the new
						// rows.
						if (mAdapter != null)
						{
							mAdapter.clear();
							mAdapter = null;
						}
						mAdapter = new CommentAdapter(this, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else
					{
						nowRecords = nowRecords + array.length();
						mAdapter.add(mData);
						mList.stopLoadMore();
					}

					// Keeps the footer only while rows remain on the server. For example, 40
					// loaded of 45 keeps it, and 45 of 45 removes it.
					if (allRecords == nowRecords)
					{
						if (footShow)
						{
							mList.removeFooter();
							footShow = false;
						}
					} else
					{
						if (!footShow)
						{
							mList.addFooter();
							footShow = true;
						}
					}
				} else
				{
					// An empty page on refresh still installs an empty adapter, so earlier rows
					// disappear. In either case paging ends and the footer is removed.
					if (listStatus == 0)
					{
						mAdapter = new CommentAdapter(this, mData);
						mList.setAdapter(mAdapter);
						mList.stopRefresh();
					} else
					{
						mList.stopLoadMore();
					}
					mList.removeFooter();
					footShow = false;
				}
			}
		} catch (JSONException e)
		{
			// Malformed JSON is only printed, and the indicators stay as they were.
			e.printStackTrace();
		}
	}

	@OnClick(R.id.mood_detail_comment_send)
	private void publishComment(View view)
	{
		String cInfo = commentEdit.getEditableText().toString();
		// Only an empty string is rejected; text made only of spaces is still sent.
		if (TextUtils.isEmpty(cInfo))
		{
			CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_comment_is_null);
		} else
		{
			httpPostRequest(cInfo);
		}
	}
	
	private void httpPostRequest(final String commentV)
	{
		JSONObject json = new JSONObject();
		try
		{
			// The three fields are packed into one JSON string and sent as the single form field
			// "postdata".
			json.put("noteId", listMood.getId());
			json.put("appUserId", uConfig.getUserId());
			json.put("commentV", commentV);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("postdata", json.toString());

		HttpUtils httpUtils = new HttpUtils();
		String url = URLs.PUBLISH_COMMENT_HTTP;

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				// The dialog covers the screen while the post is in flight and is dismissed on
				// both success and failure.
				mLoadingDialog.setText(MoodDetailActivity.this.getString(R.string.toast_please_wait));
				mLoadingDialog.show();
			}

			@Override
			public void onFailure(HttpException e, String s)
			{
				mLoadingDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				mLoadingDialog.dismiss();
				if (!TextUtils.isEmpty(responseInfo.result))
				{
					try
					{
						JSONObject object = new JSONObject(responseInfo.result);
						boolean result = object.getBoolean("successFlag");
						if (result)
						{
							// On success the new comment is shown locally without reloading the
							// list, and the count rises by one.
							sendOperationIntent();
							addListData(commentV);
							CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_publish_comment_success);
						} else
						{
							// When successFlag is false, the server's own message is shown as it
							// is.
							CustomToast.showCustomToastText(MoodDetailActivity.this, object.getString("msg"));
						}

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				} else
				{
					CustomToast.showCustomToast(MoodDetailActivity.this, R.string.toast_publish_comment_error);
				}
			}

			// Builds the row from the stored user profile and the current time.
			private void addListData(String commentV)
			{
				commentEdit.setText("");
				// Empties the box so the next comment starts fresh.
				commentEdit.clearFocus();
				Comment record = new Comment();
				record.setUserName(uConfig.getUserName());
				record.setPushDate(TimeUtils.format(new Date()));
				record.setInfo(commentV);
				record.setHeadImg(uConfig.getUserHead());
				if (mAdapter == null)
				{
					// 评论列表还没加载成功时，新评论放进一个新列表
					mAdapter = new CommentAdapter(MoodDetailActivity.this, new ArrayList<Comment>());
					mList.setAdapter(mAdapter);
				}
				// Appended after the rows already loaded.
				mAdapter.add(record);
				commentNum++;
				commentNumText.setText(getString(R.string.button_comment) + "(" + commentNum + ")");
			}
		});
	}

	/**
	 * Reports a mood by its id. Because the method is static, it reads the user id from the shared
	 * uConfig. The result is only logged, so callers get no feedback.
	 */
	public static void informMood(final String id)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("noteId", id);
			json.put("appUserId", uConfig.getUserId());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("postdata", json.toString());

		HttpUtils httpUtils = new HttpUtils();
		String url = URLs.INFORM_MOOD_HTTP;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
		{
			@Override
			public void onFailure(HttpException e, String s)
			{
				LogUtils.e(s);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				if (!TextUtils.isEmpty(responseInfo.result))
				{
					LogUtils.d(responseInfo.result);
				}
			}
		});
	}

	/**
	 * Sends a broadcast with no payload that tells any receivers registered for ACTION_SEND that
	 * this mood changed.
	 */
	private void sendOperationIntent()
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_SEND);
		sendBroadcast(intent);
		LogUtils.e("发送操作广播");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Page start and end, and resume and pause, are paired across onResume and onPause so that
		// the analytics session and page time are recorded for this screen.
		MobclickAgent.onPageStart("MoodDetailActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MoodDetailActivity");
		MobclickAgent.onPause(this);
	}
}
