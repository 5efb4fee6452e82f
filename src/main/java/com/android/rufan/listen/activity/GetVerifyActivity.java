/*
 * Checks a verification code for a phone number: it shows the number passed in under the
 * "tmp_phone" extra, takes the code typed by the user and posts both to
 * ServicePort.SECURITYCODE_VALIDATE through XUtilHttp. When the JSON reply's code equals "0000",
 * onSuccess sends message 1 to the handle Handler, which opens SetPwdActivity with the same number
 * and closes this screen. Any other code is shown in a toast. The phone field is set once in
 * onCreate and is read by both the request and the handler.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_get_verify)
public class GetVerifyActivity extends BaseActivity {
    @ViewInject(R.id.get_verify_edit)
    private EditText get_verify_edit;
    @ViewInject(R.id.get_verify_phone_text)
    private TextView get_verify_phone_text;

    /**
     * Starts empty and is replaced in onCreate by the "tmp_phone" extra, which is null if the
     * caller did not set one; the request and the forwarded intent both use this value.
     */
    private String phone="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(GetVerifyActivity.this, ContextCompat.getColor(GetVerifyActivity.this, R.color.color_340851));

        phone=getIntent().getStringExtra("tmp_phone");
        get_verify_phone_text.setText(phone);
    }

    @Event(type = View.OnClickListener.class, value = {R.id.title_back_icon})
    private void backClick(View view) {
        finish();
    }

    /**
     * Runs on the looper of the thread that built the activity, the main thread. Only what == 1 is
     * handled: it passes phone on to SetPwdActivity and finishes, so going back from there does
     * not return here.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent(GetVerifyActivity.this, SetPwdActivity.class);
                intent.putExtra("tmp_phone", phone);
                startActivity(intent);
                finish();
            }
        }
    };

    @Event(R.id.get_verify_next_btn)
    private void nextClick(View view) {
        if (TextUtils.isEmpty(get_verify_edit.getText().toString())) {
            LogUtils.showCenterToast(GetVerifyActivity.this, "请输入验证码");
        }
        // validate() reads the field again itself and sends the request only when the text is
        // non-empty.
        validate();
    }

    /**
     * 验证
     */
    private void validate() {
        String verifyStr = get_verify_edit.getText().toString();
        if (TextUtils.isEmpty(verifyStr)) {
            LogUtils.showCenterToast(GetVerifyActivity.this, "请输入验证码");
        } else {
            String url = ServicePort.SECURITYCODE_VALIDATE;
            LogUtils.showLogD("SECURITYCODE_VALIDATE  url === " + url);
            XUtilHttp api = new XUtilHttp();
            // getParam builds the request for this url with this activity as context; the two form
            // fields below carry the number shown on screen and the typed code.
            RequestParams params = api.getParam(GetVerifyActivity.this, url);
            params.addParameter("phoneNumber", phone);
            params.addParameter("securityCode", verifyStr);
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->找回密码返回数据----->" + responce);

                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            // Success depends only on the code field matching the text "0000". A
                            // missing code key throws JSONException, which is printed and leaves
                            // the screen unchanged.
                            if (jsonObject.getString("code").equals("0000")) {
                                handle.sendEmptyMessage(1);
                            } else {
                                // getInt parses the code as a number before msg is appended, so
                                // code "1002" and msg "x" give the toast "1002x". A code that is
                                // not numeric throws, the catch below swallows it, and no toast
                                // appears.
                                LogUtils.showCenterToast(GetVerifyActivity.this, jsonObject.getInt("code") + jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // Network and server errors are only logged; the user sees nothing and can tap
                    // next again.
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
}
