/*
 * Displays one withdrawal record passed in through the intent as a Cash object, filling four text
 * fields with its amount, bank name, account and time; it sends nothing, and both buttons just
 * close the screen.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Cash;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_apply_cash)
public class ApplyCashActivity extends BaseActivity {

    @ViewInject(R.id.apply_cash_money_text)
    private TextView apply_cash_money_text;
    @ViewInject(R.id.apply_cash_bank_name_text)
    private TextView apply_cash_bank_name_text;
    @ViewInject(R.id.apply_cash_bank_account_text)
    private TextView apply_cash_bank_account_text;
    @ViewInject(R.id.apply_cash_time_text)
    private TextView apply_cash_time_text;

    private Cash cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a Cash under "cur_cash"; without it cash is null and the getter calls below
        // throw.
        cash = (Cash) getIntent().getSerializableExtra("cur_cash");
        // getMoney is already a String; the "" prefix only makes a missing amount show as "null".
        apply_cash_money_text.setText("" + cash.getMoney());
        apply_cash_bank_name_text.setText(cash.getBankName());
        apply_cash_bank_account_text.setText(cash.getBankAccount());
        apply_cash_time_text.setText(cash.getCashTime());
    }

    @Event(value = R.id.apply_cash_back, type = View.OnClickListener.class)
    private void backClick(View view){
        finish();
    }
    /**
     * The OK button only finishes, the same as back.
     */
    @Event(R.id.apply_cash_ok_rl)
    private void okClick(View view){
        finish();
    }
}
