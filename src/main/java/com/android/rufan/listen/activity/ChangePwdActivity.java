/*
 * Collects the old password and a new one typed twice, checks them on the device and posts the
 * change to the password-update endpoint. The injected EditTexts feed changePwd, which the OK
 * button triggers through its xUtils @Event binding, and the back button just finishes the
 * activity. The reply is parsed as JSON, and any code other than "0000" is shown to the user as a
 * toast.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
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

@ContentView(R.layout.activity_change_pwd)
public class ChangePwdActivity extends BaseActivity {

	@ViewInject(R.id.change_pwd_old_edit)
	private EditText change_pwd_old_edit;
	@ViewInject(R.id.change_pwd_new_edit)
	private EditText change_pwd_new_edit;
	@ViewInject(R.id.change_pwd_new_again_edit)
	private EditText change_pwd_new_again_edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the status bar colour is set here, because the views and click handlers come from
		// the xUtils annotations on this class.
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.color_340851));

	}

	@Event(value = R.id.change_pwd_back, type = View.OnClickListener.class)
	private void backClick(View view) {
		finish();
	}

	@Event(R.id.modify_ok_btn)
	private void okClick(View view) {
		changePwd();
	}
	
	
	
	private void changePwd(){
		String oldPwd = change_pwd_old_edit.getText().toString();
		String newPwd = change_pwd_new_edit.getText().toString();
		String newAgainPwd = change_pwd_new_again_edit.getText().toString();
		
		// The checks run in order, so a missing field is reported before any mismatch: old "abc",
		// new "123" and an empty repeat show the missing-field toast, not the mismatch one.
		if(TextUtils.isEmpty(oldPwd)||TextUtils.isEmpty(newPwd)||TextUtils.isEmpty(newAgainPwd)){
			LogUtils.showCenterToast(this, "请输入完整信息");
		}else if(!newPwd.equals(newAgainPwd)){
			LogUtils.showCenterToast(this, "新密码输入不一致");
		}else {
			
			String url = ServicePort.UPDATE_PASSWORD;
			XUtilHttp api = new XUtilHttp();
			// Only the old and new passwords are sent, and the repeated entry serves only the
			// local equality check.
			RequestParams params = api.getParam(ChangePwdActivity.this,url);
			params.addParameter("oldPassword", oldPwd);
			params.addParameter("newPassword", newPwd);
			api.post(params, new CommonCallback<String>(){

				@Override
				public void onSuccess(String result) {
					String responce = result.toString();
					LogUtils.showLogD("----->修改密码返回数据----->"+responce);
					if(!TextUtils.isEmpty(responce)){
						try {
							JSONObject object = new JSONObject(responce);
							if(object.getString("code").equals("0000")){
								
							}else{
								// The code is compared as a string but shown through getInt, so
								// code "1001" with msg "x" shows "1001x". A non-numeric code makes
								// getInt throw JSONException, and then no toast appears.
								LogUtils.showCenterToast(ChangePwdActivity.this, object.getInt("code") + object.getString("msg"));
							}
						} catch (JSONException e) {
						}
						
					}
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					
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
