/*
 * Shows the stored background-track history as a list of swipeable rows. initView reads the
 * history JSON string from DatasUtil, turns each element into a SongBg row and keeps the parsed
 * array. The row listener deletes an item from both the array and the list, tapping a row opens
 * SongTryActivity, and clearData empties the list and the stored string. Deletes use the same
 * position for jsonArray and songBgList, so the two must hold the same items in the same order.
 */
package com.android.rufan.listen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.SongTryActivity;
import com.android.rufan.listen.adapter.HistoryBgAdapter;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.slide.ISlide;
import com.android.rufan.listen.slide.OnClickSlideItemListener;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.LogUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_history_bg)
public class HistoryBgFragment extends BaseFragment{

    @ViewInject(R.id.fragment_history_bg_list_view)
    private PullToRefreshListView fragment_history_bg_list_view;

    private HistoryBgAdapter historyBgAdapter;
    private List<SongBg> songBgList;
    /**
     * Stays null when no history is stored; otherwise element i corresponds to row i of songBgList
     * because rows are appended in parse order.
     */
    private JSONArray jsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {

        songBgList = new ArrayList<>();

        historyBgAdapter = new HistoryBgAdapter(getActivity(), songBgList);
        fragment_history_bg_list_view.setAdapter(historyBgAdapter);

        // The adapter is attached to the list view and given HistoryBgItemClick, which receives
        // both delete-button clicks and row taps.
        historyBgAdapter.setupListView(fragment_history_bg_list_view);
        historyBgAdapter.setOnClickSlideItemListener(new HistoryBgItemClick());

        fragment_history_bg_list_view.setMode(PullToRefreshBase.Mode.BOTH);

        //本地拿出数据渲染

        String havaData = DatasUtil.getHistorySongBgJson(getActivity());
        // A null or empty string skips parsing and leaves the list empty.
        if (!TextUtils.isEmpty(havaData)) {
            try {
                jsonArray = new JSONArray(havaData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    SongBg songBg = new SongBg();
                    songBg.setId(item.getString("musicId"));
                    songBg.setName(item.getString("name"));
                    // Time is stored as a string and parsed here; a non-numeric value raises
                    // NumberFormatException, which the JSONException handler below does not catch.
                    songBg.setTotalTime(Integer.valueOf(item.getString("time")));
                    songBg.setImgUrl(item.getString("imgUrl"));

                    songBgList.add(songBg);
                }
                // One notify after the loop redraws all parsed rows together.
                historyBgAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    public void clearData() {
        // Does nothing when the list is empty or not yet built, so the stored string is blanked
        // only while rows are shown.
        if (songBgList != null && songBgList.size() != 0) {
            songBgList.clear();
            DatasUtil.setHistorySongBgJson(getActivity(), "");
            historyBgAdapter.notifyDataSetChanged();
        }
    }

    private class HistoryBgItemClick implements OnClickSlideItemListener{

        @Override
        public void onClick(ISlide iSlideView, View v, int position) {
            // call back these view's id when you click slide item.
            if (v.getId() == R.id.item_history_bg_btn_del) {
                LogUtils.showLogD(".........." + position);
                // close or open your slide item.
                iSlideView.close();
                // Writes the stored history back without this row.
                SharedPreferences sp = getActivity().getSharedPreferences("ListenJsonData", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The row leaves the array first and the shortened array is written with commit,
                // which saves synchronously; then the same position is removed from the list.
                jsonArray.remove(position);
                editor.putString("history_songbg_data", jsonArray.toString());
                editor.commit();

                songBgList.remove(position);
                historyBgAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemClick(ISlide iSlideView, View v, int position) {
            // The tapped row's SongBg goes to SongTryActivity as history_sing_bg, with is_history
            // set to true.
            startActivity(new Intent(getActivity(), SongTryActivity.class).putExtra("is_history", true).putExtra("history_sing_bg", songBgList.get(position)));
        }
    }
}
