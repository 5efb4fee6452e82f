/*
 * Settings menu in which each row either opens another screen or shows a toast. Clearing cached
 * data goes through DatasUtil.localJsonClear. Logout wipes stored user data before sending the
 * user to the phone login screen.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.rufan.listen.R;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 设置界面
 */

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_340851));
    }

    @Event(value = R.id.setting_back_bt,type = View.OnClickListener.class)
    private void backClick(View view){
        finish();
    }

    @Event(R.id.setting_click1)
    private void settingClick1(View view) {
        startActivity(new Intent(this,AccountSettingActivity.class));
    }

    @Event(R.id.setting_click2)
    private void settingClick2(View view) {
        // Success is reported without checking any result from the clear.
        DatasUtil.localJsonClear(this);
        LogUtils.showCenterToast(this, "清理成功");
    }

    /**
     * Rows 3 and 4 only show a "not yet available" toast.
     */
    @Event(R.id.setting_click3)
    private void settingClick3(View view) {
        LogUtils.showCenterToast(this, "功能暂未开放");
    }

    @Event(R.id.setting_click4)
    private void settingClick4(View view) {
        LogUtils.showCenterToast(this, "功能暂未开放");
    }

    @Event(R.id.setting_click5)
    private void settingClick5(View view) {
        startActivity(new Intent(this,HelpActivity.class));
    }

    @Event(R.id.setting_click6)
    private void settingClick6(View view) {
        startActivity(new Intent(this,AboutActivity.class));
    }

    @Event(R.id.setting_logout_bt)
    private void logoutClick(View view){
        boolean isQQLogin = DatasUtil.getUserInfoBoolean(this, "isQQLogin");
        if (isQQLogin) {

        }
        // User data is cleared before the login screen starts. This activity then finishes so that
        // Back cannot return to settings after logout.
        DatasUtil.cleanUserData(this);
        startActivity(new Intent(this,LoginPhoneActivity.class));
        finish();
    }
}
