/*
 * Shows one user's profile as eight text rows. onAttach reads the user id from getSingerUserId and
 * posts it to the profile service. On a "0000" reply, the data object is handed to handler as
 * message 0, and handleMessage writes each field into its TextView. Fields other than the user id
 * that come back empty or as the text "null" show a placeholder instead. onCreate and
 * onViewCreated add nothing, so the rows are filled only when the reply arrives.
 */
package com.android.rufan.listen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.SingerInfoActivity;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.StringUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from this annotation, and the eight text views are bound to their ids through
 * the xUtils view annotations.
 */
@ContentView(R.layout.fragment_singer_info_fragment2)
public class SingerInfoFragment2 extends BaseFragment {
    @ViewInject(R.id.singer_info_fragment1_text1)
    private TextView singer_info_fragment1_text1;
    @ViewInject(R.id.singer_info_fragment1_text2)
    private TextView singer_info_fragment1_text2;
    @ViewInject(R.id.singer_info_fragment1_text3)
    private TextView singer_info_fragment1_text3;
    @ViewInject(R.id.singer_info_fragment1_text4)
    private TextView singer_info_fragment1_text4;
    @ViewInject(R.id.singer_info_fragment1_text5)
    private TextView singer_info_fragment1_text5;
    @ViewInject(R.id.singer_info_fragment1_text6)
    private TextView singer_info_fragment1_text6;
    @ViewInject(R.id.singer_info_fragment1_text7)
    private TextView singer_info_fragment1_text7;
    @ViewInject(R.id.singer_info_fragment1_text8)
    private TextView singer_info_fragment1_text8;

    /**
     * Set in onAttach before getUserInfo reads it for the request.
     */
    private String userId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The request is sent as soon as the fragment attaches.
        userId = getSingerUserId();
        // Runs before the view exists; the text views are touched only later, in handleMessage,
        // after the reply.
        getUserInfo();
    }

    /**
     * The user whose profile is shown: here the one SingerInfoActivity shows; MySelfFragment2
     * answers for the own account.
     */
    protected String getSingerUserId() {
        return ((SingerInfoActivity) getActivity()).getSingerUserId();
    }

    private void getUserInfo() {
        //获取用户资料
        String url = ServicePort.GET_USER_INFO;
        LogUtils.showLogD("get_user_info url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("userId", userId);//此处为查看用户的
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->资料返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Any other code, an empty reply or a JSON error leaves all eight rows as
                        // the layout defines them.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                // The JSONObject itself travels in obj, and handleMessage casts it
                                // back for case 0.
                                Message msg = new Message();
                                msg.obj = data;
                                msg.what = 0;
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
                // Errors are only logged, and no row is filled.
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

    /**
     * Message 0 fills the rows in order: user id, age with star sign, height, education, address,
     * native place, profession and signature text. getString throws when a key is absent, and the
     * catch then stops the fill, so the rows after the missing key keep their old text.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int what = msg.what;
            try {
                switch (what) {
                    case 0:
                        JSONObject data = (JSONObject) msg.obj;

                        // The user id is shown as given, with no placeholder check.
                        singer_info_fragment1_text1.setText(data.getString("userId"));

                        // Year, month and day are the first three runs of digits, so a time after
                        // the date is ignored. With fewer than three, no age is shown.
                        String birthday = data.getString("birthday");
                        // JSONObject.getString turns a JSON null into the text "null", which is
                        // why that comparison sits next to the empty check.
                        if (birthday == null || birthday.length() <= 0 || birthday.equals("null")) {
                            singer_info_fragment1_text2.setText("无");
                        } else {
                            if (!TextUtils.isEmpty(birthday)) {
                                String[] birth = birthday.split("\\D+");
                                String nowyear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
                                if (nowyear == null || nowyear.length() <= 0 || birth.length < 3) {
                                    singer_info_fragment1_text2.setText("无");
                                } else {
                                    // Age is the current calendar year minus the birth year, with
                                    // no check on whether the birthday has come yet this year. For
                                    // example, a birth year 30 years before the current one shows
                                    // 30 whatever the month. The month and day from the second and
                                    // third digit runs go to StringUtil.getAstro.
                                    int age = Integer.valueOf(nowyear) - Integer.valueOf(birth[0]);
                                    String astro = StringUtil.getAstro(Integer.valueOf(birth[1]), Integer.valueOf(birth[2]));
                                    singer_info_fragment1_text2.setText(age + "岁（" + astro + "）");
                                }
                            }
                        }

                        String height = data.getString("height");
                        if (height == null || height.length() <= 0 || height.equals("null")) {
                            singer_info_fragment1_text3.setText("无");
                        } else {
                            // Height alone gets a "cm" suffix; the other rows show their text
                            // unchanged.
                            singer_info_fragment1_text3.setText(height + "cm");
                        }

                        String education = data.getString("education");
                        if (education == null || education.length() <= 0 || education.equals("null")) {
                            singer_info_fragment1_text4.setText("无");
                        } else {
                            singer_info_fragment1_text4.setText(data.getString("education"));
                        }

                        String address = data.getString("address");
                        if (address == null || address.length() <= 0 || address.equals("null")) {
                            singer_info_fragment1_text5.setText("无");
                        } else {
                            singer_info_fragment1_text5.setText(address);
                        }

                        String nativePlace = data.getString("nativePlace");
                        if (nativePlace == null || nativePlace.length() <= 0 || nativePlace.equals("null")) {
                            singer_info_fragment1_text6.setText("无");
                        } else {
                            singer_info_fragment1_text6.setText(nativePlace);
                        }

                        String profession = data.getString("profession");
                        if (profession == null || profession.length() <= 0 || profession.equals("null")) {
                            singer_info_fragment1_text7.setText("无");
                        } else {
                            singer_info_fragment1_text7.setText(profession);
                        }

                        String autograph = data.getString("autograph");
                        if (autograph == null || autograph.length() <= 0 || autograph.equals("null")) {
                            singer_info_fragment1_text8.setText("无");
                        } else {
                            singer_info_fragment1_text8.setText(autograph);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
