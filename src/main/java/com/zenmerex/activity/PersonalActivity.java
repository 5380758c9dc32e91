/*
 * Shows the signed-in user's stored profile read-only; after the title-bar button is pressed, the
 * profile can be edited and the changes are posted. That button toggles isEdit. The first press
 * enables the fields and shows the password row. The second press disables them and sends name,
 * email, password hash, sex, age, head index, location and coordinates in one request. lastSex and
 * lastPassword hold the values to send, and only a successful reply writes the new values back
 * into UserConfig.
 */
package com.zenmerex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenmerex.conf.URLs;
import com.zenmerex.activity.dialog.HeadDialog;
import com.zenmerex.conf.UserConfig;
import com.zenmerex.util.CommonUtil;
import com.zenmerex.util.MD5;
import com.zenmerex.view.CustomToast;
import com.zenmerex.view.FlippingLoadingDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_personal)
public class PersonalActivity extends Activity {
    /**
     * Public and static so that code outside this activity can set the chosen head index; it is
     * sent as headPic when an edit is finished.
     */
    public static int headIndex = 0;// 默认头像下标

    @ViewInject(R.id.personal_head)
    private ImageView head;

    @ViewInject(R.id.personal_name)
    private EditText name;

    @ViewInject(R.id.personal_email)
    private EditText mail;

    @ViewInject(R.id.personal_age)
    private EditText age;

    @ViewInject(R.id.personal_password_view)
    private LinearLayout pdView;

    @ViewInject(R.id.personal_password)
    private EditText password;

    @ViewInject(R.id.personal_local)
    private EditText local;

    @ViewInject(R.id.title_view_text)
    private TextView title;

    @ViewInject(R.id.title_right_text)
    private TextView rightText;

    @ViewInject(R.id.title_view_back)
    private ImageView topLeftImg;

    @ViewInject(R.id.personal_sex)
    private RadioGroup sex;

    @ViewInject(R.id.personal_sex_boy)
    private RadioButton boy;

    @ViewInject(R.id.personal_sex_gril)
    private RadioButton gril;

    private String lastSex;

    private String lastPassword;

    private FlippingLoadingDialog mLoadingDialog;

    private boolean isEdit = false; // 默认为不可编辑

