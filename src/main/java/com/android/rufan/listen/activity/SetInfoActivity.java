/*
 * Final step of a registration that began in earlier screens. onCreate reads the password,
 * nickname and sex passed as extras, with sex set to 1 when its extra is absent. The code button
 * posts the phone to GET_VERIFY and toasts either a sent notice or the server's code and message.
 * The OK button posts phone, code and the carried-over values to REGISTER; on "0000" it saves the
 * phone and uniqueKey through DatasUtil, opens MainActivity and finishes. Network errors are only
 * logged.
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
 * 注册最后一步：手机号和验证码。The password, nickname and sex come from the two steps before;
 * on success the new user is logged in and the home screen opens.
 */
@ContentView(R.layout.activity_set_info)
public class SetInfoActivity extends BaseActivity {

    /**
     * Filled by injection in super.onCreate, like the code field below.
     */
    @ViewInject(R.id.set_info_phone_edit)
    private EditText set_info_phone_edit;
    @ViewInject(R.id.set_info_verify_edit)
    private EditText set_info_verify_edit;

    /**
     * Set once in onCreate from the intent and sent unchanged with the register request.
     */
    private String password;
    private String nickname;
    private int sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        password = getIntent().getStringExtra("edit_password");
        nickname = getIntent().getStringExtra("edit_nickname");
        // 1 is used when the previous screen passed no "edit_sex" extra.
        sex = getIntent().getIntExtra("edit_sex", 1);
    }

    @Event(R.id.set_info_back_bt)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.set_info_get_verify_bt)
    private void getVerifyClick(View view) {
        // Not trimmed, unlike on the log-in screen, so a phone made only of spaces passes the
        // empty check.
        String phoneNumber = set_info_phone_edit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            LogUtils.showCenterToast(this, "请输入手机号");
            return;
        }
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, ServicePort.GET_VERIFY);
        params.addParameter("phoneNumber", phoneNumber);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("----->获取验证码返回数据----->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0000")) {
                        LogUtils.showCenterToast(SetInfoActivity.this, "短信已发送");
                    } else {
                        // getInt parses a numeric code string, so a code such as "0012" is shown
                        // as 12 in front of the message.
                        LogUtils.showCenterToast(SetInfoActivity.this, jsonObject.getInt("code") + jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only logged; the user gets no toast when the code request fails.
                LogUtils.showLogE("--------onError--------" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Event(R.id.set_info_ok_bt)
    private void okClick(View view) {
        // Final so the callback can save it after a successful registration.
        final String phone = set_info_phone_edit.getText().toString();
        String securityCode = set_info_verify_edit.getText().toString();
        // If either field is empty, a toast is shown and no request goes out.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(securityCode)) {
            LogUtils.showCenterToast(this, "请输入手机号和验证码");
            return;
        }
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, ServicePort.REGISTER);
        params.addParameter("identifier", phone);
        params.addParameter("securityCode", securityCode);
        // Password, nickname and sex come from the intent, not from this screen.
        params.addParameter("password", password);
        params.addParameter("loginType", 2);
        params.addParameter("nickname", nickname);
        params.addParameter("sex", sex);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("----->注册返回数据----->" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("0000")) {
                        // getString throws JSONException when "uniqueKey" is missing; the catch
                        // below only prints it, and no login is saved.
                        DatasUtil.saveLogin(SetInfoActivity.this, phone, jsonObject.getString("uniqueKey"));
                        startActivity(new Intent(SetInfoActivity.this, MainActivity.class));
                        // Finishing removes this screen from the back stack once MainActivity is
                        // shown.
                        finish();
                    } else {
                        // The same code-and-message toast as the code request uses.
                        LogUtils.showCenterToast(SetInfoActivity.this, jsonObject.getInt("code") + jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.showLogE("--------onError--------" + ex.getMessage());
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
