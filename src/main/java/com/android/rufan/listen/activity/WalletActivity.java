/*
 * Fetches the signed-in user's coin balance and gift earnings when the screen opens, shows them,
 * and passes each value on to the screen that uses it. getMyMoney posts the account id, stores
 * both numbers in fields on a "0000" response and signals the handler to write them into the two
 * text views. The top-up and cash-out buttons read those same fields, so they pass 0 until a
 * successful response arrives.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {
    @ViewInject(R.id.wallet_wode_jinbi_text)
    private TextView wallet_wode_jinbi_text; //我的金币
    @ViewInject(R.id.wallet_liwu_shouyi_text)
    private TextView wallet_liwu_shouyi_text; //礼物收益

    /**
     * Both start at 0 and change only on a successful response.
     */
    private int goldCoin = 0, giftTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getMyMoney();
    }

    @Event(value = R.id.wallet_back_iv, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.wallet_tixian_text_tv)
    private void tixianClick(View view) {
        //提现
        startActivity(new Intent(WalletActivity.this, CashActivity.class).putExtra("giftTotal", giftTotal));
    }

    @Event(R.id.wallet_chongzhi_text_tv)
    private void chongzhiClick(View view) {
        //充值
        startActivity(new Intent(WalletActivity.this, MyCoinsActivity.class).putExtra("goldCoin", goldCoin));
    }

    /**
     * Message 1 copies both fields into the views; the network callback only sets the fields and
     * posts this message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                wallet_wode_jinbi_text.setText(goldCoin + "");
                wallet_liwu_shouyi_text.setText(giftTotal + "");
            }
        }
    };

    private void getMyMoney() {
        String url = ServicePort.GET_MY_MONEY;
        XUtilHttp http = new XUtilHttp();
        RequestParams params = http.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        http.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->获取金币返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            goldCoin = data.getInt("goldCoin");
                            giftTotal = data.getInt("giftTotal");

                            handler.sendEmptyMessage(1);
                        } else {
                            // The toast joins the code read as an int with the server's msg, so
                            // code "0022" and msg "m" show "22m"; the fields keep their old
                            // values.
                            LogUtils.showCenterToast(WalletActivity.this, jsonObject.getInt("code") + jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure shows nothing and leaves the fields and views as they were.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