    private UserConfig uConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);

        setupMainView();
    }

    private void setupMainView() {
        title.setText(R.string.about_text_me);
        topLeftImg.setImageResource(R.drawable.ic_back);
        rightText.setText(R.string.button_update);
        name.setEnabled(false);
        age.setEnabled(false);
        mail.setEnabled(false);
        local.setEnabled(false);
        pdView.setVisibility(View.GONE);
        uConfig = new UserConfig(this);
        // Integer.parseInt throws NumberFormatException if the stored sex is not a number, and the
        // same holds for the head value two lines below.
        setSex(Integer.parseInt(uConfig.getUserSex()));
        head.setImageResource(CommonUtil.getHeadImg(uConfig.getUserHead()));
        headIndex = Integer.parseInt(uConfig.getUserHead());// 不换头像时保存原来的头像
        name.setText(uConfig.getUserName());
        age.setText(uConfig.getUserAge() + "");
        mail.setText(uConfig.getUserLoginName());
        local.setText(uConfig.getUserLocal());
        mLoadingDialog = new FlippingLoadingDialog(this, "");
        // setSex runs before the change listener is attached, so the initial check never writes
        // lastSex; it is set from the stored value here instead.
        lastSex = uConfig.getUserSex();
        // Starting from the stored value means finishing an edit with an empty password field
        // resends the same password unchanged.
        lastPassword = uConfig.getPassword();
        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) PersonalActivity.this.findViewById(radioButtonId);
                // lastSex becomes the tag text of the checked radio button, so those tags decide
                // the sex value that is posted and stored.
                lastSex = rb.getTag().toString();
            }
        });
    }

    @OnClick(R.id.title_view_back)
    private void back(View view) {
        finish();
    }

    /**
     * 1 checks the boy button and 2 the girl button; any other value, such as 0, also checks boy.
     */
    private void setSex(int sex) {
        if (sex == 1) {
            boy.setChecked(true);
        } else if (sex == 2) {
            gril.setChecked(true);
        } else {
            boy.setChecked(true);
        }
    }

    @OnClick(R.id.personal_head)
    private void changeHeadImg(View view) {
        // The head can be changed only while editing; HeadDialog is given the head view.
        if (!isEdit) {
            CustomToast.showCustomToast(this, R.string.toast_edit_head_error);
        } else {
            new HeadDialog(this, head);
        }
    }

    @OnClick(R.id.title_right_text)
    private void editInfo(View view) {
        if (!isEdit) {// 界面现在是不可编辑得
            pdView.setVisibility(View.VISIBLE);
            rightText.setText(R.string.button_done);
            isEdit = true;
            name.setEnabled(true);
            age.setEnabled(true);
            mail.setEnabled(true);
            local.setEnabled(true);
        } else {// 编辑完成
            pdView.setVisibility(View.GONE);
            rightText.setText(R.string.button_update);
            isEdit = false;
            name.setEnabled(false);
            age.setEnabled(false);
            mail.setEnabled(false);
            local.setEnabled(false);
            // A typed password is MD5-hashed and kept in lastPassword even if the request then
            // fails; an empty field keeps the previous hash.
            if (!TextUtils.isEmpty(password.getEditableText().toString())) {
                lastPassword = MD5.encodeByMD5(password.getEditableText().toString());
            }
            httpPostRequest(mail.getEditableText().toString(), name.getEditableText().toString(), lastPassword,
                    lastSex, age.getEditableText().toString(), String.valueOf(headIndex));
        }
    }

    /**
     * Posts every profile field as one JSON string in the postdata form field; addr is read
     * straight from the location field rather than passed in. The final parameters let onSuccess
     * save exactly the values that were sent.
     */
    private void httpPostRequest(final String loginName, final String name, final String password, final String sex,
            final String age, final String head) {

        JSONObject postData = new JSONObject();
        try {
            postData.put("sex", sex);
            postData.put("headPic", head);
            postData.put("age", age);
            postData.put("email", loginName);
            postData.put("showName", name);
            postData.put("password", password);
            postData.put("x", uConfig.getLongitude());
            postData.put("y", uConfig.getLatitude());
            postData.put("addr", local.getEditableText().toString());
            postData.put("appUserId", String.valueOf(uConfig.getUserId()));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("postdata", postData.toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, URLs.UPDATE_INFO_HTTP, params,
                new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // The dialog created in setupMainView stays up for the request and is dismissed on
                // failure and on any reply.
                mLoadingDialog.setText(getString(R.string.toast_please_wait));
                mLoadingDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                mLoadingDialog.dismiss();
                CustomToast.showCustomToast(PersonalActivity.this, R.string.toast_update_info_error);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                mLoadingDialog.dismiss();
                if (!TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // Only successFlag true writes to UserConfig; otherwise the server's msg
                        // text is shown and nothing stored changes. An empty body is reported as
                        // an update error.
                        if (object.getBoolean("successFlag")) {
                            CustomToast.showCustomToast(PersonalActivity.this, R.string.toast_update_info_success);
                            uConfig.setUserSex(sex);
                            uConfig.setUserName(name);
                            uConfig.setUserLoginName(loginName);
                            // For example, "30" is stored as 30, while an empty age leaves the
                            // stored age as it was.
                            if (!TextUtils.isEmpty(age)) {// 年龄清空时服务器保留原来的年龄
                                uConfig.setUserAge(Integer.parseInt(age));
                            }
                            uConfig.setUserHead(head);
                            uConfig.setPassword(password);
                            uConfig.setUserLocal(local.getEditableText().toString());
                        } else {
                            CustomToast.showCustomToastText(PersonalActivity.this, object.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomToast.showCustomToast(PersonalActivity.this, R.string.toast_update_info_error);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause so the analytics agent
        // pairs them.
        MobclickAgent.onPageStart("PersonalActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonalActivity");
        MobclickAgent.onPause(this);
    }
}
