/*
 * Switches between three tabs, each made of a label, an underline view and a fragment shown in one
 * shared container. Each fragment is created and added with a tag on its first visit only; later
 * switches hide and show it, so its state survives. In onCreate the fields are looked up by those
 * tags before init runs, so after a recreation the restored fragments are shown again rather than
 * added a second time. A tab click updates the labels and underlines and then calls changeFrame
 * with that tab's index.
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
import com.android.rufan.listen.fragment.SongInfoFragment1;
import com.android.rufan.listen.fragment.SongInfoFragment2;
import com.android.rufan.listen.fragment.SongInfoFragment3;
import com.githang.statusbar.StatusBarCompat;

/**
 * Three-tab page; each tab shows one of the song info fragments.
 */
public class SongInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	private ImageView song_info_back_bt;
	private RelativeLayout song_info_view1;
	private RelativeLayout song_info_view2;
	private RelativeLayout song_info_view3;
	private TextView song_info_text1;
	private TextView song_info_text2;
	private TextView song_info_text3;
	private View song_info_tab1;
	private View song_info_tab2;
	private View song_info_tab3;
	private SongInfoFragment1 songInfoFragment1;
	private SongInfoFragment2 songInfoFragment2;
	private SongInfoFragment3 songInfoFragment3;
	/**
	 * Support manager; every add, hide and show below goes through its transactions.
	 */
	private FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_info);
		StatusBarCompat.setTranslucent(getWindow(), true);
		fragmentManager = getSupportFragmentManager();
		// After a recreation the manager brings the tabs' fragments back; the fields take them.
		songInfoFragment1 = (SongInfoFragment1) fragmentManager.findFragmentByTag("songInfo1");
		songInfoFragment2 = (SongInfoFragment2) fragmentManager.findFragmentByTag("songInfo2");
		songInfoFragment3 = (SongInfoFragment3) fragmentManager.findFragmentByTag("songInfo3");
		// Must follow the tag lookups: changeFrame(0) adds a fragment only when its field is still
		// null.
		init();
	}

	private void init() {
		song_info_back_bt = (ImageView) findViewById(R.id.song_info_back_bt);
		song_info_view1 = (RelativeLayout) findViewById(R.id.song_info_view1);
		song_info_view2 = (RelativeLayout) findViewById(R.id.song_info_view2);
		song_info_view3 = (RelativeLayout) findViewById(R.id.song_info_view3);
		song_info_text1 = (TextView) findViewById(R.id.song_info_text1);
		song_info_text2 = (TextView) findViewById(R.id.song_info_text2);
		song_info_text3 = (TextView) findViewById(R.id.song_info_text3);
		song_info_tab1 = findViewById(R.id.song_info_tab1);
		song_info_tab2 = findViewById(R.id.song_info_tab2);
		song_info_tab3 = findViewById(R.id.song_info_tab3);
		song_info_view1.setOnClickListener(this);
		song_info_view2.setOnClickListener(this);
		song_info_view3.setOnClickListener(this);
		song_info_back_bt.setOnClickListener(this);
		// Starts on the first tab: its label is selected, its underline visible and its fragment
		// shown.
		song_info_text1.setSelected(true);
		song_info_text2.setSelected(false);
		song_info_text3.setSelected(false);
		song_info_tab1.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps each underline's space, so the tab bar does not shift
		// when the selection moves.
		song_info_tab2.setVisibility(View.INVISIBLE);
		song_info_tab3.setVisibility(View.INVISIBLE);
		changeFrame(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.song_info_back_bt:
			finish();
			break;
		// Each tab case sets its own label selected and its own underline visible, clears the
		// other two, then swaps the fragment.
		case R.id.song_info_view1:
			song_info_text1.setSelected(true);
			song_info_text2.setSelected(false);
			song_info_text3.setSelected(false);
			song_info_tab1.setVisibility(View.VISIBLE);
			song_info_tab2.setVisibility(View.INVISIBLE);
			song_info_tab3.setVisibility(View.INVISIBLE);
			changeFrame(0);
			break;
		case R.id.song_info_view2:
			song_info_text1.setSelected(false);
			song_info_text2.setSelected(true);
			song_info_text3.setSelected(false);
			song_info_tab1.setVisibility(View.INVISIBLE);
			song_info_tab2.setVisibility(View.VISIBLE);
			song_info_tab3.setVisibility(View.INVISIBLE);
			changeFrame(1);
			break;
		case R.id.song_info_view3:
			song_info_text1.setSelected(false);
			song_info_text2.setSelected(false);
			song_info_text3.setSelected(true);
			song_info_tab1.setVisibility(View.INVISIBLE);
			song_info_tab2.setVisibility(View.INVISIBLE);
			song_info_tab3.setVisibility(View.VISIBLE);
			changeFrame(2);
			break;
		}
	}

	/**
	 * Hides every existing fragment, then adds or shows the one for index. Example: the first tap
	 * on tab 2 hides fragment 1, finds songInfoFragment2 null, creates it and adds it as
	 * "songInfo2"; tapping tab 1 afterwards hides both and shows fragment 1. An index outside 0 to
	 * 2 commits a transaction that only hides, which leaves the container empty.
	 */
	public void changeFrame(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Runs before any new fragment is assigned, so a fragment added below is never hidden in
		// the same transaction.
		hideAllFrame(transaction);
		switch (index) {

		case 0:
			if (songInfoFragment1 == null) {
				songInfoFragment1 = new SongInfoFragment1();
				// This tag is the one onCreate looks up after a recreation.
				transaction.add(R.id.song_info_frame_view, songInfoFragment1, "songInfo1");
			} else {
				transaction.show(songInfoFragment1);
			}
			break;

		case 1:
			if (songInfoFragment2 == null) {
				songInfoFragment2 = new SongInfoFragment2();
				transaction.add(R.id.song_info_frame_view, songInfoFragment2, "songInfo2");
			} else {
				transaction.show(songInfoFragment2);
			}
			break;

		case 2:
			if (songInfoFragment3 == null) {
				songInfoFragment3 = new SongInfoFragment3();
				transaction.add(R.id.song_info_frame_view, songInfoFragment3, "songInfo3");
			} else {
				transaction.show(songInfoFragment3);
			}
			break;

		default:
			break;
		}
		// commit schedules the transaction on the main thread rather than applying it at once.
		transaction.commit();
	}

	/**
	 * Fragments whose tab has never been opened are still null and are skipped.
	 */
	private void hideAllFrame(FragmentTransaction transaction) {
		if (songInfoFragment1 != null) {
			transaction.hide(songInfoFragment1);
		}
		if (songInfoFragment2 != null) {
			transaction.hide(songInfoFragment2);
		}
		if (songInfoFragment3 != null) {
			transaction.hide(songInfoFragment3);
		}

	}

}
