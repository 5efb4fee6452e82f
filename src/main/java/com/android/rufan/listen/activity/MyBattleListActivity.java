/*
 * Sets the status bar colour for the battle song list screen, which declares injected tab text and
 * line views, a list view and an adapter. A Handler redraws the adapter when it receives message 1
 * or 2.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.SongAdapter1;
import com.android.rufan.listen.bean.BattleSong;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的比拼歌曲列表
 */
@ContentView(R.layout.activity_my_battle_list)
public class MyBattleListActivity extends BaseActivity {
    @ViewInject(R.id.my_battle_tab_ing_text)
    private TextView my_battle_tab_ing_text;
    @ViewInject(R.id.my_battle_tab_ing_line)
    private View my_battle_tab_ing_line;
    @ViewInject(R.id.my_battle_tab_end_text)
    private TextView my_battle_tab_end_text;
    @ViewInject(R.id.my_battle_tab_end_line)
    private View my_battle_tab_end_line;
    @ViewInject(R.id.my_battle_list_view)
    private PullToRefreshListView my_battle_list_view;

    /**
     * Adapter that the handler redraws; it must be assigned before either message arrives, since
     * the handler calls it without a null check.
     */
    private SongAdapter1 songAdapter;
    private List<BattleSong> songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
    }

    /**
     * Bound to the thread that builds the activity; message codes 1 and 2 both just redraw the
     * list, and other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                songAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                songAdapter.notifyDataSetChanged();
            }
        }
    };
}
