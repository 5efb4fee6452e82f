/*
 * Shows a singer ranking screen: a banner slider, three header slots for the top three singers and
 * a list for the rest, with three tabs that pick the ranking type. Each tab tap runs a changeAttr
 * method, which sends a ranking request and restyles the tabs. The parsed reply fills singerList
 * and posts message 1 to the handler, which copies the first entries into the slots and removes
 * them from the list so the adapter shows only the remaining ones. Follow buttons on the slots
 * post add or delete requests, and on success messages 2 and 3 update the slot recorded in
 * focusClick. The banner request starts in onAttach, and its URLs reach the slider through message
 * 4.
 */
package com.android.rufan.listen.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.SingerInfoActivity;
import com.android.rufan.listen.adapter.RankingSingerAdapter;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.ImageSlideView;
import com.android.rufan.listen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and the ViewInject fields and Event methods
 * below are bound to that layout through xUtils.
 */
@ContentView(R.layout.fragment_list_singer)
public class RankingSingerFragment extends BaseFragment {
    @ViewInject(R.id.singer_ranking_slider_view)
    private ImageSlideView singer_ranking_slider_view;

    /**
     * Today tab group: the icon and text are toggled with setSelected and the underline with its
     * visibility. The week and total groups below follow the same pattern.
     */
    @ViewInject(R.id.singer_today_img)
    private ImageView singer_today_img;
    @ViewInject(R.id.singer_today_text)
    private TextView singer_today_text;
    @ViewInject(R.id.singer_today_line)
    private View singer_today_line;

    @ViewInject(R.id.singer_week_img)
    private ImageView singer_week_img;
    @ViewInject(R.id.singer_week_text)
    private TextView singer_week_text;
    @ViewInject(R.id.singer_week_line)
    private View singer_week_line;

    @ViewInject(R.id.singer_total_img)
    private ImageView singer_total_img;
    @ViewInject(R.id.singer_total_text)
    private TextView singer_total_text;
    @ViewInject(R.id.singer_total_line)
    private View singer_total_line;

    /**
     * Header slot one shows the first-ranked singer, and the two and three groups below mirror it
     * for the second and third entries. The focus button image switches between
     * img_singer_focus_al when the singer is followed and img_singer_focus when not.
     */
    @ViewInject(R.id.ranking_singer_one_img)
    private ImageView ranking_singer_one_img;
    @ViewInject(R.id.ranking_singer_one_focus_bt)
    private ImageView ranking_singer_one_focus_bt;
    @ViewInject(R.id.ranking_singer_one_name_text)
    private TextView ranking_singer_one_name_text;
    @ViewInject(R.id.ranking_singer_one_gift_num_text)
    private TextView ranking_singer_one_gift_num_text;

    @ViewInject(R.id.ranking_singer_two_img)
    private ImageView ranking_singer_two_img;
    @ViewInject(R.id.ranking_singer_two_focus_bt)
    private ImageView ranking_singer_two_focus_bt;
    @ViewInject(R.id.ranking_singer_two_name_text)
    private TextView ranking_singer_two_name_text;
    @ViewInject(R.id.ranking_singer_two_gift_num_text)
    private TextView ranking_singer_two_gift_num_text;

    @ViewInject(R.id.ranking_singer_three_img)
    private ImageView ranking_singer_three_img;
    @ViewInject(R.id.ranking_singer_three_focus_bt)
    private ImageView ranking_singer_three_focus_bt;
    @ViewInject(R.id.ranking_singer_three_name_text)
    private TextView ranking_singer_three_name_text;
    @ViewInject(R.id.ranking_singer_three_gift_num_text)
    private TextView ranking_singer_three_gift_num_text;

    /**
     * The adapter is given singerList, and every change to that list in this fragment is followed
     * by notifyDataSetChanged. After message 1 the list holds only the entries from the fourth
     * rank on.
     */
    @ViewInject(R.id.ranking_singer_list_view)
    private MyListView ranking_singer_list_view;
    private RankingSingerAdapter singerAdapter;
    private List<Singer> singerList;

    /**
     * Containers for slots two and three are set INVISIBLE when a ranking has too few entries, so
     * they keep their space in the layout.
     */
    @ViewInject(R.id.ranking_singer_two_view)
    private RelativeLayout ranking_singer_two_view;
    @ViewInject(R.id.ranking_singer_three_view)
    private RelativeLayout ranking_singer_three_view;

