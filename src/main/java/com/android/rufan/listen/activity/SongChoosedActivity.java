/*
 * Shows a pull-to-refresh list of song entries built in memory, where each row can slide open to
 * reveal a delete button. onCreate tints the status bar, fills songBgList with fixed entries, then
 * hands that same list to a SongBgAdapter2. The delete handler removes rows from the shared list
 * and notifies the adapter, so the list and the adapter stay in step. xUtils annotations inject
 * the layout and the list view and bind the back handler.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.SongBgAdapter2;
import com.android.rufan.listen.bean.SongBg;
import com.android.rufan.listen.slide.ISlide;
import com.android.rufan.listen.slide.OnClickSlideItemListener;
import com.android.rufan.listen.util.LogUtils;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_song_choosed)
public class SongChoosedActivity extends BaseActivity{

	@ViewInject(R.id.song_choosed_list_view)
	private PullToRefreshListView song_choosed_list_view;

	/**
	 * Shared state: the adapter reads this list and the delete handler changes it in place.
	 */
	private List<SongBg> songBgList;
	private SongBgAdapter2 songBgAdapter2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.color_340851));
		// initData must come before init, or the adapter would be built with a null list.
		initData();
		init();
	}

	@Event(type = View.OnClickListener.class, value = {R.id.song_choosed_back_text})
	private void backClick(View v) {
		switch (v.getId()) {
		case R.id.song_choosed_back_text:
			finish();
			break;

		default:
			break;
		}
	}
    
	private void init() {
		songBgAdapter2 = new SongBgAdapter2(this, songBgList);
		song_choosed_list_view.setAdapter(songBgAdapter2);
		songBgAdapter2.setupListView(song_choosed_list_view);
		// Taps on a row's slide menu arrive in SongBgItemClick.onClick with the row's position.
		songBgAdapter2.setOnClickSlideItemListener(new SongBgItemClick());
		// BOTH allows pulling from the top and the bottom; this class registers no refresh
		// listener.
		song_choosed_list_view.setMode(PullToRefreshBase.Mode.BOTH);
	}
	/**
	 * Nine fixed entries that share one image and artist; only the first two fields differ.
	 */
	private void initData() {
		songBgList = new ArrayList<SongBg>();
		songBgList.add(new SongBg("aaa", "2.0",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("bbb", "2.1",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("ccc", "2.2",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("ddd", "2.3",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("eee", "2.4",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("fff", "2.5",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("ggg", "2.6",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("hhh", "2.7",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
		songBgList.add(new SongBg("jjj", "2.8",
				"http://pic.sc.chinaz.com/files/pic/pic9/201704/zzpic3030.jpg",
				"KATY PERRY"));
	}
	public class SongBgItemClick implements OnClickSlideItemListener {

		/**
		 * Plain row taps do nothing.
		 */
		@Override
		public void onItemClick(ISlide iSlideView, View v, int position) {

		}

		@Override
		public void onClick(ISlide iSlideView, View v, int position) {
			// Only the delete button reacts. The slide is closed before the row goes. Example:
			// deleting position 2 of nine leaves eight entries, and the entries after it move up
			// one index before the adapter redraws.
			if (v.getId() == R.id.btn_del) {
				LogUtils.showLogD("....1......" + position);
				iSlideView.close();
				songBgList.remove(position);
				songBgAdapter2.notifyDataSetChanged();
			}

		}

	}
}
