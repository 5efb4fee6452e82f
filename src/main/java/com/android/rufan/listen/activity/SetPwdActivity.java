/*
 * Handles the password step for two flows, chosen by whether a "tmp_phone" extra arrives. Without
 * it the user is signing up, and once the two entries match the password goes on to
 * SetNameActivity as "edit_password". With it the user is resetting a forgotten password: setPwd
 * posts the phone and the new password to the server. On a "0000" reply it stores the login in the
 * "ListenUser" preferences and signals the handler, which opens MainActivity and closes this
 * screen. The isFindPwd flag, set once in onCreate, is what nextClick uses to pick the branch.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

@ContentView(R.layout.activity_set_pwd)
public class SetPwdActivity extends BaseActivity {

    @ViewInject(R.id.set_pwd_one_edit)
    private EditText set_pwd_one_edit;
    @ViewInject(R.id.set_pwd_two_edit)
    private EditText set_pwd_two_edit;
    @ViewInject(R.id.set_pwd_next_bt)
    private TextView set_pwd_next_bt;

    //是否是在忘记密码界面跳转过来
    private boolean isFindPwd = false;
    /**
     * Identifier of the account being reset; null or empty in the sign-up flow.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_340851));
        phone = getIntent().getStringExtra("tmp_phone");
        // A missing or empty phone means sign-up, so the button reads Next; a phone means reset,
        // so it reads Done because no further step follows.
        if (!TextUtils.isEmpty(phone)){
            set_pwd_next_bt.setText("完成");
            isFindPwd = true;
        }else {
            set_pwd_next_bt.setText("下一步");
            isFindPwd = false;
        }
    }

    @Event(value = R.id.set_pwd_back_bt,type = View.OnClickListener.class)
    private void backClick(View view){
        finish();
    }

    @Event(R.id.set_pwd_next_bt)
    private void nextClick(View view){
        String editOneStr = set_pwd_one_edit.getText().toString();
        String editTwoStr = set_pwd_two_edit.getText().toString();
        // Checks run in order: both fields filled, then equal, then the flow branch. For example
        // "abc" and "abd" are both non-empty but unequal, so the mismatch toast shows and nothing
        // is sent.
        if (TextUtils.isEmpty(editOneStr) || TextUtils.isEmpty(editTwoStr)){
            LogUtils.showCenterToast(this,"请输入完整密码");
        }else {
            if (editOneStr.equals(editTwoStr)){
                if (isFindPwd){
                    setPwd();
                }else {
                    Intent intent = new Intent(this,SetNameActivity.class);
                    intent.putExtra("edit_password",set_pwd_one_edit.getText().toString());
                    startActivity(intent);
                }
            }else {
                LogUtils.showCenterToast(this,"两次密码输入不一致");
            }
        }
    }

    /**
     * Navigation after a successful reset runs here, on the main thread, since the Handler is
     * created with the activity and bound to that thread's looper.
     */
    private Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                Intent intent = new Intent(SetPwdActivity.this,MainActivity.class);
                startActivity(intent);
                // Finishing removes the reset screen so that Back from MainActivity does not
                // return to it.
                finish();
            }
        }
    };


    /**
     * 找回密码
     */
    private void setPwd(){
        // Sends loginType 2 with the phone as identifier; the reply code alone decides the
        // outcome.
        String url = ServicePort.UPDATE_PASSWORD_FORGET;
        LogUtils.showLogD("UPDATE_PASSWORD_FORGET  url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this,url);
        params.addParameter("identifier",phone);
        params.addParameter("password",set_pwd_one_edit.getText().toString());
        params.addParameter("loginType",2);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->找回密码返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)){
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Only "0000" counts as success; any other code shows the code and the
                        // server's msg in a toast. A reply that is not JSON, or lacks a key,
                        // raises JSONException, which is only printed.
                        if (jsonObject.getString("code").equals("0000")){
                            handle.sendEmptyMessage(1);
                            String uniqueKey = jsonObject.getString("uniqueKey");
                            // Saving uniqueKey, account and LoginState marks the user as logged in
                            // for the rest of the app; commit writes the values synchronously.
                            SharedPreferences pre = SetPwdActivity.this.getSharedPreferences("ListenUser",MODE_PRIVATE);
                            SharedPreferences.Editor editor = pre.edit();
                            editor.putString("uniqueKey",uniqueKey);
                            editor.putString("account",phone);
                            editor.putBoolean("LoginState",true);
                            editor.commit();
                        }else {
                            LogUtils.showCenterToast(SetPwdActivity.this,jsonObject.getInt("code") + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors are only logged; the user sees no message and stays on this
                // screen.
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
