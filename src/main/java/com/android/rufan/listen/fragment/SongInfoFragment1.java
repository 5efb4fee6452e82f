/*
 * Lists fixed sample songs for a singer, and no request is made. onViewCreated builds seven
 * entries in initData and then hands that list to SongOfSingerAdapter in init. The order of those
 * two calls matters, because the adapter needs the filled list.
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
 * The layout comes from this annotation, and the list view is bound to its id through the xUtils
 * view annotation.
 */
@ContentView(R.layout.fragment_song_info_fragment1)
public class SongInfoFragment1 extends BaseFragment {

    @ViewInject(R.id.song_info_f1_listview)
    private ListView song_info_f1_listview;

    private SongOfSingerAdapter songOfSingerAdapter;
    /**
     * Filled once in initData and never changed afterwards, so the adapter is never notified.
     */
    private List<Song> songList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        init();
    }

    private void init() {
        songOfSingerAdapter = new SongOfSingerAdapter(getActivity(), songList);
        song_info_f1_listview.setAdapter(songOfSingerAdapter);
    }

    private void initData() {
        songList = new ArrayList<>();
        // Every entry has the same singer name, picture and flags. Only the two numeric arguments
        // change, rising by one per entry, from 10 to 16 and from 121 to 127.
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
                10, false, "100W"), 121));
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
                11, false, "100W"), 122));
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
                12, false, "100W"), 123));
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
                13, false, "100W"), 124));
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
                14, false, "100W"), 125));
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
                15, false, "100W"), 126));
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
                16, false, "100W"), 127));
    }

}
