/*
 * Hosts a four-tab list screen in which each tab owns one fragment placed in the battle_content
 * container. A click on a tab header runs the matching changeAttr method, which marks that
 * header's text as selected, shows only its underline and then calls changeFrame with the tab's
 * index. changeFrame hides every fragment made so far and then, in the same transaction, either
 * adds the chosen one under its tag on first use or shows it again. Fragments are kept in fields
 * once made, so returning to a tab reuses its instance.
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
import com.android.rufan.listen.fragment.BattleFragment1;
import com.android.rufan.listen.fragment.BattleFragment2;
import com.android.rufan.listen.fragment.BattleFragment3;
import com.android.rufan.listen.fragment.BattleFragment4;
import com.githang.statusbar.StatusBarCompat;

public class BattleListActivity extends FragmentActivity implements View.OnClickListener {


    /**
     * Header back button; a click closes the activity.
     */
    private ImageView battle_back_bt;

    /**
     * Clickable header areas, one per tab; the activity itself is the click listener for each of
     * them.
     */
    private RelativeLayout battle_tab_new_bt;

    private RelativeLayout battle_tab_hot_bt;

    private RelativeLayout battle_tab_vote_bt;

    private RelativeLayout battle_tab_4_bt;


    /**
     * Tab titles; each changeAttr method sets one of them selected and the other three not.
     */
    private TextView battle_tab_new_text;

    private TextView battle_tab_hot_text;

    private TextView battle_tab_vote_text;

    private TextView battle_tab_4_text;


    /**
     * Underline under each tab; the chosen tab's line is VISIBLE and the others INVISIBLE, which
     * keeps their space in the layout so the headers do not shift.
     */
    private View battle_tab_new_line;

    private View battle_tab_hot_line;

    private View battle_tab_vote_line;

    private View battle_tab_4_line;


    /**
     * One fragment per tab, null until the tab is first chosen or a fragment is restored by tag;
     * hideAllFrame and changeFrame both test these for null.
     */
    private BattleFragment1 battleFragment1;
    private BattleFragment2 battleFragment2;
    private BattleFragment3 battleFragment3;
    private BattleFragment4 battleFragment4;

    /**
     * Set in init before any transaction is begun.
     */
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        setContentView(R.layout.activity_battle_list);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_340851));
        init();
    }

    /**
     * Looks up the views, wires their clicks and picks up any restored fragments, then selects the
     * first tab; it must run after setContentView.
     */
    private void init() {
        fragmentManager = getSupportFragmentManager();
        battle_back_bt = (ImageView) findViewById(R.id.battle_back_bt);
        battle_tab_new_bt = (RelativeLayout) findViewById(R.id.battle_tab_new_bt);
        battle_tab_hot_bt = (RelativeLayout) findViewById(R.id.battle_tab_hot_bt);
        battle_tab_vote_bt = (RelativeLayout) findViewById(R.id.battle_tab_vote_bt);
        battle_tab_4_bt = (RelativeLayout) findViewById(R.id.battle_tab_4_bt);
        battle_back_bt.setOnClickListener(this);
        battle_tab_new_bt.setOnClickListener(this);
        battle_tab_hot_bt.setOnClickListener(this);
        battle_tab_vote_bt.setOnClickListener(this);
        battle_tab_4_bt.setOnClickListener(this);
        battle_tab_new_text = (TextView) findViewById(R.id.battle_tab_new_text);
        battle_tab_hot_text = (TextView) findViewById(R.id.battle_tab_hot_text);
        battle_tab_vote_text = (TextView) findViewById(R.id.battle_tab_vote_text);
        battle_tab_4_text = (TextView) findViewById(R.id.battle_tab_4_text);
        battle_tab_new_line = findViewById(R.id.battle_tab_new_line);
        battle_tab_hot_line = findViewById(R.id.battle_tab_hot_line);
        battle_tab_vote_line = findViewById(R.id.battle_tab_vote_line);
        battle_tab_4_line = findViewById(R.id.battle_tab_4_line);
        // After recreation the restored fragments are taken back, so changeFrame hides and shows
        // them rather than adding second copies.
        battleFragment1 = (BattleFragment1) fragmentManager.findFragmentByTag("battle1");
        battleFragment2 = (BattleFragment2) fragmentManager.findFragmentByTag("battle2");
        battleFragment3 = (BattleFragment3) fragmentManager.findFragmentByTag("battle3");
        battleFragment4 = (BattleFragment4) fragmentManager.findFragmentByTag("battle4");
        // Selects the first tab on every creation, so after recreation the restored fragments are
        // hidden and tab 0 is shown again, whichever tab was active before.
        changeAttr1();
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked view's id to an action; an id not listed here does nothing.
        switch (view.getId()) {
            case R.id.battle_back_bt:
                finish();
                break;
            case R.id.battle_tab_4_bt:
                changeAttr4();
                break;
            case R.id.battle_tab_hot_bt:
                changeAttr2();
                break;
            case R.id.battle_tab_new_bt:
                changeAttr1();
                break;
            case R.id.battle_tab_vote_bt:
                changeAttr3();
                break;
        }
    }

    /**
     * 根据tab显示不同的界面
     *
     * @param tag 切换tab标签
     */
    public void changeFrame(int tag) {
        // Hiding first and then adding or showing inside one transaction leaves only the chosen
        // fragment visible once it commits. Example: opening tab 0 and then tab 2 hides fragment 1
        // and adds a new fragment 3 under the tag "battle3".
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFrame(transaction);
        // An index other than 0 to 3 matches no case, so the commit only hides every fragment and
        // the container shows nothing.
        switch (tag) {
            case 0:
                // First selection creates the fragment and adds it under the tag that init looks
                // up after recreation; later selections only show the kept instance.
                if (battleFragment1 == null) {
                    battleFragment1 = new BattleFragment1();
                    transaction.add(R.id.battle_content, battleFragment1, "battle1");
                } else {
                    transaction.show(battleFragment1);
                }
                break;
            case 1:
                if (battleFragment2 == null) {
                    battleFragment2 = new BattleFragment2();
                    transaction.add(R.id.battle_content, battleFragment2, "battle2");
                } else {
                    transaction.show(battleFragment2);
                }
                break;
            case 2:
                if (battleFragment3 == null) {
                    battleFragment3 = new BattleFragment3();
                    transaction.add(R.id.battle_content, battleFragment3, "battle3");
                } else {
                    transaction.show(battleFragment3);
                }
                break;
            case 3:
                if (battleFragment4 == null) {
                    battleFragment4 = new BattleFragment4();
                    transaction.add(R.id.battle_content, battleFragment4, "battle4");
                } else {
                    transaction.show(battleFragment4);
                }
                break;
        }
        // commit schedules the transaction to run on the main thread rather than applying it at
        // once.
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment界面
     */
    private void hideAllFrame(FragmentTransaction transaction) {
        // The null checks skip tabs never opened, whose fragments do not exist yet.
        if (battleFragment1 != null) transaction.hide(battleFragment1);
        if (battleFragment2 != null) transaction.hide(battleFragment2);
        if (battleFragment3 != null) transaction.hide(battleFragment3);
        if (battleFragment4 != null) transaction.hide(battleFragment4);
    }

    /**
     * Each changeAttr method sets the state of all four headers rather than just the new one, so
     * no earlier selection is left behind; the four differ only in which views are selected or
     * visible and the index passed to changeFrame.
     */
    private void changeAttr1() {
        battle_tab_new_text.setSelected(true);
        battle_tab_hot_text.setSelected(false);
        battle_tab_vote_text.setSelected(false);
        battle_tab_4_text.setSelected(false);
        battle_tab_new_line.setVisibility(View.VISIBLE);
        battle_tab_hot_line.setVisibility(View.INVISIBLE);
        battle_tab_vote_line.setVisibility(View.INVISIBLE);
        battle_tab_4_line.setVisibility(View.INVISIBLE);
        changeFrame(0);
    }

    private void changeAttr2() {
        battle_tab_new_text.setSelected(false);
        battle_tab_hot_text.setSelected(true);
        battle_tab_vote_text.setSelected(false);
        battle_tab_4_text.setSelected(false);
        battle_tab_new_line.setVisibility(View.INVISIBLE);
        battle_tab_hot_line.setVisibility(View.VISIBLE);
        battle_tab_vote_line.setVisibility(View.INVISIBLE);
        battle_tab_4_line.setVisibility(View.INVISIBLE);
        changeFrame(1);
    }

    private void changeAttr3() {
        battle_tab_new_text.setSelected(false);
        battle_tab_hot_text.setSelected(false);
        battle_tab_vote_text.setSelected(true);
        battle_tab_4_text.setSelected(false);
        battle_tab_new_line.setVisibility(View.INVISIBLE);
        battle_tab_hot_line.setVisibility(View.INVISIBLE);
        battle_tab_vote_line.setVisibility(View.VISIBLE);
        battle_tab_4_line.setVisibility(View.INVISIBLE);
        changeFrame(2);
    }

    private void changeAttr4() {
        battle_tab_new_text.setSelected(false);
        battle_tab_hot_text.setSelected(false);
        battle_tab_vote_text.setSelected(false);
        battle_tab_4_text.setSelected(true);
        battle_tab_new_line.setVisibility(View.INVISIBLE);
        battle_tab_hot_line.setVisibility(View.INVISIBLE);
        battle_tab_vote_line.setVisibility(View.INVISIBLE);
        battle_tab_4_line.setVisibility(View.VISIBLE);
        changeFrame(3);
    }
}
