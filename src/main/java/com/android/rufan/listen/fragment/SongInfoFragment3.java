/*
 * Fills a list with seven generated songs once the view exists: initData builds the songs in
 * memory, then init wraps them in a SongOfSingerAdapter and sets it on the list; nothing is
 * fetched or changed later.
 */
package com.android.rufan.listen.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.SongOfSingerAdapter;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.bean.Song;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Third tab of SongInfoActivity, like the other two: a fixed list of seven rows.
 */
@ContentView(R.layout.fragment_song_info_fragment3)
public class SongInfoFragment3 extends BaseFragment {

    @ViewInject(R.id.song_info_f3_listview)
    private ListView song_info_f3_listview;

    private SongOfSingerAdapter songOfSingerAdapter;
    private List<Song> songList;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must come first, since init hands songList to the adapter and would pass null
        // otherwise.
        initData();
        init();
    }

    private void init() {
        songOfSingerAdapter = new SongOfSingerAdapter(getActivity(), songList);
        song_info_f3_listview.setAdapter(songOfSingerAdapter);
    }

    private void initData() {
        songList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // All rows share one singer name and picture, and only the two numbers differ: row 0
            // gets 10 and 121, and row 6 gets 16 and 127.
            songList.add(new Song(new Singer("林俊杰", "http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg",
                    10 + i, false, "100W"), 121 + i));
        }
    }

}
