/*
 * Loads the signed-in user's favourite accompaniments from the server into a pull-to-refresh list
 * and keeps the list in step with removals. onViewCreated builds the empty list, the adapter over
 * that same list and the row listener, then sends one request; its reply fills the list and
 * notifies the adapter. Tapping a row's delete button sends a removal request and takes the SongBg
 * out of the list only after the server answers with code "0000". Tapping the row itself opens
 * SongTryActivity with that SongBg. Both requests identify the user by the "account" value from
 * DatasUtil.
 */
package com.android.rufan.listen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.SongTryActivity;
import com.android.rufan.listen.adapter.InterestBgAdapter;
import com.android.rufan.listen.bean.SongBg;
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
 * My favourite accompaniments, from the server. A row opens the try screen; its slide button
 * takes it out of my favourites.
 */
@ContentView(R.layout.fragment_interest_bg)
public class InterestBgFragment extends BaseFragment {

    /**
     * Filled by the view injection in BaseFragment.onCreateView, so it is only usable from
     * onViewCreated onward.
     */
    @ViewInject(R.id.fragment_interest_bg_list_view)
    private PullToRefreshListView fragment_interest_bg_list_view;

    private InterestBgAdapter interestBgAdapter;
    /**
     * Shared with the adapter by reference: adding or removing here and then calling
     * notifyDataSetChanged is how rows change.
     */
    private List<SongBg> songBgList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list and adapter must exist before getFavoriteMusic runs, because its callback
        // writes into both.
        songBgList = new ArrayList<>();
        interestBgAdapter = new InterestBgAdapter(getActivity(), songBgList);
        fragment_interest_bg_list_view.setAdapter(interestBgAdapter);
        // Lets the adapter bind its slide rows to this list view, so that
        // setOnClickSlideItemListener can report taps on them.
        interestBgAdapter.setupListView(fragment_interest_bg_list_view);
        interestBgAdapter.setOnClickSlideItemListener(new InterestBgItemClick());
        getFavoriteMusic();
    }

    /** 获取收藏的伴奏 */
    private void getFavoriteMusic() {
        XUtilHttp api = new XUtilHttp();
        // The endpoint and common parameters come from XUtilHttp.getParam; only userId is added
        // here.
        RequestParams params = api.getParam(getActivity(), ServicePort.GET_FAVORITE_MUSIC);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.showLogD("----->收藏伴奏返回数据----->" + result);
                // An empty reply is ignored and the list stays as it was.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only "0000" counts as success; any other code leaves the list untouched
                        // and is not reported.
                        if (jsonObject.getString("code").equals("0000")) {
                            // The records sit under data.list; a missing key throws JSONException,
                            // which is only printed.
                            JSONArray lists = jsonObject.getJSONObject("data").getJSONArray("list");
                            for (int i = 0; i < lists.length(); i++) {
                                JSONObject item = lists.getJSONObject(i);
                                SongBg songBg = new SongBg();
                                // musicId becomes the SongBg id, which delFavoriteMusic later
                                // sends back as musicId.
                                songBg.setId(item.getString("musicId"));
                                songBg.setName(item.getString("musicName"));
                                songBg.setAuthor(item.getString("author"));
                                songBg.setFilePath(item.getString("filePath"));
                                // coverPath is appended to the fixed media host to form the
                                // cover's full address.
                                songBg.setImgUrl("http://media.example" + item.getString("coverPath"));
                                // Length in seconds, read as an int.
                                songBg.setTotalTime(item.getInt("fileTimeLength"));
                                songBgList.add(songBg);
                            }
                            // One notify after the loop redraws every row added by this reply at
                            // once.
                            interestBgAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures are only logged, so the list just stays empty.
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

    /** 取消收藏伴奏 */
    private void delFavoriteMusic(final SongBg songBg) {
        // The parameter is final so the callback can remove this same SongBg instance when the
        // server confirms.
        XUtilHttp api = new XUtilHttp();
        RequestParams params = api.getParam(getActivity(), ServicePort.DEL_MUSIC);
        params.addParameter("userId", DatasUtil.getUserInfo(getActivity(), "account"));
        // Identifies the accompaniment by the musicId stored when the list was loaded.
        params.addParameter("musicId", songBg.getId());
        api.post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The row is removed only on "0000"; on any other code it stays in the list
                    // and nothing is shown.
                    if (new JSONObject(result).getString("code").equals("0000")) {
                        // SongBg has no equals, so this removes the exact instance taken from the
                        // list by position.
                        songBgList.remove(songBg);
                        interestBgAdapter.notifyDataSetChanged();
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
     * Routes the two kinds of taps the slide rows report: buttons inside a row go to onClick, and
     * the row body goes to onItemClick.
     */
    private class InterestBgItemClick implements OnClickSlideItemListener {

        @Override
        public void onClick(ISlide iSlideView, View v, int position) {
            // Only the delete button is handled here; taps on any other button in the row do
            // nothing.
            if (v.getId() == R.id.item_interest_bg_btn_del) {
                // The row is closed before the request, so it slides shut even if removal later
                // fails.
                iSlideView.close();
                delFavoriteMusic(songBgList.get(position));
            }
        }

        @Override
        public void onItemClick(ISlide iSlideView, View v, int position) {
            // is_history set to true, with the SongBg passed as a Serializable extra, hands the
            // chosen accompaniment to SongTryActivity.
            startActivity(new Intent(getActivity(), SongTryActivity.class).putExtra("is_history", true).putExtra("history_sing_bg", songBgList.get(position)));
        }
    }
}
