/*
 * Runs the user's profile page: a muted background video loops behind a drawer, tap targets open
 * other activities, and the profile is fetched again on every resume. userHome posts the request
 * with the stored account, and its callback hands the response's data object to handler as a
 * what-0 message. handleMessage then fills the name, sex icon, avatar and counts, and keeps
 * nickName, goldCoin and giftTotal for the wallet and works clicks. imageOptions is built in
 * onViewCreated, which runs before onResume, so it exists before any response is handled. The open
 * button and the drawer are kept in step by the drawer's drag-close listener and the two click
 * handlers.
 */
package com.android.rufan.listen.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.AllProductionActivity;
import com.android.rufan.listen.activity.HistoryActivity;
import com.android.rufan.listen.activity.InterestActivity;
import com.android.rufan.listen.activity.LocalRecordActivity;
import com.android.rufan.listen.activity.MyFansActivity;
import com.android.rufan.listen.activity.MyFocusActivity;
import com.android.rufan.listen.activity.MyInfoActivity;
import com.android.rufan.listen.activity.SettingActivity;
import com.android.rufan.listen.activity.WalletActivity;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.BgVideoView;
import com.android.rufan.listen.view.VDrawerLayout;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_fourth)
public class FourthFragment extends BaseFragment {

    @ViewInject(R.id.fragment_fourth_info_bt)
    private ImageView fragment_fourth_info_bt;     //用户头像
    @ViewInject(R.id.fragment_fourth_bg_video_view)
    private BgVideoView fragment_fourth_bg_video_view;

    @ViewInject(R.id.vd_rawerLayout)
    private VDrawerLayout vd_rawerLayout;

    /**
     * Meant to show only while the drawer is closed: it is made visible when the drawer is dragged
     * shut or closeClick runs, and hidden in initView and openClick.
     */
    @ViewInject(R.id.open)
    private ImageView open;


    @ViewInject(R.id.person_content_sex_img)
    private ImageView person_content_sex_img;           //用户性别
    @ViewInject(R.id.person_content_name_text)
    private TextView person_content_name_text;          //用户昵称

    @ViewInject(R.id.person_content_fans_count_text)
    private TextView person_content_fans_count_text;    //粉丝
    @ViewInject(R.id.person_content_idol_count_text)
    private TextView person_content_idol_count_text;   //关注
    @ViewInject(R.id.person_content_fav_count_text)
    private TextView person_content_fav_count_text;     //喜欢
    @ViewInject(R.id.person_content_opus_count_text)
    private TextView person_content_opus_count_text;    //作品


    /**
     * Empty until a response has been handled, and passed to AllProductionActivity as
     * nick_name_me.
     */
    public String nickName = "";
    private ImageOptions imageOptions;


