/*
 * Shows one playlist's songs from a fixed list of seven entries built in code, and offers a
 * settings pop-up. init fills the list and attaches the adapter once. The back button finishes the
 * page. The settings button builds a new pop-up each time, gives it a listener and shows it at the
 * bottom of the window.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.SongOfPlayListAdapter;
import com.android.rufan.listen.bean.Singer;
import com.android.rufan.listen.bean.Song;
import com.android.rufan.listen.view.PlayListSettingPopWindow;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_play_list_info)
public class PlayListInfoActivity extends BaseActivity {

    @ViewInject(R.id.play_list_info_listview)
    private ListView play_list_info_listview;

    private List<Song> songList;
    private SongOfPlayListAdapter songOfPlayListAdapter;

    private PlayListSettingPopWindow settingPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setTranslucent(getWindow(), true);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Titles and singers repeat across entries; the list has no link to which row was tapped
        // on the playlist page.
        songList = new ArrayList<>();
        songList.add(new Song(new Singer("陈奕迅", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", 10, true, "100W"), "浮夸", ""));
        songList.add(new Song(new Singer("林俊杰", "http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg", 10, true, "100W"), "原来", ""));
        songList.add(new Song(new Singer("孙燕姿", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", 10, true, "100W"), "绿光", ""));
        songList.add(new Song(new Singer("陈奕迅", "http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg", 10, true, "100W"), "退后", ""));
        songList.add(new Song(new Singer("周杰伦", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", 10, true, "100W"), "原来", ""));
        songList.add(new Song(new Singer("陈奕迅", "http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg", 10, true, "100W"), "绿光", ""));
        songList.add(new Song(new Singer("孙燕姿", "http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", 10, true, "100W"), "浮夸", ""));
        songOfPlayListAdapter = new SongOfPlayListAdapter(this, songList);
        play_list_info_listview.setAdapter(songOfPlayListAdapter);
    }

    @Event(value = R.id.play_list_info_back, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    @Event(R.id.play_list_info_setting)
    private void settingClick(View view) {
        // A fresh window is made on every tap, and the field keeps only the latest one.
        settingPopupWindow = new PlayListSettingPopWindow(this);
        // All four callbacks have empty bodies, so picking any option in the pop-up runs no code
        // here.
        settingPopupWindow.setOnPlayListSettingClickListener(new PlayListSettingPopWindow.OnPlayListSettingClickListener() {
            @Override
            public void click1() {

            }

            @Override
            public void click2() {

            }

            @Override
            public void click3() {

            }

            @Override
            public void click4() {

            }
        });
        // The tapped view only supplies the window to attach to; Gravity.BOTTOM with zero offsets
        // places the pop-up at the bottom edge of that window.
        settingPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
