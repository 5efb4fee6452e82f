/*
 * Shows a fixed list of seven songs in a ListView. When the view is created, the code first fills
 * songList with hard-coded Song objects. It then builds a SongOfSingerAdapter over that same list
 * and attaches it, so the adapter shows whatever the list holds. Nothing is fetched or changed
 * afterwards.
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

@ContentView(R.layout.fragment_song_info_fragment2)
public class SongInfoFragment2 extends BaseFragment {

    @ViewInject(R.id.song_info_f2_listview)
    private ListView song_info_f2_listview;

    private SongOfSingerAdapter songOfSingerAdapter;
    private List<Song> songList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       // initData must run before init, because init hands songList to the adapter; in the reverse
       // order the adapter would receive null.
       initData();
       init();
    }

    private void init() {
        songOfSingerAdapter=new SongOfSingerAdapter(getActivity(),songList);
        song_info_f2_listview.setAdapter(songOfSingerAdapter);
    }

    /**
     * Every row uses the same singer name, image and trailing string; only the two numbers change,
     * rising by one per row (10 to 16 and 121 to 127).
     */
    private void initData() {
        songList=new ArrayList<>();
        songList.add(new Song(new Singer("周杰伦","http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",10,false,"100W"),121));
        songList.add(new Song(new Singer("周杰伦","http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",11,false,"100W"),122));
        songList.add(new Song(new Singer("周杰伦","http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",12,false,"100W"),123));
        songList.add(new Song(new Singer("周杰伦","http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",13,false,"100W"),124));
        songList.add(new Song(new Singer("周杰伦","http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",14,false,"100W"),125));
        songList.add(new Song(new Singer("周杰伦","http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",15,false,"100W"),126));
        songList.add(new Song(new Singer("周杰伦","http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",16,false,"100W"),127));
    }

}
