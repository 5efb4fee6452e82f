/*
 * Shows one withdrawal record that arrives in the intent under "cur_cash". The amount fills two
 * fields, each with a "¥ " prefix. The status code picks both the status label and whether a
 * completion time is shown.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Cash;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cash_detail_suc)
public class CashDetailSucActivity extends BaseActivity {

    @ViewInject(R.id.cash_detail_suc_money_text)
    private TextView cash_detail_suc_money_text;
    @ViewInject(R.id.cash_detail_suc_money2_text)
    private TextView cash_detail_suc_money2_text;
    @ViewInject(R.id.cash_detail_suc_type_text)
    private TextView cash_detail_suc_type_text;
    @ViewInject(R.id.cash_detail_suc_time_text)
    private TextView cash_detail_suc_time_text;
    @ViewInject(R.id.cash_detail_suc_id_text)
    private TextView cash_detail_suc_id_text;
    @ViewInject(R.id.cash_detail_suc_bankname_text)
    private TextView cash_detail_suc_bankname_text;
    @ViewInject(R.id.cash_detail_suc_bank_account_text)
    private TextView cash_detail_suc_bank_account_text;
    @ViewInject(R.id.cash_detail_suc_ok_time_text)
    private TextView cash_detail_suc_ok_time_text;

    private Cash cash;//数据实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record must be present in the intent, because every line below reads from it; a
        // missing extra stops the screen at the first getter call with a NullPointerException.
        cash = (Cash)getIntent().getSerializableExtra("cur_cash");

        cash_detail_suc_money_text.setText("¥ "+cash.getMoney());
        cash_detail_suc_money2_text.setText("¥ "+cash.getMoney());
        // Status 1 shows as in progress and status 2 as succeeded. Any other code leaves the label
        // as the layout set it.
        if (cash.getType() == 1){
            cash_detail_suc_type_text.setText("正在处理");
        }
        else if (cash.getType() == 2){
            cash_detail_suc_type_text.setText("提现成功");
        }
        cash_detail_suc_bankname_text.setText(cash.getBankName());
        cash_detail_suc_bank_account_text.setText(cash.getBankAccount());
        cash_detail_suc_time_text.setText(cash.getCashTime());
        cash_detail_suc_id_text.setText(cash.getId());

        // A completion time is shown only for status 2, which displays the success time. Status 1
        // blanks the field, and other codes leave it untouched.
        if (cash.getType() == 1){
            cash_detail_suc_ok_time_text.setText("");
        }
        else if (cash.getType() == 2){
            cash_detail_suc_ok_time_text.setText(cash.getSucTime());
        }
    }
}
