/*
 * Binds a phone number to the signed-in account through two server calls: one asks for a
 * verification SMS, the other submits the number with the received code. Asking for a code also
 * starts a one-second Timer whose task posts message 1 to the handler, which counts down on the
 * button and re-enables it at zero. A successful bind saves the number in the ListenUser
 * preferences and posts message 2, which closes the activity. Views and click handlers are
 * attached through xUtils annotations instead of findViewById.
 */
package com.android.rufan.listen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    @ViewInject(R.id.bind_phone_num_edit)
    private EditText bind_phone_num_edit;

    @ViewInject(R.id.bind_phone_verify_edit)
    private EditText bind_phone_verify_edit;

    @ViewInject(R.id.bind_phone_get_verify_bt)
    private TextView bind_phone_get_verify_bt;

    /**
     * Running countdown timer, null when none is active; getVerifyClick only starts a new one
     * while it is null.
     */
    private Timer countdownTimer;

    /**
     * Seconds shown on the button, counting down from 60; set back to 60 when the countdown ends.
     */
    private int secondsLeft = 60;


    /**
     * Built with the activity on the main thread, so messages posted from the Timer's background
     * thread are handled on the main thread, where the button may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: the first tick arrives at once and turns 60 into 59, showing "59s" with the
            // button disabled; the sixtieth tick brings the count to 0, cancels the timer, resets
            // the count and re-enables the button.
            if (msg.what == 1) {
                secondsLeft--;
                if (secondsLeft == 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        secondsLeft = 60;
                    }

                    bind_phone_get_verify_bt.setText("获取验证码");
                    bind_phone_get_verify_bt.setEnabled(true);
                } else {
                    bind_phone_get_verify_bt.setText(secondsLeft + "s");
                    bind_phone_get_verify_bt.setEnabled(false);
                }
            } else if (msg.what == 2) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Event(value = R.id.bind_phone_back_bt, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.bind_phone_get_verify_bt)
    private void getVerifyClick(View view) {
        // getVerify repeats this empty check; here it also keeps the countdown from starting
        // without a number.
        String phoneNumber = bind_phone_num_edit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            LogUtils.showCenterToast(this, "请输入手机号");
        } else {
            getVerify();

            // The countdown starts as soon as the request is sent, whatever the server later
            // replies.
            if (countdownTimer == null) {
                countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(1);
                    }
                }, 0, 1000);
            }
        }
    }

    @Event(R.id.bind_phone_bt)
    private void bindClick(View view) {
        bindPhone();
    }

    /**
     * Number read by bindPhone, kept in a field so the success callback saves the same value that
     * was sent; getVerify uses its own local of the same name.
     */
    private String phoneNumber = "";

    private void getVerify() {
        String phoneNumber = bind_phone_num_edit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            LogUtils.showCenterToast(this, "请输入手机号");
        } else {
            String url = ServicePort.GET_VERIFY;
            XUtilHttp api = new XUtilHttp();
            RequestParams params = api.getParam(this, url);
            params.addParameter("phoneNumber", phoneNumber);
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->获取验证码返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            // "0000" is the success code; any other code is shown together with
                            // the server's msg. If code is missing or not a number, the
                            // JSONException is caught below and only printed, so no toast appears.
                            if (jsonObject.getString("code").equals("0000")) {
                                LogUtils.showCenterToast(BindPhoneActivity.this,"短信已发送");
                            } else {
                                LogUtils.showCenterToast(BindPhoneActivity.this,jsonObject.getInt("code") + jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LogUtils.showLogE("--------onError--------" + ex.getMessage());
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

    private void bindPhone() {
        phoneNumber = bind_phone_num_edit.getText().toString();
        String securityCode = bind_phone_verify_edit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(securityCode)) {
            LogUtils.showCenterToast(this, "请输入手机号和验证码");
        } else {
            String url = ServicePort.BIND_PHONE;
            LogUtils.showLogD("bind_phone url === " + url);
            XUtilHttp api = new XUtilHttp();
            RequestParams params = api.getParam(this, url);
            params.addParameter("phoneNumber", phoneNumber);
            params.addParameter("securityCode", securityCode);
            // userId is the value DatasUtil returns for the "account" key.
            params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->登录返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            if (jsonObject.getString("code").equals("0000")) {
                                // commit writes synchronously, so the number is already stored
                                // when message 2 closes the screen.
                                SharedPreferences sharedPreferences = getSharedPreferences("ListenUser", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("phoneNumber", phoneNumber);
                                editor.commit();
                                handler.sendEmptyMessage(2);
                            } else {
                                LogUtils.showCenterToast(BindPhoneActivity.this,jsonObject.getInt("code") + jsonObject.getString("msg"));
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
}
