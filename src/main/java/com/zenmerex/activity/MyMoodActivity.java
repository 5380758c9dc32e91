/*
 * Shows the signed-in user's own mood posts as a paged list, opens one in a detail screen on tap,
 * and deletes one after a long press and a confirmation. onCreate binds the views and sends the
 * first page request. The refresh and load-more callbacks set pageIndex and listStatus, then
 * sendHttpRequest fetches a page and analysisData parses it. The counters nowRecords and
 * allRecords, the listStatus mode and the footShow flag are shared across these steps. Together
 * they decide whether the adapter is replaced or appended to, and whether the load-more footer
 * stays.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.adapter.MyMoodAdapter;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.data.Mood;
import com.zenmerex.view.CustomToast;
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
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.fragment_mood)
public class MyMoodActivity extends Activity implements XListView.IXListViewListener {
    // listView 适配器
    private MyMoodAdapter mAdapter;
    // 数据
    private List<Mood> mData;
    // listView 数据一页显示量
    private int pageSize = 20;
    // listView 数据页
    private int pageIndex = 1;
    // listView 当前显示的记录数
    private int nowRecords = 0;
    // 服务器总的记录数
    private int allRecords = 0;
    // listView刷新状态
    private int listStatus = 0;
    // 脚布是否显示
    private boolean footShow = true;

    @ViewInject(R.id.xListView)
    private XListView mList;

    @ViewInject(R.id.loading)
    private ProgressBar progressBar;

    @ViewInject(R.id.title_view_text)
    private TextView topLeftText;

    @ViewInject(R.id.title_view_back)
    private ImageView topLeftImg;

    private UserConfig uConfig;// 配置文件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewUtils.inject sets the @ContentView layout and binds the @ViewInject fields and click
        // handlers, so it must run before setupMainView touches any view.
        ViewUtils.inject(this);
        setupMainView();
    }

    /**
     * 初始化参数
     */
    private void setupMainView() {
        topLeftText.setText(R.string.about_text_mood);
        topLeftImg.setImageResource(R.drawable.ic_back);
        uConfig = new UserConfig(this);
        // Load-more starts enabled; analysisData later removes or re-adds the footer once it knows
        // whether every record is shown.
        mList.setPullLoadEnable(true);
        mList.setXListViewListener(this);
        // The first request runs with pageIndex 1 and listStatus 0, so its result is handled like
        // a refresh and creates the adapter.
        sendHttpRequest();
    }

    @OnClick(R.id.title_view_back)
    private void back(View view) {
        finish();
    }

    @OnItemLongClick(R.id.xListView)
    private boolean listItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The item is read from the adapter the view reports, and the same position goes to
        // mAdapter.del, so both must index the same rows.
        final Mood mood = (Mood) parent.getAdapter().getItem(position);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除该心情吗？").setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The row leaves the list before the server call, and deleteMood's failure
                        // callback only logs, so a failed delete is not put back on screen.
                        mAdapter.del(position);
                        deleteMood(mood.getId());
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
        // Returning true consumes the long press, so the plain item click does not also open the
        // detail screen.
        return true;
    }

    /**
     * Posts a delete for one note as a JSON string in the postdata form field, with bindType 3 and
     * the current user id; the reply is only logged.
     */
    private void deleteMood(int id) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("noteId", id);
            postData.put("appUserId", uConfig.getUserId());
            postData.put("bindType", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("postdata", postData.toString());
        LogUtils.d(postData.toString());
        HttpUtils http = new HttpUtils().configCurrentHttpCacheExpiry(500);
        http.send(HttpRequest.HttpMethod.POST, URLs.CARE_MOOD_HTTP, params,
                new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.d(URLs.CARE_MOOD_HTTP);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    LogUtils.d(responseInfo.result);
                }
            }
        });
    }

    /**
     * 点击显示列表项，查看详情
     * 
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @OnItemClick(R.id.xListView)
    private void listItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 获得点击的项的值
        Mood mood = (Mood) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, MoodDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mood", mood);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 and sets listStatus 0, which makes analysisData reset
        // nowRecords and replace the adapter instead of appending.
        pageIndex = 1;
        listStatus = 0;
        sendHttpRequest();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // listStatus 1 makes the next parse append rows. When nowRecords already equals
        // allRecords, no request is sent; instead the footer is dropped and a no-more toast is
        // shown. For example, with allRecord 45, pages of 20, 20 and 5 reach 45, so a further pull
        // stops here.
        pageIndex++;
        listStatus = 1;
        if (allRecords == nowRecords) {
            mList.removeFooter();
            footShow = false;
            mList.stopLoadMore();
            CustomToast.showCustomToast(this, R.string.toast_no_more_mood);
        } else {
            sendHttpRequest();
        }
    }

    /**
     * 网络请求数据
     */
    private void sendHttpRequest() {
        HttpUtils http = new HttpUtils().configCurrentHttpCacheExpiry(1000);
        // The page is chosen by path segments in this order: user id, pageSize, pageIndex,
        // longitude, latitude.
        http.send(HttpRequest.HttpMethod.GET, URLs.USERID_MOOD_HTTP + "/"
                + uConfig.getUserId() + "/" + pageSize + "/"
                + pageIndex + "/" + uConfig.getLongitude() + "/" + uConfig.getLatitude(),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progressBar.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            analysisData(responseInfo.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressBar.setVisibility(View.GONE);
                        // A failed refresh only stops the header. A failed load-more steps
                        // pageIndex back by one, so the next pull asks for the same page again.
                        if (listStatus == 0) {
                            mList.stopRefresh();
                        } else {
                            pageIndex -= 1;
                            mList.stopLoadMore();
                        }
                        CustomToast.showCustomToast(MyMoodActivity.this, R.string.toast_load_data_error);
                    }
                });
    }

    /**
     * Parses one page and changes nothing unless successFlag is true. Rows go into a fresh mData
     * first, so a missing required field throws JSONException inside the loop and drops the whole
     * page before any adapter change.
     */
    private void analysisData(String data) {
        try {
            JSONObject allObject = new JSONObject(data);
            if (allObject.getBoolean("successFlag")) {
                JSONArray array = allObject.getJSONArray("data");
                mData = new ArrayList<Mood>();
                if (array.length() > 0) {
                    // The total is read only when the page has rows; an empty page keeps the
                    // previous allRecords.
                    allRecords = allObject.getInt("allRecord");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        Mood mood = new Mood();
                        mood.setId(object.getInt("noteId"));
                        mood.setHeadImg(object.getString("headPic"));
                        mood.setUserName(object.getString("showName"));
                        mood.setPushDate(object.getString("createTime"));
                        // sex and age use optInt, so a missing value becomes 0 instead of aborting
                        // the page like the getString and getInt fields.
                        mood.setSex(object.optInt("sex"));
                        mood.setAge(object.optInt("age"));
                        mood.setMood(object.getString("content"));
                        mood.setMoodLabel(object.getString("mood"));
                        mood.setWorryLabel(object.getString("mind"));
                        // 距离最多保留 4 个字符
                        String km = object.getString("km");
                        // For example, "12.3456" becomes "12.3" and "0.8" stays "0.8"; Math.min
                        // keeps substring in range for short strings.
                        mood.setDistance(km.substring(0, Math.min(4, km.length())));
                        mood.setLook(object.getInt("viewSum"));

                        mData.add(mood);
                    }
                    if (listStatus == 0) {
                        nowRecords = array.length();
                        if (mAdapter != null) {
                            mAdapter.clear();
                            mAdapter = null;
                        }
                        mAdapter = new MyMoodAdapter(this, mData);
                        mList.setAdapter(mAdapter);
                        mList.stopRefresh();
                    } else {
                        // Appending relies on mAdapter having been set by an earlier first load or
                        // refresh.
                        nowRecords += array.length();
                        mAdapter.add(mData);
                        mList.stopLoadMore();
                    }
                    // footShow tracks whether the footer is attached, so removeFooter and
                    // addFooter run only on a change. With allRecord 45, the footer stays at 20
                    // and 40 rows and goes at 45; a refresh back to 20 rows re-adds it.
                    if (allRecords == nowRecords) {
                        if (footShow) {
                            mList.removeFooter();
                            footShow = false;
                        }
                    } else {
                        if (!footShow) {
                            mList.addFooter();
                            footShow = true;
                        }
                    }
                } else {
                    // On refresh, an empty page still installs an adapter over the empty list so
                    // old rows disappear. In either mode the footer is removed.
                    if (listStatus == 0) {
                        mAdapter = new MyMoodAdapter(this, mData);
                        mList.setAdapter(mAdapter);
                        mList.stopRefresh();
                    } else {
                        mList.stopLoadMore();
                    }
                    mList.removeFooter();
                    footShow = false;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one in onPageEnd so the analytics
        // agent pairs them.
        MobclickAgent.onPageStart("MoodFragement"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoodFragement");
    }
}
