/*
 * Loads the signed-in user's favourite works from the server into a pull-to-refresh list and keeps
 * the list in step with removals. onViewCreated creates the empty list, the adapter over that same
 * list and the row listener, then sends one request; its reply builds a Song for each record and
 * notifies the adapter. The delete button in a slide row asks the server to drop the work, and the
 * Song leaves the list only when the reply code is "0000". Tapping a row opens VideoPlayActivity
 * with the work's id and name. Both requests send the "account" value from DatasUtil as userId.
 */
package com.android.rufan.listen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.adapter.InterestSongAdapter;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.http.ServicePort;
import com.android.rufan.listen.http.XUtilHttp;
import com.android.rufan.listen.slide.ISlide;
import com.android.rufan.listen.slide.OnClickSlideItemListener;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * My favourite works, from the server. A row opens the player; its slide button takes it out of
 * my favourites.
 */
@ContentView(R.layout.fragment_interest_song)
public class InterestSongFragment extends BaseFragment {

    /**
     * Set by the view injection in BaseFragment.onCreateView, so it is ready only from
     * onViewCreated on.
     */
    @ViewInject(R.id.fragment_interest_song_list_view)
    private PullToRefreshListView fragment_interest_song_list_view;

    private InterestSongAdapter interestSongAdapter;
    /**
     * The same list object the adapter reads; rows change only through this list plus
     * notifyDataSetChanged.
     */
    private List<Song> songList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter are created before getFavoriteOpus, since its callback adds to
        // both.
        songList = new ArrayList<>();
        interestSongAdapter = new InterestSongAdapter(getActivity(), songList);
        fragment_interest_song_list_view.setAdapter(interestSongAdapter);
        // Attaches the adapter's slide handling to this list view so that row and button taps
        // reach InterestSongItemClick.
        interestSongAdapter.setupListView(fragment_interest_song_list_view);
        interestSongAdapter.setOnClickSlideItemListener(new InterestSongItemClick());
        getFavoriteOpus();
    }

    /** 获取收藏的作品 */
    private void getFavoriteOpus() {
        XUtilHttp api = new XUtilHttp();
        // getParam supplies the endpoint and the common parameters; userId is the only one added
        // here.
        RequestParams params = api.getParam(getActivity(), ServicePort.GET_FAVORITE_OPUS);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("----->收藏作品返回数据----->" + result);
                // An empty reply leaves the list as it was.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Any code other than "0000" is dropped silently and adds no rows.
                        if (jsonObject.getString("code").equals("0000")) {
                            // Records are read from data.list; a missing key throws JSONException,
                            // which is only printed.
                            JSONArray lists = jsonObject.getJSONObject("data").getJSONArray("list");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = lists.getJSONObject(i);
                                Song song = new Song();
                                // The record's int id is kept as the Song id; delFavoriteOpus
                                // sends it as opusId and the player receives it as song_id.
                                song.setId(item.getInt("id"));
                                // musicId is stored separately as the song id string; neither the
                                // removal nor the player reads it.
                                song.setSongId(item.getString("musicId"));
                                song.setSongName(item.getString("opusName"));
                                // coverPath is appended to the fixed media host to form the
                                // cover's full address.
                                song.setSongImageUrl("http://media.example" + item.getString("coverPath"));
                                // The rows label types from 0 (独唱), the server counts them from 1.
                                song.setProType(item.getInt("opusType") - 1);
                                // Only the nickname is known for the singer here, so it is built
                                // from that one value.
                                song.setSinger(new Singer(item.getString("userNickname")));
                                songList.add(song);
                            }
                            // One notify after the loop shows all rows from this reply together.
                            interestSongAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures are only logged, leaving the list empty.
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

    /** 取消收藏作品 */
    private void delFavoriteOpus(final Song song) {
        // song is final so the callback can remove this same instance once the server confirms.
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), ServicePort.DEL_OPUS);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        // Sends the int id read from the record's "id", not its musicId.
        params.addParameter("opusId", song.getId());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // Removal happens only on "0000"; on any other code the row stays and no
                    // message is shown.
                    if (new JSONObject(result).getString("code").equals("0000")) {
                        // Song identity decides which entry goes, and it is the instance taken
                        // from the list by position.
                        songList.remove(song);
                        interestSongAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    /**
     * Splits the taps reported by slide rows: buttons inside a row go to onClick, and the row body
     * goes to onItemClick.
     */
    private class InterestSongItemClick implements OnClickSlideItemListener {

        @Override
        public void onClick(ISlide iSlideView, View v, int position) {
            // Only the delete button acts; taps on other buttons in the row are ignored.
            if (v.getId() == R.id.item_interest_song_btn_del) {
                // The row slides shut first, whatever the server later answers.
                iSlideView.close();
                delFavoriteOpus(songList.get(position));
            }
        }

        @Override
        public void onItemClick(ISlide iSlideView, View v, int position) {
            // The player gets the Song id (the record's "id") as song_id and the work's name as
            // song_name, both read from the same position.
            startActivity(new Intent(getActivity(), VideoPlayActivity.class).putExtra("song_id", songList.get(position).getId())
                    .putExtra("song_name", songList.get(position).getSongName()));
        }
    }
}
