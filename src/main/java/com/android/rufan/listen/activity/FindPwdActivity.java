/*
 * Starts password recovery from a phone number. The next button reads the number and posts it to
 * the forgot-password endpoint. On a "0000" reply, a main-thread Handler shows a toast and opens
 * GetVerifyActivity with the number as "tmp_phone". Other reply codes are shown as a toast with
 * the code and message, and the back button finishes the activity.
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

import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_find_pwd)
public class FindPwdActivity extends BaseActivity {

	@ViewInject(R.id.find_pwd_phone_edit)
	private EditText find_pwd_phone_edit;
	
	private String phone;
	/**
	 * nextClick sets this before calling findPwd, and findPwd adds the phone and loginType
	 * parameters only when it is true.
	 */
	private boolean isOutType = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.color_340851));
		
	}

	@Event(value = {R.id.find_pwd_back_btn}, type = View.OnClickListener.class)
	private void backClick(View view) {
		finish();
	}
	
	@Event(R.id.find_pwd_next_btn)
	private void nextClick(View view) {
		isOutType = true;
		// The number is kept in the field because the Handler later passes this value on to the
		// verification screen.
		phone = find_pwd_phone_edit.getText().toString();
		if(TextUtils.isEmpty(phone)){
			LogUtils.showCenterToast(this, "请输入正确手机号吗");
		}else{
			findPwd();
		}
	}
	
	

	/**
	 * The Handler is created on the main thread during field initialisation, so message 1 is
	 * handled there and may start an activity. Other what values are ignored.
	 */
	private Handler handle = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				LogUtils.showCenterToast(FindPwdActivity.this, "验证码已发送到手机");
				startActivity(new Intent(FindPwdActivity.this,
						GetVerifyActivity.class).putExtra("tmp_phone", phone));
			}
		}
	};
	/**
	 * 找回密码
	 */
	private void findPwd(){
		String phoneNumber = find_pwd_phone_edit.getText().toString();
		// This check runs again inside findPwd, so findPwd does not send an empty number even when
		// called on its own.
		if(TextUtils.isEmpty(phoneNumber)){
			LogUtils.showCenterToast(FindPwdActivity.this, "请输入手机号");
		}else{
			String url = ServicePort.FORGET_PASSWORD;
			LogUtils.showLogD("find pwd url === "+url);
			XUtilHttp api = new XUtilHttp();
			RequestParams params = api.getParam(FindPwdActivity.this,url);
			if(isOutType){
				params.addParameter("phoneNumber", phoneNumber);
				// loginType is sent as the integer 2 alongside the phone number.
				params.addParameter("loginType", 2);
			}
			
			api.post(params,new CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					String responce = result.toString();
					LogUtils.showLogD("----->找回密码返回数据----->"+responce);
					if(!TextUtils.isEmpty(responce)){
							try {
								JSONObject jsonObject = new JSONObject(responce);
								if(jsonObject.getString("code").equals("0000")){
									// Success goes through the Handler rather than acting in the
									// callback, so the toast and the navigation run from the main
									// looper's queue.
									handle.sendEmptyMessage(1);
								}else{
									// This shows the code read as an int followed by the message,
									// so code "2001" with msg "x" shows "2001x". A non-numeric
									// code makes getInt throw, and the exception is caught and
									// only printed.
									LogUtils.showCenterToast(FindPwdActivity.this, jsonObject.getInt("code")+jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					LogUtils.showLogE("--------onError--------"+ex.getMessage());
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
