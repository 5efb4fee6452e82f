/*
 * Shows a national song ranking with three tabs (today, week and total), a banner slider, a
 * separately displayed first place and a grid of the remaining songs. Each tab click goes through
 * a changeAttr method, which clears the list, sends a new request through getNationData and moves
 * the tab highlight. Parsed songs go into songList, the same list the grid adapter holds, and the
 * handler then moves entry 0 into the first-place panel. Banner paths fetched by getBanner collect
 * in imageUrls and reach the slider through the same handler. Clicking a song reports a play,
 * records it in history and opens the video player.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.adapter.RankingNationAdapter;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.android.rufan.listen.view.GlideRoundTransform;
import com.android.rufan.listen.view.ImageSlideView;
import com.android.rufan.listen.view.MyGridView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_list_nation)
public class RankingNationFragment extends BaseFragment {
    @ViewInject(R.id.nation_ranking_slider_view)
    private ImageSlideView nation_ranking_slider_view;
    @ViewInject(R.id.nation_total_img)
    private ImageView nation_total_img;
    @ViewInject(R.id.nation_week_img)
    private ImageView nation_week_img;
    @ViewInject(R.id.nation_today_img)
    private ImageView nation_today_img;
    @ViewInject(R.id.nation_total_text)
    private TextView nation_total_text;
    @ViewInject(R.id.nation_week_text)
    private TextView nation_week_text;
    @ViewInject(R.id.nation_today_text)
    private TextView nation_today_text;
    @ViewInject(R.id.nation_total_line)
    private View nation_total_line;
    @ViewInject(R.id.nation_week_line)
    private View nation_week_line;
    @ViewInject(R.id.nation_today_line)
    private View nation_today_line;
    @ViewInject(R.id.ranking_nation_one_img)
    private ImageView ranking_nation_one_img;
    @ViewInject(R.id.ranking_nation_one_name_text)
    private TextView ranking_nation_one_name_text;
    @ViewInject(R.id.ranking_nation_one_song_name_text)
    private TextView ranking_nation_one_song_name_text;
    @ViewInject(R.id.ranking_nation_one_song_num_text)
    private TextView ranking_nation_one_song_num_text;
    @ViewInject(R.id.ranking_nation_list_view)
    private MyGridView ranking_nation_list_view;
    /**
     * Built in init over the songList object itself, so any change to that list shows in the grid
     * after notifyDataSetChanged.
     */
    private RankingNationAdapter rankingNationAdapter;
    /**
     * Holds the ranking from second place down once the handler has removed entry 0; grid
     * positions index straight into it.
     */
    private List<Song> songList;
    /**
     * Banner URLs, already prefixed with the media host, appended by getBanner and read by the
     * handler on message 2.
     */
    private List<String> imageUrls;
    /**
     * First-place song kept out of songList; the handler sets it together with songOneId and
     * songOneName.
     */
    private Song songOne;

    /**
     * -1 means no ranking answer has filled first place yet; clicking the first-place panel then
     * only shows a toast.
     */
    private int songOneId = -1;

    private String songOneName = "";

    /**
     * Counts the ranking requests. An answer to any but the latest one is dropped.
     */
    private int lastRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh lists on every resume, and init then builds a new adapter over the new songList,
        // so the ranking reloads each time the fragment resumes.
        songList = new ArrayList<>();
        imageUrls = new ArrayList<>();
        init();
    }

    /**
     * changeAttr1 sends its request before the adapter exists, which is why getNationData only
     * notifies the adapter when it is not null.
     */
    private void init() {
        //首次上载数据
        changeAttr1();

        rankingNationAdapter = new RankingNationAdapter(getActivity(), songList);
        ranking_nation_list_view.setAdapter(rankingNationAdapter);
        ranking_nation_list_view.setFocusable(false);
    }

    /**
     * 列表点击事件
     */
    @Event(value = R.id.ranking_nation_list_view, type = AdapterView.OnItemClickListener.class)
    private void onListClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes songList, which no longer holds first place, so grid position 0 is the
        // second-ranked song. The play report is sent without waiting for its answer.
        addPlayNum(songList.get(position).getId());

        //添加播放歌曲历史数据
        DatasUtil.addHistorySongData(getActivity(), songList.get(position).getId(),
                songList.get(position).getSongName(), songList.get(position).getSongImageUrl(),
                songList.get(position).getSinger().getName(), songList.get(position).getProType());

        // The player receives the song's id and name under the keys song_id and song_name.
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("song_id", songList.get(position).getId());
        intent.putExtra("song_name", songList.get(position).getSongName());
        startActivity(intent);
    }

    /**
     * id：今日
     */
    @Event(value = R.id.relative_nation_today, type = View.OnClickListener.class)
    private void todayClick(View view) {
        changeAttr1();
    }

    /**
     * id：本周
     */
    @Event(value = R.id.relative_nation_week)
    private void weekClick(View view) {
        changeAttr2();
    }

    /**
     * id：总榜
     */
    @Event(value = R.id.relative_nation_total)
    private void totalClick(View view) {
        changeAttr3();
    }

    /**
     * id: 第一名
     */
    @Event(value = R.id.relative_one_song)
    private void songOneClick(View view) {
        //第一名为虚位，无播放方法
        if (songOneId == -1){
            // Reached when no ranking answer has set first place yet.
            LogUtils.showCenterToast(getActivity(),"虚位以待");
        }else{
            LogUtils.showLogD("songOneId === " + songOneId);
            // Same steps as a grid click, using the stored first-place fields instead of a list
            // entry.
            addPlayNum(songOneId);

            //添加播放歌曲历史数据
            DatasUtil.addHistorySongData(getActivity(), songOneId,
                    songOneName, songOne.getSongImageUrl(),
                    songOne.getSinger().getName(), songOne.getProType());
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("song_id", songOneId);
            intent.putExtra("song_name", songOneName);
            startActivity(intent);
        }
    }

    /**
     * Today tab: requests rankType 1, page 1, then selects only the today text and icon and shows
     * only the today underline; changeAttr2 and changeAttr3 do the same for week (2) and total
     * (3).
     */
    private void changeAttr1() {
        getNationData(1, 1);
        //全国排行“今天”
        nation_today_text.setSelected(true);
        nation_week_text.setSelected(false);
        nation_total_text.setSelected(false);
        nation_today_img.setSelected(true);
        nation_week_img.setSelected(false);
        nation_total_img.setSelected(false);
        nation_today_line.setVisibility(View.VISIBLE);
        nation_week_line.setVisibility(View.INVISIBLE);
        nation_total_line.setVisibility(View.INVISIBLE);
    }

    private void changeAttr2() {
        getNationData(2, 1);
        //本周
        nation_today_text.setSelected(false);
        nation_week_text.setSelected(true);
        nation_total_text.setSelected(false);
        nation_today_img.setSelected(false);
        nation_week_img.setSelected(true);
        nation_total_img.setSelected(false);
        nation_today_line.setVisibility(View.INVISIBLE);
        nation_week_line.setVisibility(View.VISIBLE);
        nation_total_line.setVisibility(View.INVISIBLE);
    }

    private void changeAttr3() {
        getNationData(3, 1);
        //总榜
        nation_today_text.setSelected(false);
        nation_week_text.setSelected(false);
        nation_total_text.setSelected(true);
        nation_today_img.setSelected(false);
        nation_week_img.setSelected(false);
        nation_total_img.setSelected(true);
        nation_today_line.setVisibility(View.INVISIBLE);
        nation_week_line.setVisibility(View.INVISIBLE);
        nation_total_line.setVisibility(View.VISIBLE);
    }


    /**
     * Callers here always ask for page 1.
     */
    private void getNationData(int rankType, final int page) {
        // The list is cleared before the request is sent. Parsed entries are added to the same
        // list the adapter holds. The first call comes before init() builds the adapter.
        songList.clear();
        if (rankingNationAdapter != null) {
            rankingNationAdapter.notifyDataSetChanged();
        }
        // Example: tapping today and then week quickly gives requests n and n+1; if the answer to
        // n arrives last, lastRequest is already n+1 and that answer is ignored, so today's songs
        // never mix into the week list.
        final int request = ++lastRequest;

        String url = ServicePort.SELECT_OPUS_RANKING;
        LogUtils.showLogD("getNationData url === " + url);
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        // The account stored in user info is sent as userId.
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        params.addParameter("rankType", rankType);
        params.addParameter("pageNum", page);

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (request != lastRequest) {
                    return;
                }
                String responce = result.toString();
                LogUtils.showLogD("----->作品返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        // Only code 0000 is handled; any other code leaves songList empty and the
                        // first-place panel unchanged.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            if (!TextUtils.isEmpty(jsonData.toString())) {

                                JSONArray jsonArray = jsonData.getJSONArray("list");
                                // Entries are appended in server order, so the first one returned
                                // becomes first place in the handler.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // getInt and getString throw JSONException when a key is
                                        // missing; the loop then stops, entries already added stay
                                        // in songList, and message 1 is not sent.
                                        JSONObject jsonIn = jsonArray.getJSONObject(i);
                                        Song song = new Song();
                                        Singer singer = new Singer();
                                        song.setId(jsonIn.getInt("id"));
                                        song.setSongId(jsonIn.getString("musicId"));
                                        // Every ranking entry gets type 1, which the click
                                        // handlers pass on to the history record.
                                        song.setProType(1);
                                        song.setSongImageUrl(jsonIn.getString("coverPath"));
                                        song.setSongName(jsonIn.getString("opusName"));
                                        song.setListenNum(jsonIn.getString("playNumber"));
                                        singer.setName(jsonIn.getString("userNickname"));
                                        singer.setVipLevel(jsonIn.getInt("vipGrade"));
                                        // vipFlg 0 means not VIP; any other value counts as VIP.
                                        if (jsonIn.getInt("vipFlg") == 0) {
                                            singer.setVip(false);
                                        } else {
                                            singer.setVip(true);
                                        }
                                        song.setSinger(singer);
                                        songList.add(song);
                                    }

                                    // Sent only after the loop has added at least one entry; with
                                    // an empty list no message goes out and the first-place panel
                                    // keeps whatever it showed before.
                                    handler.sendEmptyMessage(1);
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
                // Failures are only logged; the list stays cleared and the first-place panel keeps
                // its previous song.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //广告图获取
        getBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //结束轮播
        nation_ranking_slider_view.releaseResource();
    }

    //更新歌曲播放次数
    private void addPlayNum(int opusId) {
        // The answer is only logged and a failure is ignored, so opening the player does not
        // depend on this request.
        String url = ServicePort.UPDATE_MUSIC_PLAY_NUMBER;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("opusId", opusId);

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->更新播放次数返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            LogUtils.showLogD("播放次数更新成功");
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


    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The answer can arrive after the fragment has left its activity.
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 1) {
                LogUtils.showLogD("list Size === " + songList.size());
                // The cover path from the server is relative and gets the media host prefix; if
                // loading fails, tmp_song_bg is shown, and GlideRoundTransform is applied with 4.
                Glide.with(getActivity())
                        .load("http://media.example" +
                                songList.get(0).getSongImageUrl())
                        .error(R.mipmap.tmp_song_bg)
                        .transform(new GlideRoundTransform(getActivity(), 4)).into(ranking_nation_one_img);
                ranking_nation_one_name_text.setText(songList.get(0).getSinger().getName());
                ranking_nation_one_song_name_text.setText(songList.get(0).getSongName());
                ranking_nation_one_song_num_text.setText(songList.get(0).getListenNum());

                // Example: an answer of five songs puts the first in this panel and leaves four in
                // the grid after the removal below.
                songOne = songList.get(0);
                songOneId = songList.get(0).getId();
                songOneName = songList.get(0).getSongName();

                // 第一名单独显示，不放入列表
                songList.remove(0);
                // The grid redraws from the shortened list.
                rankingNationAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                // Every URL collected in imageUrls is added each time message 2 arrives.
                for (int i = 0; i < imageUrls.size(); i++) {
                    nation_ranking_slider_view.addImageUrl(imageUrls.get(i));
                }

                // setDelay and commit are called only after all URLs have been added.
                nation_ranking_slider_view.setDelay(2000);
                nation_ranking_slider_view.commit();
            }
        }
    };

    private void getBanner() {
        String url = ServicePort.HOME_BANNER;
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), url);
        params.addParameter("bannerType", 1);

        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String responce = result.toString();
                LogUtils.showLogD("----->banner返回数据----->" + responce);
                if (!TextUtils.isEmpty(responce)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responce);
                        if (jsonObject.getString("code").equals("0000")) {
                            // Here data is an array, unlike the ranking answer, where data is an
                            // object holding list.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonData = jsonArray.getJSONObject(i);

                                    // A missing imagePath throws JSONException; URLs added before
                                    // it stay in imageUrls, but message 2 is not sent.
                                    imageUrls.add("http://media.example" + jsonData.getString("imagePath"));
                                }

                                handler.sendEmptyMessage(2);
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }



}