    /**
     * Both stay 0 until the first successful profile load, and walletClick forwards whatever they
     * hold at the time of the click.
     */
    private int goldCoin = 0;
    private int giftTotal = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Circular avatar options that show the placeholder head while loading and after a failed
        // load; handleMessage uses them for every avatar bind.
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.mipmap.img_tmp_head)
                .setFailureDrawableId(R.mipmap.img_tmp_head)
                .setCircular(true)
                .build();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including each return from an activity started here, so the page
        // reloads its values each time it comes back.
        userHome();
    }

    private void initView() {

        open.setVisibility(View.INVISIBLE);
        // An android.resource URI made of the package name and the raw resource id points the
        // video view at the clip bundled in the app.
        Uri uri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.ic_bg_minepage);
        fragment_fourth_bg_video_view.setVideoURI(uri);
        fragment_fourth_bg_video_view.start();
        //当资源准备加载完毕后回调
        fragment_fourth_bg_video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Volume is set to zero on both channels once the clip is prepared, so the
                // background video plays silently.
                mp.setVolume(0f, 0f);  //把声音设定成Mute
                mp.start();
            }
        });
        // Looping is done by hand: each time the clip ends, the view is started again with the
        // volume zeroed once more.
        fragment_fourth_bg_video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                //设置播放器静音
                mediaPlayer.setVolume(0f, 0f);
                fragment_fourth_bg_video_view.start();
            }
        });

        // Only the drag-close path is reported through this listener; closing with the close image
        // is handled in closeClick.
        vd_rawerLayout.setOnDrawerViewCloseListener(new VDrawerLayout.OnDrawerViewCloseListener() {
            @Override
            public void dragClose() {
                open.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStop() {
        // Playback stops when the fragment leaves the screen; initView, which sets the URI and
        // starts it, is called only from onViewCreated.
        fragment_fourth_bg_video_view.stopPlayback();
        super.onStop();
    }

    @Event(value = R.id.fragment_fourth_setting_bt, type = View.OnClickListener.class)
    private void settingClick(View view) {
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Event(R.id.fragment_fourth_info_bt)
    private void infoClick(View view) {
        startActivity(new Intent(getActivity(), MyInfoActivity.class));
    }

    @Event(R.id.fragment_fourth_local_ll)
    private void localClick(View view) {
        startActivity(new Intent(getActivity(), LocalRecordActivity.class));
    }

    @Event(R.id.fragment_fourth_wallet_ll)
    private void walletClick(View view) {
        // The wallet screen receives the coin and gift totals from the last handled response, or 0
        // for both before any has arrived.
        startActivity(new Intent(getActivity(), WalletActivity.class).putExtra("goldCoin", goldCoin).putExtra("giftTotal", giftTotal));
    }

    @Event(R.id.fragment_fourth_history_ll)
    private void historyClick(View view) {
        startActivity(new Intent(getActivity(), HistoryActivity.class));
    }

    @Event(R.id.fragment_fourth_info_bt_1)
    private void InfoBtClick1(View view) {
        startActivity(new Intent(getActivity(), MyFansActivity.class));         //粉丝
    }

    @Event(R.id.fragment_fourth_info_bt_2)
    private void InfoBtClick2(View view) {
        startActivity(new Intent(getActivity(), MyFocusActivity.class));        //关注
    }

    @Event(R.id.fragment_fourth_info_bt_3)
    private void InfoBtClick3(View view) {
        startActivity(new Intent(getActivity(), AllProductionActivity.class).putExtra("nick_name_me", nickName));    //作品
    }

    @Event(R.id.fragment_fourth_info_bt_4)
    private void InfoBtClick4(View view) {
        startActivity(new Intent(getActivity(),InterestActivity.class));        //兴趣
    }

    @Event(R.id.open)
    private void openClick(View view){
        // Opening hides the button so it does not show over an open drawer.
        vd_rawerLayout.openDrawer();
        open.setVisibility(View.INVISIBLE);
    }

    @Event(R.id.person_content_close_img)
    private void closeClick(View view){
        vd_rawerLayout.closeDrawer();
        open.setVisibility(View.VISIBLE);
    }



    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that constructs this fragment, and handleMessage touches views from there.
     */
    public  @SuppressLint("HandlerLeak")
    Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what=msg.what;
            try {
                // 0 is the only what value userHome sends; any other value is ignored.
                if (what==0) {
                    JSONObject data = (JSONObject) msg.obj;
                    // Fields are read one by one, so a missing key throws JSONException partway
                    // and leaves earlier fields updated and later ones unchanged; a response
                    // without giftTotal, for example, updates nickName and goldCoin but no text
                    // view.
                    nickName = data.getString("nickname");
                    goldCoin = data.getInt("goldCoin");
                    giftTotal = data.getInt("giftTotal");
                    person_content_name_text.setText(nickName);     //用户昵称
                    // A sex value of 1 selects the male icon; every other value, including 0,
                    // selects the female icon.
                    if (data.getInt("sex") == 1) {
                        person_content_sex_img.setImageResource(R.mipmap.img_singer_man);
                    } else {
                        person_content_sex_img.setImageResource(R.mipmap.img_singer_woman);
                    }
                    //用户头像
                    x.image().bind(fragment_fourth_info_bt, "http://images.example" + data.getString("logoPath"),imageOptions);
                    //各种数值
                    person_content_fans_count_text.setText("" + data.getInt("fansCount"));
                    // Counts are joined to an empty string because TextView.setText(int) would
                    // treat the number as a resource id.
                    person_content_idol_count_text.setText("" + data.getInt("idolCount"));
                    // The favourites shown are the sum of two counts: 4 from favoriteMusicCount
                    // plus 3 from favoriteOpusCount display as 7.
                    person_content_fav_count_text.setText("" + (data.getInt("favoriteMusicCount") + data.getInt("favoriteOpusCount")));
                    person_content_opus_count_text.setText("" + data.getInt("opusCount"));

                }
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts the profile request for the logged-in user; the result reaches the views only through
     * handler.
     */
    private void userHome()
    {
        String url = ServicePort.USER_HOME;
        LogUtils.showLogD("user_home url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // Both ids are the same stored account, so the request asks for the user's own page.
        params.addParameter("myUserId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->用户主页返回数据----->" + responce);
                // An empty body is ignored and the page keeps its previous values.
                if (!TextUtils.isEmpty(responce)) {

                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Only a code of 0000 continues; a missing code or data key throws
                        // JSONException, which is printed below.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                Message msg = new Message();
                                msg.obj = data;
                                msg.what = 0;
                                // The parsed data object itself is the message payload, read back
                                // as msg.obj in handleMessage.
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
                // Failures are only logged; the views keep whatever the last load showed.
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
