/*
 * Two-tab history screen. Tapping a tab marks its label selected, shows its underline and calls
 * changeFrame, which hides every existing fragment and then shows or adds the one for that tab in
 * R.id.history_content. Fragments are created the first time their tab is chosen and kept
 * afterwards. They are tagged so onCreate can pick them back up from the FragmentManager after a
 * recreation instead of adding duplicates. isBgShow records which tab is visible, so the
 * delete-all case clears the matching fragment.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.fragment.HistoryBgFragment;
import com.android.rufan.listen.fragment.HistorySongFragment;
import com.githang.statusbar.StatusBarCompat;

public class HistoryActivity extends FragmentActivity implements View.OnClickListener {
    private View history_bg_tab_line;
    private View history_song_tab_line;
    private TextView history_bg_tab_text;
    private TextView history_song_tab_text;
    private RelativeLayout history_bg_tab;
    private RelativeLayout history_song_tab;
    private ImageView history_back_bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        StatusBarCompat.setStatusBarColor(HistoryActivity.this, ContextCompat.getColor(HistoryActivity.this, R.color.color_340851));

        // Must be assigned before initView, whose final changeFrame(0) begins a transaction on
        // this manager.
        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager brings the tabs' fragments back; the fields take them.
        historyBgFragment = (HistoryBgFragment) fragmentManager.findFragmentByTag("historyBg");
        // On a first launch both lookups return null, so changeFrame adds new fragments; after a
        // recreation the restored ones are found and are only shown or hidden.
        historySongFragment = (HistorySongFragment) fragmentManager.findFragmentByTag("historySong");
        initView();
    }

    private void initView() {
        history_back_bt = (ImageView) findViewById(R.id.history_back_bt);

        history_bg_tab = (RelativeLayout) findViewById(R.id.history_bg_tab);
        history_song_tab = (RelativeLayout) findViewById(R.id.history_song_tab);
        history_back_bt.setOnClickListener(this);
        history_bg_tab.setOnClickListener(this);
        history_song_tab.setOnClickListener(this);

        history_bg_tab_text = (TextView) findViewById(R.id.history_bg_tab_text);
        history_song_tab_text = (TextView) findViewById(R.id.history_song_tab_text);
        history_bg_tab_line = findViewById(R.id.history_bg_tab_line);
        history_song_tab_line = findViewById(R.id.history_song_tab_line);

        // The first tab starts selected on every creation, including after a recreation, and
        // changeFrame(0) hides a restored song fragment so the tab highlight and the visible
        // content agree.
        history_bg_tab_text.setSelected(true);
        history_song_tab_text.setSelected(false);
        history_bg_tab_line.setVisibility(View.VISIBLE);
        history_song_tab_line.setVisibility(View.INVISIBLE);
        changeFrame(0);
    }

    /**
     * True while the first tab's fragment is showing. It is set only in changeFrame, so it becomes
     * false only after changeFrame(1) has made sure historySongFragment exists.
     */
    private boolean isBgShow = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_back_bt:
                finish();
                break;
            case R.id.history_bg_tab:
                history_bg_tab_text.setSelected(true);
                history_song_tab_text.setSelected(false);
                history_bg_tab_line.setVisibility(View.VISIBLE);
                history_song_tab_line.setVisibility(View.INVISIBLE);
                changeFrame(0);
                break;
            case R.id.history_song_tab:
                history_bg_tab_text.setSelected(false);
                history_song_tab_text.setSelected(true);
                history_bg_tab_line.setVisibility(View.INVISIBLE);
                history_song_tab_line.setVisibility(View.VISIBLE);
                changeFrame(1);
                break;
            case R.id.history_delete_all_bt:
                // Clears whichever fragment is on screen; the hidden one keeps its data.
                if (isBgShow) {
                    historyBgFragment.clearData();
                }else {
                    historySongFragment.clearData();
                }
                break;
            default:
                break;
        }
    }

    private FragmentManager fragmentManager;
    private HistoryBgFragment historyBgFragment;
    private HistorySongFragment historySongFragment;

    /**
     * Position 0 is the first tab and 1 the second. Any other value hides both fragments, shows
     * nothing and leaves isBgShow unchanged.
     */
    public void changeFrame(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding both first means only the chosen fragment is visible after commit, whichever one
        // was shown before.
        hideAllFrame(transaction);
        switch (position) {
            case 0:
                isBgShow = true;
                if (historyBgFragment == null) {
                    historyBgFragment = new HistoryBgFragment();
                    // The tag must match the one looked up in onCreate, or a recreated activity
                    // would add a second copy.
                    transaction.add(R.id.history_content, historyBgFragment, "historyBg");
                } else {
                    transaction.show(historyBgFragment);
                }
                break;
            case 1:
                isBgShow = false;
                if (historySongFragment == null) {
                    historySongFragment = new HistorySongFragment();
                    transaction.add(R.id.history_content, historySongFragment, "historySong");
                } else {
                    transaction.show(historySongFragment);
                }
                break;
            default:
                break;
        }
        // commit() only schedules the transaction; the manager applies it asynchronously after
        // this method returns.
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment
     *
     * @param transaction
     */
    private void hideAllFrame(FragmentTransaction transaction) {
        // The null checks cover fragments not created yet, for example the second tab before it
        // has ever been opened.
        if (historyBgFragment != null) {
            transaction.hide(historyBgFragment);
        }
        if (historySongFragment != null) {
            transaction.hide(historySongFragment);
        }
    }
}
