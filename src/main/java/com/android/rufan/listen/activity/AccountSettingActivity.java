/*
 * Account settings screen that shows which sign-in methods the current user has bound and lets
 * them bind a phone number, QQ, WeChat or Weibo. On every resume it asks the server for the bound
 * names and posts message 1 to a handler that fills the four labels. A tap on a platform row
 * stores a numeric type in loginType and starts Umeng authorization. When that completes, the
 * returned name is shown and sent to the bind endpoint along with the same type. Binding a phone
 * and changing the password open separate screens.
 */
package com.android.rufan.listen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_account_setting)
public class AccountSettingActivity extends BaseActivity {

    @ViewInject(R.id.account_setting_text)
    private TextView account_setting_text;
    @ViewInject(R.id.account_setting_phone_text)
    private TextView account_setting_phone_text;
    @ViewInject(R.id.account_setting_qq_text)
    private TextView account_setting_qq_text;
    @ViewInject(R.id.account_setting_weibo_text)
    private TextView account_setting_weibo_text;
    @ViewInject(R.id.account_setting_weixin_text)
    private TextView account_setting_weixin_text;
    @ViewInject(R.id.account_setting_click1)
    private RelativeLayout account_setting_click1;

    // 3-qq登录，4-微信登录，5-微博登录
    private int loginType = 0;
    /**
     * First filled from the locally stored phone number in onResume, then replaced by the server's
     * first data entry. settingClick1 reads it to decide whether a phone is already bound.
     */
    private String phoneNum = "";
    /**
     * These three names are set only from the bind-state reply. Until it arrives they stay empty,
     * and the handler shows empty names as unbound.
     */
    private String QQName = "";
    private String weChatName = "";
    private String weiBoName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this,
                ContextCompat.getColor(this, R.color.color_340851));

        // The stored "account" value is both the account shown here and the userId sent with each
        // request from this screen.
        account_setting_text.setText(DatasUtil.getUserInfo(this, "account"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from BindPhoneActivity refreshes the labels from the
        // server. The request is asynchronous, so the local phone value set below is shown first.
        getLoginType();

        phoneNum = DatasUtil.getUserInfo(this, "phoneNumber");
        if (TextUtils.isEmpty(phoneNum)){
            account_setting_phone_text.setText("未绑定");
        }else {
            account_setting_phone_text.setText(phoneNum);
        }

    }

    @Event(type = View.OnClickListener.class,value = R.id.account_setting_back)
    private void backClick(View view){
        finish();
    }

    @Event(R.id.account_setting_click1)
    private void settingClick1(View view){
        // phoneNum may still hold the local value if the server reply has not arrived yet.
        if (TextUtils.isEmpty(phoneNum)){
            startActivity(new Intent(this,BindPhoneActivity.class));
        }else {
            LogUtils.showCenterToast(this,"手机号已绑定");
        }
    }

    @Event(R.id.account_setting_click2)
    private void settingClick2(View view){
        // loginType must be set before authorization starts. The callback in shareLoginUmeng reads
        // it to pick the label and identifier, and loginOther sends it to the server; WeChat uses
        // 4 and Weibo 5 in the same way.
        loginType = 3;
        shareLoginUmeng(this, SHARE_MEDIA.QQ);
    }

    @Event(R.id.account_setting_click3)
    private void settingClick3(View view){
        loginType = 4;
        shareLoginUmeng(this,SHARE_MEDIA.WEIXIN);
    }

    @Event(R.id.account_setting_click4)
    private void settingClick4(View view){
        loginType = 5;
        shareLoginUmeng(this,SHARE_MEDIA.SINA);
    }

    @Event(R.id.account_setting_change_pwd_click)
    private void changePwdClick(View view){
        startActivity(new Intent(this,ChangePwdActivity.class));
    }

    /**
     * Built with the default constructor while the activity is constructed on the main thread, so
     * handleMessage runs on the main looper. Message 1 copies the four fields into their labels
     * and shows the unbound text for any empty one.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1){
                if (TextUtils.isEmpty(phoneNum)){
                    account_setting_phone_text.setText("未绑定");
                }else {
                    account_setting_phone_text.setText(phoneNum);
                }

                if (TextUtils.isEmpty(QQName)){
                    account_setting_qq_text.setText("未绑定");
                }else {
                    account_setting_qq_text.setText(QQName);
                }
                if (TextUtils.isEmpty(weChatName)){
                    account_setting_weixin_text.setText("未绑定");
                }else {
                    account_setting_weixin_text.setText(weChatName);
                }
                if (TextUtils.isEmpty(weiBoName)){
                    account_setting_weibo_text.setText("未绑定");
                }else {
                    account_setting_weibo_text.setText(weiBoName);
                }
            }
        }
    };

    /**
     * 友盟第三方登陆
     * @param act Activity context
     * @param platform 平台名称
     */
    public void shareLoginUmeng(Activity act, SHARE_MEDIA platform) {
        // The listener reads loginType when onComplete fires, not when the call is made, so the
        // type in effect at completion decides which label and identifier are used.
        UMShareAPI.get(act).getPlatformInfo(act, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                LogUtils.showLogD( "onStart授权开始: ");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                String userOpenId = map.get("openid");
                String access_token = map.get("access_token");
                String userName = map.get("name");
                LogUtils.showLogD("userName = "+userName);
                // Weibo (type 5) binds with the access token as identifier, while QQ and WeChat
                // bind with the openid. While loginType is still 0, nothing is shown or sent.
                if (loginType == 3){
                    // The label shows the platform name as soon as authorization completes, before
                    // the bind request answers.
                    account_setting_qq_text.setText(userName);
                    loginOther(userOpenId,userName);
                }else if (loginType == 4){
                    account_setting_weixin_text.setText(userName);
                    loginOther(userOpenId,userName);
                }else if (loginType == 5){
                    account_setting_weibo_text.setText(userName);
                    loginOther(access_token,userName);
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                // Authorization failure and cancellation only log; no label changes and no request
                // is sent.
                LogUtils.showLogD("onError: 授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                LogUtils.showLogD( "onError: 授权取消");
                //已取消授权
            }
        });
    }

    /**
     * 获取登录方式，查询哪些绑定了
     */
    private void getLoginType() {
        String url = ServicePort.GET_LOGIN_TYPE;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId",DatasUtil.getUserInfo(this, "account"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取登录状态返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // The code is compared as a string, and only "0000" counts as success.
                        if (jsonObject.getString("code").equals("0000")) {

                            JSONArray data = jsonObject.getJSONArray("data");
                            // Entries are read by position: 0 phone, 1 QQ, 2 WeChat, 3 Weibo. A
                            // reply with fewer than four entries, or an entry without userName,
                            // throws JSONException, which is caught below. The handler message is
                            // then not sent, so the labels keep their previous text.
                            phoneNum = data.getJSONObject(0).getString("userName");
                            QQName = data.getJSONObject(1).getString("userName");
                            weChatName = data.getJSONObject(2).getString("userName");
                            weiBoName = data.getJSONObject(3).getString("userName");

                            // Posting to the handler applies all four values to the labels in one
                            // pass.
                            handler.sendEmptyMessage(1);
                        } else {
                            // getInt parses the code, so code "12" with msg "bad" shows "12bad". A
                            // non-numeric code throws JSONException, which is caught, and no toast
                            // appears.
                            LogUtils.showCenterToast(AccountSettingActivity.this, jsonObject.getInt("code") + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Network errors and cancellation are ignored here, leaving the labels as they were.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 绑定
     * @param openId
     * @param userName
     */
    private void loginOther(String openId,String userName) {
        String url = ServicePort.BIND_THIRD_PARTY;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId",DatasUtil.getUserInfo(this, "account"));
        params.addParameter("identifier", openId);
        // Sends the loginType that the authorization callback branched on.
        params.addParameter("loginType", loginType);
        params.addParameter("userName", userName);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->绑定返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // On success only a toast is shown. The labels are reloaded from the
                        // server only on the next onResume.
                        if (jsonObject.getString("code").equals("0000")) {
                            LogUtils.showCenterToast(AccountSettingActivity.this,"绑定成功");
                        }else {
                            LogUtils.showCenterToast(AccountSettingActivity.this, jsonObject.getInt("code") + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
