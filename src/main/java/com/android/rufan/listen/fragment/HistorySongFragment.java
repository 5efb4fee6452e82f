/*
 * Shows the stored song-and-work history as a list of swipeable rows. initView reads the history
 * JSON string from DatasUtil, builds a Song with a Singer for each element and keeps the parsed
 * array. The row listener deletes an item from both the array and the list, tapping a row opens
 * VideoPlayActivity with the song's id and name, and clearData empties the list and the stored
 * string. Deletes index jsonArray and songList with the same position, so the two have to keep the
 * same order.
 */
package com.android.rufan.listen.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.rufan.listen.R;
import com.android.rufan.listen.activity.VideoPlayActivity;
import com.android.rufan.listen.adapter.HistorySongAdapter;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.bean.Song;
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

@ContentView(R.layout.fragment_history_song)
public class HistorySongFragment extends BaseFragment {

    @ViewInject(R.id.fragment_history_song_list_view)
    private PullToRefreshListView fragment_history_song_list_view;

    private HistorySongAdapter historySongAdapter;
    private List<Song> songList;


    /**
     * Null while no history is stored; element i corresponds to row i of songList because rows are
     * appended in parse order.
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

        songList = new ArrayList<>();

        historySongAdapter = new HistorySongAdapter(getActivity(), songList);
        fragment_history_song_list_view.setAdapter(historySongAdapter);

        // The adapter is attached to the list view and given HistorySongItemClick, which receives
        // both delete-button clicks and row taps.
        historySongAdapter.setupListView(fragment_history_song_list_view);
        historySongAdapter.setOnClickSlideItemListener(new HistorySongItemClick());

        fragment_history_song_list_view.setMode(PullToRefreshBase.Mode.BOTH);

        //本地拿出数据渲染

        String havaData = DatasUtil.getHistorySongJson(getActivity());
        // A null or empty string leaves the list empty and jsonArray null.
        if (!TextUtils.isEmpty(havaData)) {
            try {
                jsonArray = new JSONArray(havaData);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    Song song = new Song();
                    Singer singer = new Singer();
                    // id is read as an int while type is read as a string and parsed; a
                    // non-numeric type raises NumberFormatException, which the JSONException
                    // handler does not catch.
                    song.setId(item.getInt("id"));
                    song.setSongName(item.getString("name"));
                    singer.setName(item.getString("authorName"));
                    // Stored as the work's opusType, from 1; the rows label types from 0.
                    song.setProType(Integer.valueOf(item.getString("type")) - 1);
                    song.setSongImageUrl(item.getString("imgUrl"));
                    // The singer carries only the author name read above.
                    song.setSinger(singer);

                    songList.add(song);
                }
                historySongAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Returns without touching storage when the list is empty or was never created.
     */
    public void clearData() {
        if (songList != null && songList.size() != 0) {
            songList.clear();
            DatasUtil.setHistorySongJson(getActivity(), "");
            historySongAdapter.notifyDataSetChanged();
        }
    }

    private class HistorySongItemClick implements OnClickSlideItemListener {

        @Override
        public void onClick(ISlide iSlideView, View v, int position) {
            // call back these view's id when you click slide item.
            if (v.getId() == R.id.item_history_song_btn_del) {
                LogUtils.showLogD(".........." + position);
                // close or open your slide item.
                iSlideView.close();
                // Writes the stored history back without this row.
                SharedPreferences sp = getActivity().getSharedPreferences("ListenJsonData", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // The array loses the row first and the shorter array is committed synchronously
                // under history_song_data; the list then drops the same position and the adapter
                // redraws.
                jsonArray.remove(position);
                editor.putString("history_song_data", jsonArray.toString());
                editor.commit();

                songList.remove(position);
                historySongAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onItemClick(ISlide iSlideView, View v, int position) {
            // Only the song's id and name are passed; the singer, type and image are not sent.
            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra("song_id", songList.get(position).getId());
            intent.putExtra("song_name", songList.get(position).getSongName());
            startActivity(intent);
        }
    }
}
