/*
 * Displays the signed-in user's profile and reloads it from GET_USER_INFO on every resume, so
 * changes made in ChangeInfoActivity show up on return. The network callback passes the data
 * object to handler as a message with what 0. handleMessage then copies the fields into userInfo
 * and fills eight text views, deriving an age and a StringUtil.getAstro label from the birthday.
 * The edit button passes userInfo, created in onCreate before the first load, to
 * ChangeInfoActivity.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.bean.UserInfo;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.util.StringUtil;
import com.githang.statusbar.StatusBarCompat;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * ================================================
 * Description:我的资料
 * ================================================
 */
@ContentView(R.layout.activity_my_info)
public class MyInfoActivity extends BaseActivity {

    @ViewInject(R.id.my_info_text1)
    private TextView my_info_text1;
    @ViewInject(R.id.my_info_text2)
    private TextView my_info_text2;
    @ViewInject(R.id.my_info_text3)
    private TextView my_info_text3;
    @ViewInject(R.id.my_info_text4)
    private TextView my_info_text4;
    @ViewInject(R.id.my_info_text5)
    private TextView my_info_text5;
    @ViewInject(R.id.my_info_text6)
    private TextView my_info_text6;
    @ViewInject(R.id.my_info_text7)
    private TextView my_info_text7;
    @ViewInject(R.id.my_info_text8)
    private TextView my_info_text8;

    /**
     * Filled by handleMessage from the latest response; before the first one arrives it is the
     * empty instance made in onCreate, and that is what editClick would pass.
     */
    private UserInfo userInfo;

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it binds to
     * the looper of the thread creating the activity, and handleMessage runs there.
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() { 
        @Override
        public void handleMessage(Message msg) 
        {
            super.handleMessage(msg);
            // Only what 0, sent by getUserInfo's success path, is handled; any other message does
            // nothing.
            if (msg.what == 0)
            {
                try 
                {
                    JSONObject data = (JSONObject)msg.obj;
                    userInfo.setUserId(data.getString("userId"));
                    userInfo.setImgUrl(data.getString("logoPath"));
                    userInfo.setSex(data.getInt("sex"));
                    userInfo.setBirthday(data.getString("birthday"));
                    userInfo.setHeight(data.getString("height"));
                    userInfo.setEducation(data.getString("education"));
                    userInfo.setNativePlace(data.getString("nativePlace"));
                    userInfo.setAddress(data.getString("address"));
                    userInfo.setProfession(data.getString("profession"));
                    userInfo.setAutograph(data.getString("autograph"));
                    userInfo.setName(data.getString("nickname"));

                    // The views show, in order, user id, age with the astro label, height,
                    // education, native place, address, profession and autograph.
                    my_info_text1.setText(data.getString("userId"));

                    String birthday = data.getString("birthday");
                    int age = 0;
                    String astro = "";
                    if(!TextUtils.isEmpty(birthday))
                    {
                        // The birthday needs at least three dash-separated numeric parts; fewer
                        // parts or non-numbers throw exceptions that the JSONException catch below
                        // does not handle.
                        String[] birth = birthday.split("-");

                        Calendar calendar = Calendar.getInstance();
                        // Only the year is compared, so if the birthday falls later this year the
                        // shown age is one more than the full years lived.
                        age = calendar.get(Calendar.YEAR) - Integer.valueOf(birth[0]);

                        int m = Integer.valueOf(birth[1]);
                        int d = Integer.valueOf(birth[2]);
                        astro = StringUtil.getAstro(m, d);
                    }
                    // With an empty birthday, age stays 0 and astro stays empty, so the text shows
                    // 0 followed by empty parentheses.
                    my_info_text2.setText(age + "岁（" + astro + "）");

                    my_info_text3.setText(data.getString("height"));
                    my_info_text4.setText(data.getString("education"));
                    my_info_text5.setText(data.getString("nativePlace"));
                    my_info_text6.setText(data.getString("address"));
                    my_info_text7.setText(data.getString("profession"));
                    my_info_text8.setText(data.getString("autograph"));
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        // Created before onResume triggers the first load, so handleMessage always has an object
        // to fill.
        userInfo = new UserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate refreshes the profile each time the user comes
        // back from editing.
        getUserInfo();
    }

    @Event(value = R.id.my_info_back, type = View.OnClickListener.class)
    private void backClick(View v){
        finish();
    }

    @Event(R.id.my_info_edit)
    private void editClick(View v){
        // Sends userInfo as filled by the most recent successful load.
        startActivity(new Intent(MyInfoActivity.this, ChangeInfoActivity.class).putExtra("user_info", userInfo));
    }

    private void getUserInfo(){
        String url = ServicePort.GET_USER_INFO;
        LogUtils.showLogD("get_user_info url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this, "account"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->我的资料返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Empty bodies and codes other than "0000" update nothing, so the screen
                        // keeps its previous content.
                        if(jsonObject.getString("code").equals("0000"))
                        {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if(!TextUtils.isEmpty(data.toString()))
                            {
                                // The data object travels to handler in the message, and
                                // handleMessage does the parsing and the view updates.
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
                // Failures are only logged; the screen keeps whatever it showed before.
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
