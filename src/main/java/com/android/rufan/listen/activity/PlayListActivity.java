/*
 * Lists four sample playlists, built in code, in a pull-to-refresh list and opens the playlist
 * detail page when a row is tapped. The list and adapter are set up once in init, and the back
 * button closes the page.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.PlayListAdapter;
import com.android.rufan.listen.bean.PlayListInfo;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_play_list)
public class PlayListActivity extends BaseActivity {
    @ViewInject(R.id.play_list_view)
    private PullToRefreshListView play_list_view;

    private List<PlayListInfo> playListInfoList;
    private PlayListAdapter playListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        // init uses play_list_view, so it must run after super.onCreate has set up the content
        // view.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Every entry shares the same count, description and trailing numbers; only the image
        // address and title differ.
        playListInfoList = new ArrayList<>();
        playListInfoList.add(new PlayListInfo("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", 10, "我的歌单", "这个歌单记录了我的成长", 100, 100));
        playListInfoList.add(new PlayListInfo("http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg", 10, "你的歌单", "这个歌单记录了我的成长", 100, 100));
        playListInfoList.add(new PlayListInfo("http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg", 10, "他的歌单", "这个歌单记录了我的成长", 100, 100));
        playListInfoList.add(new PlayListInfo("", 10, "爱谁谁的歌单", "这个歌单记录了我的成长", 100, 100));
        playListAdapter = new PlayListAdapter(this, playListInfoList);
        play_list_view.setAdapter(playListAdapter);
    }

    @Event(value = R.id.play_list_view, type = AdapterView.OnItemClickListener.class)
    private void onListClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PlayListInfoActivity.class);
        startActivity(intent);
    }

    @Event(value = R.id.play_list_back, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

}
