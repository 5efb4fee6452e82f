/*
 * Two-tab interests screen. Each tab click updates the label selection and underline, then
 * changeFrame hides any existing fragment and shows or adds the chosen one in
 * R.id.interest_content. Each fragment is created on its tab's first use and kept. It is tagged
 * "interestBg" or "interestSong" so onCreate can recover it from the FragmentManager after a
 * recreation. The back button finishes the activity.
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
import com.android.rufan.listen.fragment.InterestBgFragment;
import com.android.rufan.listen.fragment.InterestSongFragment;
import com.githang.statusbar.StatusBarCompat;

public class InterestActivity extends FragmentActivity implements View.OnClickListener{
    private View interest_bg_tab_line;
    private View interest_song_tab_line;
    private TextView interest_bg_tab_text;
    private TextView interest_song_tab_text;
    private RelativeLayout interest_bg_tab;
    private RelativeLayout interest_song_tab;
    private ImageView interest_back_bt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest);
        StatusBarCompat.setStatusBarColor(InterestActivity.this, ContextCompat.getColor(InterestActivity.this, R.color.color_340851));


        // Set before initView, because initView ends with changeFrame(0), which opens a
        // transaction on this manager.
        fragmentManager=getSupportFragmentManager();
        // After a recreation the manager brings the tabs' fragments back; the fields take them.
        interestBgFragment=(InterestBgFragment)fragmentManager.findFragmentByTag("interestBg");
        // Both are null on a first launch, which makes changeFrame add fresh fragments rather than
        // show existing ones.
        interestSongFragment=(InterestSongFragment)fragmentManager.findFragmentByTag("interestSong");
        initView();
    }

    private void initView() {
        interest_back_bt=(ImageView)findViewById(R.id.interest_back_bt);

        interest_bg_tab=(RelativeLayout)findViewById(R.id.interest_bg_tab);
        interest_song_tab=(RelativeLayout)findViewById(R.id.interest_song_tab);

        interest_bg_tab.setOnClickListener(this);
        interest_song_tab.setOnClickListener(this);
        interest_back_bt.setOnClickListener(this);

        interest_bg_tab_text=(TextView)findViewById(R.id.interest_bg_tab_text);
        interest_song_tab_text=(TextView)findViewById(R.id.interest_song_tab_text);
        interest_bg_tab_line=findViewById(R.id.interest_bg_tab_line);
        interest_song_tab_line=findViewById(R.id.interest_song_tab_line);

        // The first tab is selected on every creation, also after a recreation, because
        // changeFrame(0) below shows its fragment and hides the other.
        interest_bg_tab_text.setSelected(true);
        interest_song_tab_text.setSelected(false);
        interest_bg_tab_line.setVisibility(View.VISIBLE);
        interest_song_tab_line.setVisibility(View.INVISIBLE);
        changeFrame(0);
    }

    @Override
    public void onClick(View v) {
        // Only the three views given this listener in initView arrive here; the default branch
        // ignores anything else.
        switch (v.getId()){
            case R.id.interest_back_bt:
                finish();
                break;
            case R.id.interest_bg_tab:
                interest_bg_tab_text.setSelected(true);
                interest_song_tab_text.setSelected(false);
                interest_bg_tab_line.setVisibility(View.VISIBLE);
                interest_song_tab_line.setVisibility(View.INVISIBLE);
                changeFrame(0);
                break;
            case R.id.interest_song_tab:
                interest_bg_tab_text.setSelected(false);
                interest_song_tab_text.setSelected(true);
                interest_bg_tab_line.setVisibility(View.INVISIBLE);
                interest_song_tab_line.setVisibility(View.VISIBLE);
                changeFrame(1);
                break;
            default:
                break;
        }
    }
    private FragmentManager fragmentManager;
    private InterestBgFragment interestBgFragment;
    private InterestSongFragment interestSongFragment;
    /**
     * 0 picks the first tab and 1 the second. Any other position commits a transaction that only
     * hides, leaving the content area empty.
     */
    public void changeFrame(int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFrame(transaction);
        switch (position) {
            case 0:
                // The null check keeps each fragment to one instance: the first call adds it under
                // its tag, and later calls only show it.
                if (interestBgFragment== null) {
                    interestBgFragment = new InterestBgFragment();
                    transaction.add(R.id.interest_content, interestBgFragment, "interestBg");
                } else {
                    transaction.show(interestBgFragment);
                }
                break;
            case 1:
                if (interestSongFragment == null) {
                    interestSongFragment = new InterestSongFragment();
                    transaction.add(R.id.interest_content, interestSongFragment, "interestSong");
                } else {
                    transaction.show(interestSongFragment);
                }
                break;
            default:
                break;
        }
        // The transaction is applied after this method returns, so a newly added fragment is not
        // yet attached when changeFrame ends.
        transaction.commit();
    }

    /**
     * 隐藏所有Fragment
     *
     * @param transaction
     */
    private void hideAllFrame(FragmentTransaction transaction) {
        // A fragment that was never created has nothing to hide, so each one is checked for null.
        if (interestBgFragment != null) {
            transaction.hide(interestBgFragment);
        }
        if (interestSongFragment != null) {
            transaction.hide(interestSongFragment);
        }
    }
}
