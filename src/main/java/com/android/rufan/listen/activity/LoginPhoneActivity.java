/*
 * Checks that both fields are filled and posts them to the LOGIN endpoint. On a "0000" code it
 * saves the phone and the returned uniqueKey through DatasUtil, opens MainActivity and finishes,
 * so Back does not lead back here. Any other code shows the server's msg in a toast, and a network
 * failure shows a connection-failure toast. The register and find-password buttons only start
 * their screens and leave this one on the stack.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Log-in with a phone number and password; on success the session is kept in ListenUser and
 * the home screen opens. It also leads to registration and to password recovery.
 */
@ContentView(R.layout.activity_login_phone)
public class LoginPhoneActivity extends BaseActivity {

    /**
     * Filled by injection in super.onCreate, like the password field below.
     */
    @ViewInject(R.id.login_phone_edit)
    private EditText login_phone_edit;
    @ViewInject(R.id.login_pwd_edit)
    private EditText login_pwd_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
    }

    /**
     * With only an id given, xUtils binds the method as that view's click listener.
     */
    @Event(R.id.login_register_bt)
    private void registerClick(View view) {
        startActivity(new Intent(this, SetPwdActivity.class));
    }

    @Event(R.id.login_find_pwd_bt)
    private void findPwdClick(View view) {
        startActivity(new Intent(this, FindPwdActivity.class));
    }

    @Event(R.id.login_bt)
    private void loginClick(View view) {
        // Final so the callback can use it. The phone is trimmed but the password is not, so
        // spaces in a password are sent as typed.
        final String phone = login_phone_edit.getText().toString().trim();
        String password = login_pwd_edit.getText().toString();
        // If either field is empty, a toast is shown and no request goes out.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            LogUtils.showCenterToast(this, "请输入手机号和密码");
            return;
        }
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, ServicePort.LOGIN);
        params.addParameter("identifier", phone);
        params.addParameter("password", password);
        params.addParameter("loginType", 2);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("----->登录返回数据----->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when "code", "msg" or "uniqueKey" is missing;
                    // the catch only prints the trace, so the screen does not change.
                    if (jsonObject.getString("code").equals("0000")) {
                        DatasUtil.saveLogin(LoginPhoneActivity.this, phone, jsonObject.getString("uniqueKey"));
                        startActivity(new Intent(LoginPhoneActivity.this, MainActivity.class));
                        // Finishing keeps the log-in screen off the back stack once MainActivity
                        // is shown.
                        finish();
                    } else {
                        LogUtils.showCenterToast(LoginPhoneActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Logged and toasted; the fields keep their text, so the user can tap again.
                LogUtils.showLogE("--------onError--------" + ex.getMessage());
                LogUtils.showCenterToast(LoginPhoneActivity.this, "网络连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
