/*
 * Shows a chorus screen laid out as three tabs, each a label with an underline view, above a
 * pull-to-refresh list of songs. xUtils binds the views from the annotations, and onCreate only
 * tints the status bar. A main-thread Handler redraws the list adapter when a message arrives.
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
import com.android.rufan.listen.bean.Song;
import com.githang.statusbar.StatusBarCompat;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chorus_list)
public class ChorusListActivity extends BaseActivity {
	private List<Song> songList;
	@ViewInject(R.id.chorus_tab_hot_text)
	private TextView chorus_tab_hot_text;
	@ViewInject(R.id.chorus_tab_hot_line)
	private View chorus_tab_hot_line;
	@ViewInject(R.id.chorus_tab_new_text)
	private TextView chorus_tab_new_text;
	@ViewInject(R.id.chorus_tab_new_line)
	private View chorus_tab_new_line;
	@ViewInject(R.id.chorus_tab_friend_text)
	private TextView chorus_tab_friend_text;
	@ViewInject(R.id.chorus_tab_friend_line)
	private View chorus_tab_friend_line;
	@ViewInject(R.id.chorus_list_view)
	private PullToRefreshListView chorus_list_view;
	
	private SongAdapter1 songAdapter1;
	
	/**
	 * The Handler is created during field initialisation on the main thread, so handleMessage runs
	 * there and may touch the adapter. Messages 1, 2 and 3 all just call notifyDataSetChanged, and
	 * any other what value is ignored.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				songAdapter1.notifyDataSetChanged();
			}else if(msg.what ==2){
				songAdapter1.notifyDataSetChanged();
				
			}else if(msg.what==3){
				songAdapter1.notifyDataSetChanged();
				
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.color_340851));
	
	}

}
