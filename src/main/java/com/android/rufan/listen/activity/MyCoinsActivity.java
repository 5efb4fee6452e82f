/*
 * Shows the user's nickname, coin balance and avatar, and starts coin purchases through WeChat Pay
 * or Alipay. userHome fetches the profile and hands it to the Handler as message 1, which fills
 * the views. Each of seven amount buttons opens a PopTmp4 pay-type popup; the choice sets the type
 * field and calls addCoins, whose reply data reaches the Handler as message 0. The Handler reads
 * the type field to decide whether that data is a JSON object for a WeChat PayReq or an order
 * string for an Alipay PayTask, so type must be set before addCoins runs.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.rufan.listen.R;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.GlideCircleTransform;
import com.android.rufan.listen.view.PopTmp4;
import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的金币页面
 */
@ContentView(R.layout.activity_my_coins)
public class MyCoinsActivity extends BaseActivity {
    @ViewInject(R.id.my_coins_header_img)
    private ImageView my_coins_header_img;
    @ViewInject(R.id.my_coins_name_text)
    private TextView my_coins_name_text;
    @ViewInject(R.id.my_coins_coins_num_text)
    private TextView my_coins_coins_num_text;
    /**
     * Recreated by each amount button; the listener dismisses it right after starting the order.
     */
    private PopTmp4 popTmp4;

