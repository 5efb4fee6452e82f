/*
 * Shows the details of one withdrawal request, taken from the Cash record passed in the "cur_cash"
 * extra, and fills each text view once in onCreate.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Cash;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cash_detail_fail)
public class CashDetailFailActivity extends BaseActivity {

    @ViewInject(R.id.cash_detail_fail_money_text)
    private TextView cash_detail_fail_money_text;

    @ViewInject(R.id.cash_detail_fail_money2_text)
    private TextView cash_detail_fail_money2_text;

    @ViewInject(R.id.cash_detail_fail_bankname_text)
    private TextView cash_detail_fail_bankname_text;

    @ViewInject(R.id.cash_detail_fail_bankaccount_text)
    private TextView cash_detail_fail_bankaccount_text;

    @ViewInject(R.id.cash_detail_fail_time_text)
    private TextView cash_detail_fail_time_text;

    @ViewInject(R.id.cash_detail_fail_id_text)
    private TextView cash_detail_fail_id_text;

    @ViewInject(R.id.cash_detail_fail_ok_time_text)
    private TextView cash_detail_fail_ok_time_text;

    @ViewInject(R.id.cash_detail_fail_reason_text)
    private TextView cash_detail_fail_reason_text;


    /**
     * Record read from the launching intent; the extra must be present, because onCreate calls its
     * getters right away.
     */
    private Cash cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cash = (Cash)getIntent().getSerializableExtra("cur_cash");
        // The amount appears in two views, each prefixed with the yuan sign and a space.
        cash_detail_fail_money_text.setText("¥ "+cash.getMoney());
        cash_detail_fail_money2_text.setText("¥ "+cash.getMoney());
        cash_detail_fail_bankname_text.setText(cash.getBankName());
        cash_detail_fail_bankaccount_text.setText(cash.getBankAccount());
        cash_detail_fail_time_text.setText(cash.getCashTime());
        cash_detail_fail_id_text.setText(cash.getId());
        cash_detail_fail_ok_time_text.setText(cash.getSucTime());
        cash_detail_fail_reason_text.setText(cash.getReason());
    }
}
