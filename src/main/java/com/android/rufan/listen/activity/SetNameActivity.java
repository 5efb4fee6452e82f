/*
 * Collects the nickname and sex during sign-up, between the password step and the profile step. It
 * receives the password as the "edit_password" extra and keeps the sex choice in a field that the
 * two toggle buttons update. On Next it forwards the password, nickname and sex together to
 * SetInfoActivity.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_set_name)
public class SetNameActivity extends BaseActivity {

    @ViewInject(R.id.set_name_edit)
    private EditText set_name_edit;
    @ViewInject(R.id.set_name_man_bt)
    private TextView set_name_man_bt;
    @ViewInject(R.id.set_name_woman_bt)
    private TextView set_name_woman_bt;

    /**
     * Passed through unchanged from the previous screen; null if the extra is absent.
     */
    private String password;
    private int sex = 1;//1:男，2：女

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        password = getIntent().getStringExtra("edit_password");
        init();
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.color_340851));
    }
    /**
     * Makes the initial highlight match the default sex value of 1, so the shown choice and the
     * value sent agree before any tap.
     */
    private void init(){
        set_name_man_bt.setSelected(true);
        set_name_woman_bt.setSelected(false);
    }

    /**
     * The two click handlers keep the buttons mutually exclusive: each selects its own button,
     * clears the other and sets sex to the matching code.
     */
    @Event(value = R.id.set_name_man_bt,type = View.OnClickListener.class)
    private void manClick(View view){
        set_name_man_bt.setSelected(true);
        set_name_woman_bt.setSelected(false);
        sex = 1;
    }

    @Event(R.id.set_name_woman_bt)
    private void womanClick(View view){
        set_name_woman_bt.setSelected(true);
        set_name_man_bt.setSelected(false);
        sex = 2;
    }

    @Event(R.id.set_name_back_bt)
    private void backClick(View view){
        finish();
    }

    @Event(R.id.set_name_next_bt)
    private void nextClick(View view){
        // Only a zero-length nickname is rejected. This activity is not finished, so Back from the
        // next screen returns here with the entries kept.
        String nickname = set_name_edit.getText().toString();
        if (TextUtils.isEmpty(nickname)){
            LogUtils.showCenterToast(this,"昵称不能为空");
        }else{
            Intent intent = new Intent(this,SetInfoActivity.class);
            intent.putExtra("edit_password",password);
            intent.putExtra("edit_nickname",nickname);
            intent.putExtra("edit_sex",sex);
            startActivity(intent);
        }
    }
}