    /**
     * The handler reads this field, not addCoins' own parameter, when an order reply arrives, so
     * it must already hold the choice made for that order.
     */
    private int type = 0;// 充值类型:1:微信支付,2:支付宝支付
    /**
     * Created and registered in onCreate before any PayReq can be sent; the XUtilHttp locals named
     * api in the request methods shadow this field.
     */
    private IWXAPI api;// 给微信App注册应用
    /**
     * Taken from the launching intent, then from the user home response, which is shown.
     */
    private int goldCoin = 0;// 金币余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goldCoin = getIntent().getIntExtra("goldCoin", 0);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The profile request runs once per creation; the views are filled only when its reply
        // reaches the handler.
        userHome();
    }

    @Event(value = R.id.my_coins_cancel_img, type = android.view.View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.my_coins_coins_bt1)
    private void btClick1(View view) {
        popTmp4 = new PopTmp4(this);
        // In each popup, choice 1 is WeChat Pay and any other value is Alipay; the WeChat amount
        // is 100 times the Alipay amount for the same button, here 600 against 6.
        popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
            @Override
            public void payTypeClick(int which) {
                if (which == 1) {// 微信支付
                    type = 1;
                    addCoins(1, 600);
                    popTmp4.dismiss();
                } else {// 支付宝支付
                    type = 2;
                    addCoins(2, 6);
                    popTmp4.dismiss();
                }
            }
        });
        popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.my_coins_coins_bt2)
    private void btClick2(View view) {
        popTmp4 = new PopTmp4(this);
        popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
            @Override
            public void payTypeClick(int which) {
                if (which == 1) {// 微信支付
                    type = 1;
                    // Same flow as the first button, with 3000 for WeChat and 30 for Alipay.
                    addCoins(1, 3000);
                    popTmp4.dismiss();
                } else {// 支付宝支付
                    type = 2;
                    addCoins(2, 30);
                    popTmp4.dismiss();
                }
            }
        });
        popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.my_coins_coins_bt3)
    private void btClick3(View view) {
        // Buttons three to seven repeat the first button's flow with the pairs 9800/98, 22800/228,
        // 58800/588, 128800/1288 and 288800/2888.
        popTmp4 = new PopTmp4(this);
        popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
            @Override
            public void payTypeClick(int which) {
                if (which == 1) {// 微信支付
                    type = 1;
                    addCoins(1, 9800);
                    popTmp4.dismiss();
                } else {// 支付宝支付
                    type = 2;
                    addCoins(2, 98);
                    popTmp4.dismiss();
                }
            }
        });
        popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.my_coins_coins_bt4)
    private void btClick4(View view) {
        popTmp4 = new PopTmp4(this);
        popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
            @Override
            public void payTypeClick(int which) {
                if (which == 1) {// 微信支付
                    type = 1;
                    addCoins(1, 22800);
                    popTmp4.dismiss();
                } else {// 支付宝支付
                    type = 2;
                    addCoins(2, 228);
                    popTmp4.dismiss();
                }
            }
        });
        popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.my_coins_coins_bt5)
    private void btClick5(View view) {
        popTmp4 = new PopTmp4(this);
        popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
            @Override
            public void payTypeClick(int which) {
                if (which == 1) {// 微信支付
                    type = 1;
                    addCoins(1, 58800);
                    popTmp4.dismiss();
                } else {// 支付宝支付
                    type = 2;
                    addCoins(2, 588);
                    popTmp4.dismiss();
                }
            }
        });
        popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.my_coins_coins_bt6)
    private void btClick6(View view) {
        popTmp4 = new PopTmp4(this);
        popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
            @Override
            public void payTypeClick(int which) {
                if (which == 1) {// 微信支付
                    type = 1;
                    addCoins(1, 128800);
                    popTmp4.dismiss();
                } else {// 支付宝支付
                    type = 2;
                    addCoins(2, 1288);
                    popTmp4.dismiss();
                }
            }
        });
        popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    @Event(R.id.my_coins_coins_bt7)
    private void btClick7(View view) {
        popTmp4 = new PopTmp4(this);
        popTmp4.setOnPayTypeClickListener(new PopTmp4.OnPayTypeClickListener() {
            @Override
            public void payTypeClick(int which) {
                if (which == 1) {// 微信支付
                    type = 1;
                    addCoins(1, 288800);
                    popTmp4.dismiss();
                } else {// 支付宝支付
                    type = 2;
                    addCoins(2, 2888);
                    popTmp4.dismiss();
                }
            }
        });
        popTmp4.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Created with no Looper argument while the activity is being built, so it runs on the main
     * thread and can touch views and start payment screens. Message 0 carries an order reply from
     * addCoins, and message 1 carries the profile from userHome.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (type == 1) {// 微信支付
                    try {
                        // For WeChat the reply data is a JSON object whose appid, partnerid,
                        // prepayid, package, noncestr, timestamp and sign fill the PayReq one to
                        // one; a missing key throws before sendReq, so no request is sent.
                        JSONObject data = (JSONObject) msg.obj;
                        PayReq request = new PayReq();
                        request.appId = data.getString("appid");
                        request.partnerId = data.getString("partnerid");
                        request.prepayId = data.getString("prepayid");
                        request.packageValue = data.getString("package");
                        request.nonceStr = data.getString("noncestr");
                        request.timeStamp = data.getString("timestamp");
                        request.sign = data.getString("sign");
                        // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信，否则界面会提示参数不支持
                        api.sendReq(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == 2) {// 支付宝支付
                    // For Alipay the reply data is the whole order string, passed unchanged to
                    // payV2.
                    final String data = (String) msg.obj;
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MyCoinsActivity.this);
                            alipay.payV2(data, true);
                        }
                    };
                    // payV2 waits for the Alipay flow to end, so it runs on a new thread to keep
                    // the main thread free; true asks the SDK to show its loading indicator.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            } else if (msg.what == 1) {
                try {
                    JSONObject data = (JSONObject) msg.obj;
                    String nickName = data.getString("nickname");
                    // The balance from the reply replaces the one from the intent before it is
                    // shown.
                    goldCoin = data.getInt("goldCoin");
                    my_coins_name_text.setText(nickName);
                    my_coins_coins_num_text.setText(goldCoin + "");
                    // logoPath is appended to the fixed server prefix; a failed load shows
                    // icon_head, and the circle transform crops the avatar round.
                    Glide.with(MyCoinsActivity.this).load("http://web.app-server.example" + data.getString("logoPath")).error(R.mipmap.icon_head).transform(new GlideCircleTransform(MyCoinsActivity.this)).into(my_coins_header_img);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 金币充值
    private void addCoins(final int type, int amount) {
        // Posts the account, the pay type and the amount as strings; the amount is sent as given,
        // for example 600 for WeChat or 6 for Alipay from the first button.
        String url = ServicePort.ADD_COINS;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("type", type + "");
        params.addParameter("amount", amount + "");
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->金币充值返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Only a "0000" code goes on; other codes, empty replies and JSON errors
                        // end here with no message to the handler, so no payment screen opens.
                        if (jsonObject.getString("code").equals("0000")) {
                            // Here type is this method's parameter: 1 reads data as an object, 2
                            // reads it as a string, and any other value sends nothing.
                            if (type == 1) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (!TextUtils.isEmpty(data.toString())) {
                                    Message msg = new Message();
                                    msg.obj = data;
                                    msg.what = 0;
                                    // Handing the data to the handler moves the start of the
                                    // payment onto the handler's thread.
                                    handler.sendMessage(msg);
                                }
                            } else if (type == 2) {
                                String data = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    Message msg = new Message();
                                    msg.obj = data;
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed order request is only logged; the popup is already dismissed and
                // nothing is shown to the user.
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

    // 用户主页
    private void userHome() {
        String url = ServicePort.USER_HOME;
        LogUtils.showLogD("user_home url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        // The same stored account is sent as both myUserId and userId, so the request asks for the
        // user's own home page.
        params.addParameter("myUserId", DatasUtil.getUserInfo(this, "account"));
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->用户主页返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // On a "0000" reply the data object goes to the handler as message 1;
                        // other codes leave the profile views unfilled.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                Message msg = new Message();
                                msg.obj = data;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors are only logged, leaving the profile views unfilled.
                LogUtils.showLogE("-------onError---------" + ex.getMessage());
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
