/*
 * Shows a playlist screen backed by a fixed list of four PlayListInfo entries built in code, with
 * no network request. init fills playListInfoList, gives it to a MyPlayListAdapter and sets the
 * pull-to-refresh view's mode.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.MyPlayListAdapter;
import com.android.rufan.listen.bean.PlayListInfo;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * ================================================
 * Description:我的歌单
 * ================================================
 */
@ContentView(R.layout.activity_my_play_list)
public class MyPlayListActivity extends BaseActivity {
    @ViewInject(R.id.my_play_list_view)
    private PullToRefreshListView my_play_list_view;

    private List<PlayListInfo> playListInfoList;
    private MyPlayListAdapter myPlayListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        init();
    }

    private void init() {
        playListInfoList = new ArrayList<>();
        // The adapter gets this same list, so rows appear in the order the entries are added here.
        playListInfoList.add(new PlayListInfo("http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg", 10, "我的歌单", "这个歌单记录了我的成长", 100, 100));
        playListInfoList.add(new PlayListInfo("http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg", 10, "你的歌单", "这个歌单记录了我的成长", 100, 100));
        playListInfoList.add(new PlayListInfo("http://pic2.sc.chinaz.com/files/pic/pic9/201801/zzpic9693.jpg", 10, "他的歌单", "这个歌单记录了我的成长", 100, 100));
        playListInfoList.add(new PlayListInfo("", 10, "爱谁谁的歌单", "这个歌单记录了我的成长", 100, 100));

        myPlayListAdapter = new MyPlayListAdapter(MyPlayListActivity.this, playListInfoList);
        my_play_list_view.setAdapter(myPlayListAdapter);
        // BOTH allows pulling the list from the top and from the bottom.
        my_play_list_view.setMode(PullToRefreshBase.Mode.BOTH);
    }
}
