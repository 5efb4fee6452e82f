/*
 * Shows a two-tab page where each tab hosts a fragment in one shared container. onCreate reads
 * whether to open on the second tab and recovers any fragments the manager kept by tag. init then
 * wires the clicks and picks the starting tab. Each tab click updates the labels' selected state
 * and the underline views. changeFrame then hides every existing fragment and adds or shows the
 * chosen one in a single transaction, so each fragment is created once and kept rather than
 * replaced.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.fragment.MySelfFragment1;
import com.android.rufan.listen.fragment.MySelfFragment2;
import com.githang.statusbar.StatusBarCompat;

public class MySelfActivity extends FragmentActivity implements View.OnClickListener {
    private RelativeLayout myself_view1;
    private RelativeLayout myself_view2;

    private TextView myself_text1, myself_text2;
    private View myself_text_tab1, myself_text_tab2;

    private ImageView myself_back_bt;

    private MySelfFragment1 mySelfFragment1;
    private MySelfFragment2 mySelfFragment2;
    private FragmentManager fragmentManager;

    /**
     * Read from the "info_tip" boolean extra in onCreate; it stays false when the intent has no
     * such extra.
     */
    private boolean isInfo2=false;//是否直接显示第二个页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_self);
        StatusBarCompat.setTranslucent(getWindow(), true);
        isInfo2=getIntent().getBooleanExtra("info_tip",false);
        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager brings the tabs' fragments back; the fields take them.
        mySelfFragment1 = (MySelfFragment1) fragmentManager.findFragmentByTag("mySelf1");
        mySelfFragment2 = (MySelfFragment2) fragmentManager.findFragmentByTag("mySelf2");
        init();
    }

    private void init() {
        myself_view1 = (RelativeLayout) findViewById(R.id.myself_view1);
        myself_view2 = (RelativeLayout) findViewById(R.id.myself_view2);

        myself_text1 = (TextView) findViewById(R.id.myself_text1);
        myself_text2 = (TextView) findViewById(R.id.myself_text2);

        myself_text_tab1 = findViewById(R.id.myself_text_tab1);
        myself_text_tab2 = findViewById(R.id.myself_text_tab2);

        myself_back_bt = (ImageView) findViewById(R.id.myself_back_bt);
        myself_back_bt.setOnClickListener(this);
        myself_view1.setOnClickListener(this);
        myself_view2.setOnClickListener(this);
        // Tab one is marked selected first so the labels match the default page; when the second
        // page is asked for, the onClick call below overwrites this state.
        myself_text1.setSelected(true);
        myself_text2.setSelected(false);
        myself_text_tab1.setVisibility(View.VISIBLE);
        myself_text_tab2.setVisibility(View.INVISIBLE);

        if (isInfo2){
            // Goes through onClick rather than calling changeFrame(1) directly, so the labels and
            // underlines switch along with the fragment.
            onClick(myself_view2);
        }else {
            changeFrame(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the two tab views get this listener in init; any other id falls
        // through with no effect.
        switch (v.getId()) {
            case R.id.myself_back_bt://返回
                MySelfActivity.this.finish();
                break;
            case R.id.myself_view1:
                myself_text1.setSelected(true);
                myself_text2.setSelected(false);
                myself_text_tab1.setVisibility(View.VISIBLE);
                myself_text_tab2.setVisibility(View.INVISIBLE);
                changeFrame(0);
                break;
            case R.id.myself_view2:
                myself_text1.setSelected(false);
                myself_text2.setSelected(true);
                myself_text_tab1.setVisibility(View.INVISIBLE);
                myself_text_tab2.setVisibility(View.VISIBLE);
                changeFrame(1);
                break;
        }

    }

    /**
     * 切换碎片页面
     */
    public void changeFrame(int index) {
        // Example order: the first open adds fragment one. A tap on tab two hides it and adds
        // fragment two. A tap back on tab one hides both and shows fragment one again, so each
        // fragment keeps its views between switches. An index other than 0 or 1 hides both and
        // shows nothing.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFrame(transaction);
        switch (index) {
            case 0:
                if (mySelfFragment1 == null) {//尚未创建
                    mySelfFragment1 = new MySelfFragment1();
                    // The tag lets onCreate find this fragment again after the activity is
                    // recreated, instead of adding a second copy.
                    transaction.add(R.id.myself_frame_view, mySelfFragment1, "mySelf1");
                } else {
                    transaction.show(mySelfFragment1);
                }
                break;
            case 1:
                if (mySelfFragment2 == null) {
                    mySelfFragment2 = new MySelfFragment2();
                    transaction.add(R.id.myself_frame_view, mySelfFragment2, "mySelf2");
                } else {
                    transaction.show(mySelfFragment2);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * 隐藏所有的Fragment
     */
    private void hideAllFrame(FragmentTransaction transaction) {
        // The null checks skip tabs never opened. Hiding both before showing one keeps a single
        // fragment visible even when both came back after a recreation.
        if (mySelfFragment1 != null) {
            transaction.hide(mySelfFragment1);
        }
        if (mySelfFragment2 != null) {
            transaction.hide(mySelfFragment2);
        }
    }

}