    /**
     * The singers currently shown in the three slots. setSing1, setSing2 and setSing3 take them
     * from singerList before those entries are removed from it.
     */
    private Singer singer1;
    private Singer singer2;
    private Singer singer3;
    /**
     * The slot whose follow button was tapped last: 1, 2 or 3, and 0 before any tap. Messages 2
     * and 3 read it when the reply arrives to choose which slot to update.
     */
    private int focusClick = 0;

    /**
     * Counts the ranking requests. An answer to any but the latest one is dropped.
     */
    private int lastRequest;


    /**
     * Banner image URLs, each already prefixed with the media host. getBanner appends to it and
     * message 4 reads it.
     */
    private List<String> imageUrls;
    /**
     * Circular image options with img_tmp_head as the loading and failure picture, used for the
     * three slot avatars.
     */
    private ImageOptions imageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lists and options are created before init and changeAttr1, because the adapter needs
        // singerList and the first request clears that list and notifies the adapter.
        singerList = new ArrayList<>();
        imageUrls = new ArrayList<>();
        imageOptions = new ImageOptions.Builder().setCircular(true)
                .setLoadingDrawableId(R.mipmap.img_tmp_head).setFailureDrawableId(R.mipmap.img_tmp_head).build();
        init();
        // Starts with the today tab selected and its ranking requested.
        changeAttr1();
    }

    /**
     * Must run before any getNationUserData call, since that method calls notifyDataSetChanged on
     * singerAdapter.
     */
    private void init() {
        singerAdapter = new RankingSingerAdapter(getActivity(), singerList);
        ranking_singer_list_view.setAdapter(singerAdapter);
        ranking_singer_list_view.setFocusable(false);
    }

    /**
     * Tab taps only rerun the matching changeAttr method, so tapping the tab that is already
     * selected sends a fresh request for the same ranking.
     */
    @Event(value = R.id.singer_today_view, type = View.OnClickListener.class)
    private void todayClick(View view) {
        changeAttr1();
    }

    @Event(R.id.singer_week_view)
    private void weekClick(View view) {
        changeAttr2();
    }

    @Event(R.id.singer_total_view)
    private void totalClick(View view) {
        changeAttr3();
    }

    /**
     * singer1, singer2 and singer3 are assigned only when ranking data arrives. A tap on a slot
     * before then has no Singer behind it and does nothing.
     */
    @Event(R.id.ranking_singer_one_view)
    private void singerClick1(View view) {
        if (singer1 == null) {
            return;
        }
        // Opens the singer page with the user id, the full avatar URL (media host prefix plus the
        // relative image path) and the name. Slots two and three do the same with their own
        // singer.
        startActivity(new Intent(getActivity(), SingerInfoActivity.class).putExtra("singer_userid", singer1.getUserId()).
                putExtra("singer_headerurl", "http://media.songhost.example"+singer1.getImgUrl()).putExtra("singer_name", singer1.getName()));
    }

    /**
     * The current focus flag picks delete or add, and focusClick records slot 1 so that the reply
     * updates this slot. The flag itself changes only when the server answers with code "0000".
     */
    @Event(R.id.ranking_singer_one_focus_bt)
    private void singerFocusClick1(View view) {
        if (singer1 == null) {
            return;
        }
        focusClick = 1;
        if (singer1.isFocus()) {
            delIdol(singer1);
        } else {
            addIdol(singer1);
        }
    }

    @Event(R.id.ranking_singer_two_view)
    private void singerClick2(View view) {
        if (singer2 == null) {
            return;
        }
        startActivity(new Intent(getActivity(), SingerInfoActivity.class).putExtra("singer_userid", singer2.getUserId())
                .putExtra("singer_headerurl", "http://media.songhost.example"+singer2.getImgUrl()).putExtra("singer_name", singer2.getName()));
    }

    /**
     * Same toggle as slot one, recording slot 2.
     */
    @Event(R.id.ranking_singer_two_focus_bt)
    private void singerFocusClick2(View view) {
        if (singer2 == null) {
            return;
        }
        focusClick = 2;
        if (singer2.isFocus()) {
            delIdol(singer2);
        } else {
            addIdol(singer2);
        }
    }

    @Event(R.id.ranking_singer_three_view)
    private void singerClick3(View view) {
        if (singer3 == null) {
            return;
        }
        startActivity(new Intent(getActivity(), SingerInfoActivity.class).putExtra("singer_userid", singer3.getUserId())
                .putExtra("singer_headerurl", "http://media.songhost.example"+singer3.getImgUrl()).putExtra("singer_name", singer3.getName()));
    }

    /**
     * Same toggle as slot one, recording slot 3.
     */
    @Event(R.id.ranking_singer_three_focus_bt)
    private void singerFocusClick3(View view) {
        if (singer3 == null) {
            return;
        }
        focusClick = 3;
        if (singer3.isFocus()) {
            delIdol(singer3);
        } else {
            addIdol(singer3);
        }
    }


    /**
     * Sends the request with rankType 1 before restyling, so the highlight changes at once while
     * the reply arrives later. The other tabs' underlines use INVISIBLE rather than GONE, so the
     * tab row keeps its layout.
     */
    private void changeAttr1() {
        getNationUserData(1, 1);
        singer_today_text.setSelected(true);
        singer_week_text.setSelected(false);
        singer_total_text.setSelected(false);
        singer_today_img.setSelected(true);
        singer_week_img.setSelected(false);
        singer_total_img.setSelected(false);
        singer_today_line.setVisibility(View.VISIBLE);
        singer_week_line.setVisibility(View.INVISIBLE);
        singer_total_line.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as changeAttr1, for rankType 2 and the week tab.
     */
    private void changeAttr2() {
        getNationUserData(2, 1);
        singer_today_text.setSelected(false);
        singer_week_text.setSelected(true);
        singer_total_text.setSelected(false);
        singer_today_img.setSelected(false);
        singer_week_img.setSelected(true);
        singer_total_img.setSelected(false);
        singer_today_line.setVisibility(View.INVISIBLE);
        singer_week_line.setVisibility(View.VISIBLE);
        singer_total_line.setVisibility(View.INVISIBLE);
    }

    /**
     * Same as changeAttr1, for rankType 3 and the total tab.
     */
    private void changeAttr3() {
        getNationUserData(3, 1);
        singer_today_text.setSelected(false);
        singer_week_text.setSelected(false);
        singer_total_text.setSelected(true);
        singer_today_img.setSelected(false);
        singer_week_img.setSelected(false);
        singer_total_img.setSelected(true);
        singer_today_line.setVisibility(View.INVISIBLE);
        singer_week_line.setVisibility(View.INVISIBLE);
        singer_total_line.setVisibility(View.VISIBLE);
    }

    /**
     * 获取歌手排行榜
     */
    private void getNationUserData(int rankType, int page) {
        // The list is cleared before the request is sent. If the request fails, a JSON error
        // occurs, the code is not "0000", or the list is empty, no message is sent and the
        // header slots keep the previous ranking above the emptied list.
        singerList.clear();
        // Notifies at once so the list view drops the old rows while the request is in flight.
        singerAdapter.notifyDataSetChanged();
        // Each call takes a new number, and the callback compares it with lastRequest. If today
        // and then week are tapped quickly, lastRequest is 2 and the today reply (request 1) is
        // ignored. Only the week entries are added to the list that the latest call cleared.
        final int request = ++lastRequest;
        final String url = ServicePort.SELECT_USER_RANKING;
        LogUtils.showLogD("SELECT_USER_RANKING url === " + url);
        final XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // The user id sent is the account value stored through DatasUtil.
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("rankType", rankType);//3为总榜，2为本周，1为今天
        // Callers here always pass page 1, so only the first page of each ranking is loaded.
        params.addParameter("pageNum", page);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (request != lastRequest) {
                    return;
                }
                String responce = result.toString();
                LogUtils.showLogD("----->歌手返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Any code other than "0000" leaves singerList empty and sends no message.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(data.toString())) {
                                JSONArray lists = data.getJSONArray("list");
                                if (lists != null) {
                                    if (lists.length() > 0) {
                                        // Each entry becomes a Singer with id, nickname, relative
                                        // logo path and total play count; the media host is added
                                        // only when the avatar is shown. A missing key throws
                                        // JSONException and ends the loop, which leaves earlier
                                        // entries in singerList without sending message 1.
                                        for (int i = 0; i < lists.length(); i++) {
                                            JSONObject item = lists.getJSONObject(i);
                                            Singer singer = new Singer();
                                            singer.setUserId(item.getString("userId"));
                                            singer.setName(item.getString("nickname"));
                                            singer.setImgUrl(item.getString("logoPath"));
                                            singer.setPlayAllNum(item.getInt("playNumberAll"));
                                            // An idolFlg of "0" means not followed, and any other
                                            // value is taken as followed.
                                            if (item.getString("idolFlg").equals("0")) {
                                                singer.setFocus(false);
                                            } else {
                                                singer.setFocus(true);
                                            }
                                            singerList.add(singer);
                                        }
                                        LogUtils.showLogD("singerList1 === " + singerList.size());
                                        // Sent only after at least one entry was added. The
                                        // handler splits the list between the header slots and the
                                        // adapter.
                                        handler.sendEmptyMessage(1);
                                    }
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
                // Failures are only logged, and the list stays empty as cleared above.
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
     * Message 1 lays out a new ranking, 2 and 3 apply a successful follow or unfollow to the slot
     * in focusClick, and 4 loads the banner. The network callbacks only post these codes and leave
     * the related view updates to this handler.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // With one entry, slot one is filled, slots two and three are hidden, and the list
                // becomes empty. With five entries, the slots get entries 0, 1 and 2, those are
                // removed, and the adapter shows the remaining two.
                if (singerList.size() == 1) {
                    setSing1();
                    ranking_singer_two_view.setVisibility(View.INVISIBLE);
                    ranking_singer_three_view.setVisibility(View.INVISIBLE);
                    singerList.remove(singer1);
                } else if (singerList.size() == 2) {
                    // Slot two is made visible again because an earlier one-entry ranking may have
                    // hidden it.
                    ranking_singer_two_view.setVisibility(View.VISIBLE);
                    // The setSing calls must come before the removals, since they read the fixed
                    // indexes 0, 1 and 2 of singerList.
                    setSing1();
                    setSing2();
                    ranking_singer_three_view.setVisibility(View.INVISIBLE);
                    singerList.remove(singer1);
                    singerList.remove(singer2);
                } else if (singerList.size() > 2) {
                    ranking_singer_two_view.setVisibility(View.VISIBLE);
                    ranking_singer_three_view.setVisibility(View.VISIBLE);
                    setSing1();
                    setSing2();
                    setSing3();
                    singerList.remove(singer1);
                    singerList.remove(singer2);
                    singerList.remove(singer3);
                } else {
                    LogUtils.showCenterToast(getActivity(), "暂无榜单");
                }
                // Refreshes the list with the entries left after the top ones were removed.
                singerAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {  //点击关注
                // The focusClick value at handling time picks the slot. The button image and the
                // Singer's flag change together, so the next tap sends the opposite request.
                if (focusClick == 1) {
                    ranking_singer_one_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
                    singer1.setFocus(true);
                } else if (focusClick == 2) {
                    ranking_singer_two_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
                    singer2.setFocus(true);
                } else if (focusClick == 3) {
                    ranking_singer_three_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
                    singer3.setFocus(true);
                }
            } else if (msg.what == 3) {  //点击取消
                if (focusClick == 1) {
                    ranking_singer_one_focus_bt.setImageResource(R.mipmap.img_singer_focus);
                    singer1.setFocus(false);
                } else if (focusClick == 2) {
                    ranking_singer_two_focus_bt.setImageResource(R.mipmap.img_singer_focus);
                    singer2.setFocus(false);
                } else if (focusClick == 3) {
                    ranking_singer_three_focus_bt.setImageResource(R.mipmap.img_singer_focus);
                    singer3.setFocus(false);
                }
            } else if (msg.what == 4) {
                // imageUrls is not cleared in this code, so each message 4 adds every URL
                // collected so far. setDelay is given 2000, and commit starts the slider with the
                // added images.
                for (int i = 0; i < imageUrls.size(); i++) {
                    singer_ranking_slider_view.addImageUrl(imageUrls.get(i));
                }
                singer_ranking_slider_view.setDelay(2000);
                singer_ranking_slider_view.commit();
            }
        }
    };

    /**
     * Takes the first entry as singer1 and fills slot one: the avatar is bound with the circular
     * options, then the name, the play count as text, and the follow icon from the focus flag.
     * setSing2 and setSing3 do the same with indexes 1 and 2; they need the list to hold that many
     * entries, which the handler checks first.
     */
    private void setSing1() {
        singer1 = singerList.get(0);
        x.image().bind(ranking_singer_one_img, "http://media.songhost.example" + singer1.getImgUrl(), imageOptions);
        ranking_singer_one_name_text.setText(singer1.getName());
        ranking_singer_one_gift_num_text.setText(singer1.getPlayAllNum() + "");
        if (singer1.isFocus()) {
            ranking_singer_one_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
        } else {
            ranking_singer_one_focus_bt.setImageResource(R.mipmap.img_singer_focus);
        }
    }

    private void setSing2() {
        singer2 = singerList.get(1);
        x.image().bind(ranking_singer_two_img, "http://media.songhost.example" + singer2.getImgUrl(), imageOptions);
        ranking_singer_two_name_text.setText(singer2.getName());
        ranking_singer_two_gift_num_text.setText(singer2.getPlayAllNum() + "");
        if (singer2.isFocus()) {
            ranking_singer_two_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
        } else {
            ranking_singer_two_focus_bt.setImageResource(R.mipmap.img_singer_focus);
        }
    }

    private void setSing3() {
        singer3 = singerList.get(2);
        x.image().bind(ranking_singer_three_img, "http://media.songhost.example" + singer3.getImgUrl(), imageOptions);
        ranking_singer_three_name_text.setText(singer3.getName());
        ranking_singer_three_gift_num_text.setText(singer3.getPlayAllNum() + "");
        if (singer3.isFocus()) {
            ranking_singer_three_focus_bt.setImageResource(R.mipmap.img_singer_focus_al);
        } else {
            ranking_singer_three_focus_bt.setImageResource(R.mipmap.img_singer_focus);
        }
    }

    /**
     * 添加关注
     */
    private void addIdol(Singer singer) {
        // Posts a follow request for the given singer, with the current account as userId. The
        // params are built first, but when the account equals the singer's id only a toast is
        // shown and nothing is sent. A reply with code "0000" posts message 2, while other codes,
        // parse errors and failures change nothing.
        final String url = ServicePort.ADD_IDOL;
        final XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("idolUserId", singer.getUserId());
        if (DatasUtil.getUserInfo(getActivity(), "account").equals(singer.getUserId())) {
            LogUtils.showCenterToast(getActivity(), "不能关注自己");
        } else {
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->添加关注返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            if (jsonObject.getString("code").equals("0000")) {
                                handler.sendEmptyMessage(2);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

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


    private void delIdol(Singer singer) {
        // Unfollow counterpart of addIdol, using DELETE_IDOL, and a successful reply posts message
        // 3. The self check and its toast text are the same as in addIdol.
        final String url = ServicePort.DELETE_IDOL;
        final XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("idolUserId", singer.getUserId());
        if (DatasUtil.getUserInfo(getActivity(), "account").equals(singer.getUserId())) {
            LogUtils.showCenterToast(getActivity(), "不能关注自己");
        } else {
            api.post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String responce = result.toString();
                    LogUtils.showLogD("----->取消关注返回数据----->" + responce);
                    if (!TextUtils.isEmpty(responce)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responce);
                            if (jsonObject.getString("code").equals("0000")) {
                                handler.sendEmptyMessage(3);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }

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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The banner request starts as soon as the fragment is attached, before its view is
        // created. Its reply reaches the slider only through message 4.
        getBanner();
    }

    /**
     * 获取banner
     */
    private void getBanner() {
        // Requests banners with bannerType 2. Each entry's imagePath is prefixed with the media
        // host and appended to imageUrls, and message 4 is sent only when the data array is
        // non-empty. Failures and parse errors produce no message.
        final String url = ServicePort.HOME_BANNER;
        final XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("bannerType", 2);
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->banner返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = jsonArray.getJSONObject(i);
                                    LogUtils.showLogD("00000");
                                    imageUrls.add("http://media.songhost.example" + item.getString("imagePath"));
                                }
                                handler.sendEmptyMessage(4);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }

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
