/*
 * Lets the user turn gift coins into a bank withdrawal request. onCreate reads the coin total from
 * the launching intent and, for totals of 100 or more, shows 3 percent of it, rounded down, as the
 * most that can be withdrawn. Submitting checks the typed amount against that limit and posts the
 * bank details to the server. On code "0000" the handler builds a Cash record from the form and
 * opens ApplyCashActivity with it before closing.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.Cash;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.Util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_cash)
public class CashActivity extends BaseActivity {

    @ViewInject(R.id.cash_coins_text)
    private TextView cash_coins_text;

    @ViewInject(R.id.cash_true_money_text)
    private TextView cash_true_money_text;

    @ViewInject(R.id.cash_name_edit)
    private EditText cash_name_edit;

    @ViewInject(R.id.cash_bank_account_edit)
    private EditText cash_bank_account_edit;

    @ViewInject(R.id.cash_bank_real_name_edit)
    private EditText cash_bank_real_name_edit;

    @ViewInject(R.id.cash_money_edit)
    private EditText cash_money_edit;

    @ViewInject(R.id.cash_bank_name_edit)
    private EditText cash_bank_name_edit;


    /**
     * Coin total from the "giftTotal" extra, 0 when the extra is absent.
     */
    private int giftTotal = 0;

    /**
     * Highest amount allowed, in whole units; it stays 0 below 100 coins, so then only an empty or
     * zero amount passes the check in cash().
     */
    private int trueCashMoney = 0;


    /**
     * Message 0 is posted only after a successful withdraw reply; the Cash record takes the form's
     * values as they are at that moment plus the current time, and is passed as "cur_cash".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                Cash cash = new Cash();
                cash.setMoney(cash_money_edit.getText().toString());
                cash.setBankAccount(cash_bank_account_edit.getText().toString());
                cash.setBankName(cash_bank_name_edit.getText().toString());
                cash.setCashTime(Util.getCurrentTime());
                LogUtils.showCenterToast(CashActivity.this,"申请已提交");
                startActivity(new Intent(CashActivity.this,ApplyCashActivity.class).putExtra("cur_cash",cash));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        giftTotal = getIntent().getIntExtra("giftTotal",0);
        // Concatenating with "" makes setText take a string; an int argument would be read as a
        // resource id.
        cash_coins_text.setText(""+giftTotal);
        if(giftTotal >= 100){
            // Example: 250 coins give about 7.5, and the int cast drops the fraction, so the limit
            // is 7.
            double canCoins = giftTotal * 0.03;
            trueCashMoney = (int)canCoins;
            // Below 100 coins this text keeps whatever the layout set.
            cash_true_money_text.setText(""+trueCashMoney);
        }
    }

    @Event(value = R.id.cash_back_bt, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.cash_commit_bt)
    private void commitClick(View view) {
        // The field takes digits only, so an amount that Integer.valueOf refuses is one beyond
        // int range, far above the limit.
        try {
            cash();
        } catch (NumberFormatException e) {
            LogUtils.showCenterToast(this,"不能大于可提现金额");
        }
    }

    @Event(R.id.cash_log_bt)
    private void logClick(View view) {
        startActivity(new Intent(this, CashListActivity.class));
    }


    private void cash() {
        String cashEdit = cash_money_edit.getText().toString();
        // The limit is checked only for a non-empty amount, so an empty amount is sent as is.
        // A value beyond int range makes Integer.valueOf throw NumberFormatException, which
        // commitClick shows as over the limit.
        if(!TextUtils.isEmpty(cashEdit) && Integer.valueOf(cashEdit) > trueCashMoney){
            LogUtils.showCenterToast(this,"不能大于可提现金额");
        }else{
            String url = ServicePort.WITH_DRAW_MONEY;
            XUtilHttp api = new XUtilHttp();
            RequestParams params = api.getParam(this, url);
            // The amount goes to the server as the typed text in convertMoney, the same string
            // checked above.
            params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
            params.addParameter("bankCardNo", cash_bank_account_edit.getText().toString());
            params.addParameter("bankName", cash_bank_name_edit.getText().toString());
            params.addParameter("transferName", cash_name_edit.getText().toString());
            params.addParameter("accountBankName", cash_bank_real_name_edit.getText().toString());
            params.addParameter("convertMoney", cashEdit);
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->提现返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            // Any other code, or a reply that does not parse, ends here with no
                            // message to the user.
                            if (jsonObject.getString("code").equals("0000")) {
                                handler.sendEmptyMessage(0);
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
