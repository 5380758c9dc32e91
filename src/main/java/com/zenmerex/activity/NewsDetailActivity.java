/*
 * Loads one news item by the id in the starting intent, shows its title, date and text, and lets
 * the user follow or unfollow it. onCreate stores the config and the news id in static fields and
 * sends the detail request. The response sets isAtt and the button label. The follow button flips
 * isAtt and calls the static attention(int), which reads those static fields.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.view.CustomToast;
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
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_server_news)
public class NewsDetailActivity extends Activity {
    @ViewInject(R.id.title_view_text)
    private TextView topLeftText;

    @ViewInject(R.id.title_view_back)
    private ImageView topLeftImg;

    @ViewInject(R.id.loading)
    private ProgressBar progressBar;

    @ViewInject(R.id.news_detail_title)
    private TextView title;

    @ViewInject(R.id.news_detail_date)
    private TextView date;

    @ViewInject(R.id.news_detail_info)
    private TextView info;

    @ViewInject(R.id.item_attention)
    private Button care;

    /**
     * Static so that attention(int) can reach it without an instance; it holds whatever the most
     * recently created instance stored.
     */
    private static UserConfig uConfig;

    private boolean isAtt = false;

    private int type = 0;

    /**
     * Static for the same reason; it becomes -1 when the intent carries no id.
     */
    private static int newsId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        topLeftImg.setImageResource(R.drawable.ic_back);
        topLeftText.setText(R.string.text_news_detail);

        uConfig = new UserConfig(this);
        type = getIntent().getIntExtra("type", 0);
        // Any nonzero type extra hides the follow button, so only type 0 or a missing extra shows
        // it.
        if (type != 0) {
            care.setVisibility(View.GONE);
        }
        newsId = getIntent().getIntExtra("id", -1);
        sendHttpRequest();
    }

    @OnClick(R.id.title_view_back)
    private void back(View view) {
        finish();
    }

    private void sendHttpRequest() {
        HttpUtils http = new HttpUtils().configCurrentHttpCacheExpiry(500);
        // The URL is the base, then the user id, then the intent's id extra, read again here with
        // default 0 rather than taken from newsId.
        http.send(HttpRequest.HttpMethod.GET, URLs.NEWS_DETAIL_HTTP + "/"
                + uConfig.getUserId() + "/" + getIntent().getIntExtra("id", 0),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e(responseInfo.result);
                        progressBar.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(responseInfo.result)) {
                            try {
                                JSONObject object = new JSONObject(responseInfo.result);
                                title.setText(object.getString("title"));
                                date.setText(object.getString("createTime"));
                                info.setText(object.getString("content"));
                                // hasAttention true switches the button to the unfollow label;
                                // when false, the layout's own label stays. A parse error leaves
                                // the later fields unset.
                                isAtt = object.getBoolean("hasAttention");
                                if (isAtt) {
                                    care.setText(R.string.button_unfollow);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progressBar.setVisibility(View.GONE);
                        CustomToast.showCustomToast(NewsDetailActivity.this, R.string.toast_load_data_error);
                    }
                });
    }

    /**
     * The label and isAtt flip at once without waiting for the server, whose reply is only logged.
     * bindType 0 cancels following and 2 follows.
     */
    @OnClick(R.id.item_attention)
    private void attention(View view) {
        if (isAtt) {
            CustomToast.showCustomToast(NewsDetailActivity.this, R.string.toast_cancel_care);
            attention(0);
            care.setText(R.string.button_care);
            isAtt = false;
        } else {
            CustomToast.showCustomToast(NewsDetailActivity.this, R.string.toast_is_care);
            attention(2);
            care.setText(R.string.button_unfollow);
            isAtt = true;
        }
    }

    /**
     * Requires that an instance has already run onCreate, because newsId and uConfig are set
     * there; before that uConfig is null.
     */
    public static void attention(int type) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("contentId", newsId);
            postData.put("appUserId", uConfig.getUserId());
            postData.put("bindType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("postdata", postData.toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URLs.NEWS_ATTENTION_HTTP, params,
                new RequestCallBack<String>() {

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

    @Override
    public void onResume() {
        super.onResume();
        // Both a named page and the activity session are reported, and the page name must match
        // the one in onPause.
        MobclickAgent.onPageStart("NewsDetailActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsDetailActivity");
        MobclickAgent.onPause(this);
    }
}
