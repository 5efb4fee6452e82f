/*
 * Shows another user's profile page with a follow button and two tabbed fragments. The target id
 * comes from the "singer_userid" extra and the viewer's id from the stored "account" value.
 * userHome fetches the profile once at start, and addIdol and delIdol change the follow state.
 * Each network callback reports through the shared handler with a code: 0 carries profile data, 1
 * means unfollowed and 2 means followed. The handler alone updates the follow label and the
 * isFocus flag, which decides the next request the button sends. The tabs swap fragments through
 * changeFrame, which creates each fragment on first use and afterwards only hides and shows it.
 */
package com.android.rufan.listen.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.fragment.SingerInfoFragment1;
import com.android.rufan.listen.fragment.SingerInfoFragment2;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.SettingPopWindow;
import com.githang.statusbar.StatusBarCompat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SingerInfoActivity extends FragmentActivity implements View.OnClickListener {
    private String[] stringList = {"分享个人名片","举报TA","拉黑TA"};
    private SettingPopWindow settingPopWindow;

    /**
     * Id of the profile being shown; compared with myUserId to block following oneself, and sent
     * as idolUserId.
     */
    private String userId = "";
    private String headUrl = "";

    /**
     * Circular crop, with the placeholder head image shown both while loading and when loading
     * fails.
     */
    private ImageOptions imageOptions;

    private FragmentManager fragmentManager;
    private SingerInfoFragment1 singerInfoFragment1;
    private SingerInfoFragment2 singerInfoFragment2;

    private ImageView singer_info_header_img,singer_info_back_bt;
    private TextView singer_info_name_text,
            singer_info_fans_count_text,
            singer_info_idol_count_text,
            singer_info_text1,
            singer_info_text2;
    private RelativeLayout singer_info_view1,singer_info_view2;
    private View singer_info_text_tab1,singer_info_text_tab2;
    private LinearLayout singer_info_focus_bt;
    private TextView sing_info_focus_text;

    //是否关注
    private boolean isFocus = false;
    //我的ID
    private String myUserId = "";
    /**
     * Set from the nickname in the profile reply; empty until that reply arrives.
     */
    public String userName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_info);
        StatusBarCompat.setTranslucent(getWindow(),true);
        imageOptions = new ImageOptions.Builder()
                .setCircular(true)
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head).build();
        fragmentManager = getSupportFragmentManager();
        // The stored "account" value serves as the viewer's user id in every request here.
        myUserId = DatasUtil.getUserInfo(this,"account");
        userId = getIntent().getStringExtra("singer_userid");
        init();
    }

    private void init(){
        sing_info_focus_text = (TextView) findViewById(R.id.sing_info_focus_text);
        singer_info_focus_bt = (LinearLayout) findViewById(R.id.singer_info_focus_bt);
        singer_info_header_img = (ImageView) findViewById(R.id.singer_info_header_img);
        singer_info_name_text = (TextView) findViewById(R.id.singer_info_name_text);
        singer_info_view1 = (RelativeLayout) findViewById(R.id.singer_info_view1);
        singer_info_view2 = (RelativeLayout) findViewById(R.id.singer_info_view2);
        singer_info_text1 = (TextView) findViewById(R.id.singer_info_text1);
        singer_info_text2 = (TextView) findViewById(R.id.singer_info_text2);
        singer_info_text_tab1 = findViewById(R.id.singer_info_text_tab1);
        singer_info_text_tab2 = findViewById(R.id.singer_info_text_tab2);
        singer_info_back_bt = (ImageView) findViewById(R.id.singer_info_back_bt);
        singer_info_fans_count_text = (TextView) findViewById(R.id.singer_info_fans_count_text);
        singer_info_idol_count_text = (TextView) findViewById(R.id.singer_info_idol_count_text);

        singer_info_back_bt.setOnClickListener(this);
        singer_info_focus_bt.setOnClickListener(this);
        singer_info_view1.setOnClickListener(this);
        singer_info_view2.setOnClickListener(this);
        // Tab 1 starts selected to match changeFrame(0) below.
        singer_info_text1.setSelected(true);
        singer_info_text2.setSelected(false);
        singer_info_text_tab1.setVisibility(View.VISIBLE);
        singer_info_text_tab2.setVisibility(View.INVISIBLE);

        // The request starts before the first fragment is added; the header fills in later, when
        // the reply reaches the handler.
        userHome();
        changeFrame(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.singer_info_back_bt:
                finish();
                break;
            case R.id.singer_info_focus_bt:
                // Only an exact string match counts as oneself. The request chosen depends on
                // isFocus as last set by the handler, so a second tap before a reply arrives sends
                // the same request again.
                if (myUserId.equals(userId)){
                    LogUtils.showCenterToast(this,"不能关注自己");
                }else {
                    if (isFocus){
                        delIdol();
                    }else {
                        addIdol();
                    }
                }
                break;
            // Each tab tap updates the selected text, the underline and the fragment together.
            case R.id.singer_info_view1:
                singer_info_text1.setSelected(true);
                singer_info_text2.setSelected(false);
                singer_info_text_tab1.setVisibility(View.VISIBLE);
                singer_info_text_tab2.setVisibility(View.INVISIBLE);
                changeFrame(0);
                break;
            case R.id.singer_info_view2:
                singer_info_text1.setSelected(false);
                singer_info_text2.setSelected(true);
                singer_info_text_tab1.setVisibility(View.INVISIBLE);
                singer_info_text_tab2.setVisibility(View.VISIBLE);
                changeFrame(1);
                break;
            default:
                break;
        }
    }

    /**
     * Hides every existing fragment first, then adds or shows the requested one. For example,
     * index 0 at start adds fragment 1; tapping tab 2 hides fragment 1 and adds fragment 2;
     * tapping tab 1 again hides both and shows fragment 1 with its state kept. Any other index
     * leaves all of them hidden.
     */
    public void changeFrame(int index){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFrame(transaction);
        switch (index){
            case 0:
                if (singerInfoFragment1 == null){
                    singerInfoFragment1 = new SingerInfoFragment1();
                    transaction.add(R.id.singer_info_frame_view,singerInfoFragment1);
                }else
                    transaction.show(singerInfoFragment1);
                break;
            case 1:
                if (singerInfoFragment2 == null){
                    singerInfoFragment2 = new SingerInfoFragment2();
                    transaction.add(R.id.singer_info_frame_view,singerInfoFragment2);
                }else
                    transaction.show(singerInfoFragment2);
                break;
            default:break;
        }
        transaction.commit();
    }

    /**
     * The null checks skip fragments that have not yet been created.
     */
    private void hideAllFrame(FragmentTransaction transaction){
        if (singerInfoFragment1 != null)
            transaction.hide(singerInfoFragment1);
        if (singerInfoFragment2 != null)
            transaction.hide(singerInfoFragment2);
    }

    /**
     * 获取ID
     */
    public String getSingerUserId(){
        // Public accessor for the profile id received in the intent.
        return userId;
    }

    /**
     * Created with the activity, so it runs on the main thread. The network callbacks send
     * messages here so that every view change happens in one place.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0){
                try {
                    JSONObject data = (JSONObject) msg.obj;
                    singer_info_fans_count_text.setText(data.getInt("fansCount") + "");
                    singer_info_idol_count_text.setText(data.getInt("idolCount") + "");
                    // An idolFlg of "0" means not followed; any other value is treated as
                    // followed.
                    if (data.getString("idolFlg").equals("0")){
                        isFocus = false;
                        sing_info_focus_text.setText("+关注");
                    }else {
                        sing_info_focus_text.setText("已关注");
                        isFocus = true;
                    }
                    userName = data.getString("nickname");
                    singer_info_name_text.setText(userName);
                    // The logo path from the reply is appended to a fixed host to form the image
                    // address.
                    x.image().bind(singer_info_header_img, "http://web.app-host.example" + data.getString("logoPath"),imageOptions);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (msg.what == 1){
                sing_info_focus_text.setText("+关注");
                isFocus = false;
            }else if (msg.what == 2){
                sing_info_focus_text.setText("已关注");
                isFocus = true;
            }
        }
    };

    /**
     * 用户主页
     */
    private void userHome(){
        String url = ServicePort.USER_HOME;
        LogUtils.showLogD("user_home url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        // Both ids are sent; the reply's data carries the counts, nickname, logo path and follow
        // flag that the handler reads.
        params.addParameter("myUserId",DatasUtil.getUserInfo(this,"account"));
        params.addParameter("userId",userId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->用户主页返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Codes other than "0000" and parse failures are dropped without any
                        // message, leaving the header at its layout defaults.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if(!TextUtils.isEmpty(data.toString())){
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

    /**
     * 添加关注
     */
    private void addIdol(){
        // Both follow requests send the viewer as userId and the profile as idolUserId; only the
        // endpoint differs.
        String url = ServicePort.ADD_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this,"account"));
        params.addParameter("idolUserId",userId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            // The label and flag change only after the server confirms with
                            // "0000"; errors and other codes leave them as they were.
                            handler.sendEmptyMessage(2);
                            LogUtils.showCenterToast(SingerInfoActivity.this,"关注成功");
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 取消关注
     */
    private void delIdol(){
        String url = ServicePort.DELETE_IDOL;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(this, url);
        params.addParameter("userId", DatasUtil.getUserInfo(this,"account"));
        params.addParameter("idolUserId",userId);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->取消关注返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            LogUtils.showCenterToast(SingerInfoActivity.this,"取消关注");
                            // Message 1 switches the button back to "+关注" and clears isFocus, so
                            // the next tap follows again.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
