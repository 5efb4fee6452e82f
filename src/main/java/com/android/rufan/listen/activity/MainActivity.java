/*
 * Checks DatasUtil.isLogin first; without a login it opens LoginPhoneActivity and finishes before
 * any UI setup. Otherwise it creates the root directory through FileUtils, gives each child of the
 * tab bar a listener for its own index, and shows tab 0. showTab switches among the five fragments
 * made with the activity: it hides the current one and shows or adds the chosen one in a single
 * transaction, so each fragment is added once and keeps its state while hidden.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.android.rufan.listen.R;
import com.android.rufan.listen.fragment.BaseFragment;
import com.android.rufan.listen.fragment.FourthFragment;
import com.android.rufan.listen.fragment.SecondFragment;
import com.android.rufan.listen.fragment.ThirdFragment;
import com.android.rufan.listen.fragment.ZeroFragment;
import com.android.rufan.listen.util.DatasUtil;
import com.android.rufan.listen.util.FileUtils;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The home screen: the launcher, and the host of the home tabs, one for each view in the tab
 * bar. Without a logged-in user it opens the log-in screen instead.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewInject(R.id.main_tab_bar)
    private LinearLayout main_tab_bar;

    /**
     * Entry i belongs to the i-th child of main_tab_bar; all five are created with the activity,
     * not on their first show.
     */
    private final Fragment[] tabs = {new ZeroFragment(), new RankingTab(), new SecondFragment(), new ThirdFragment(), new FourthFragment()};
    /**
     * Null until the first showTab, which is why the hide step checks it.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DatasUtil.isLogin(this)) {
            startActivity(new Intent(this, LoginPhoneActivity.class));
            finish();
            // Returning keeps the rest of onCreate from running on an activity that is already
            // finishing.
            return;
        }
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        FileUtils.createRootDir();
        for (int i = 0; i < main_tab_bar.getChildCount(); i++) {
            // A final copy of i, so each listener keeps its own index.
            final int index = i;
            main_tab_bar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        showTab(0);
    }

    private void showTab(int index) {
        // A tab-bar child past the fifth does nothing when tapped.
        if (index >= tabs.length) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        current = tabs[index];
        // False only on a tab's first visit; adding a fragment that is already added throws
        // IllegalStateException.
        if (current.isAdded()) {
            transaction.show(current);
        } else {
            transaction.add(R.id.main_content, current);
        }
        transaction.commit();
        // Marks only the tapped child selected, e.g. index 2 selects child 2 and clears the other
        // children.
        for (int i = 0; i < main_tab_bar.getChildCount(); i++) {
            main_tab_bar.getChildAt(i).setSelected(i == index);
        }
    }

    /** The rankings tab: the works ranking above the singer ranking. */
    @ContentView(R.layout.fragment_ranking)
    public static class RankingTab extends BaseFragment {
    }
}
