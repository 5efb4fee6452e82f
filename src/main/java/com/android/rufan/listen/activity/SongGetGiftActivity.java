/*
 * Shows a grid of gifts under a title that depends on the "isall" intent extra. onCreate reads
 * that flag, builds a fixed list of four Gift entries, then sets the title and binds a GiftAdapter
 * to the grid. The back text closes the screen.
 */
package com.android.rufan.listen.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.android.rufan.listen.adapter.GiftAdapter;
import com.android.rufan.listen.bean.Gift;
import com.githang.statusbar.StatusBarCompat;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_song_get_gift)
public class SongGetGiftActivity extends BaseActivity{

	@ViewInject(R.id.song_get_gift_title_text)
	private TextView song_get_gift_title_text;
	
	@ViewInject(R.id.song_get_gift_grid_view)
	private GridView song_get_gift_grid_view;
	
	/**
	 * True selects the title for all gifts a work received; false selects the per-sender title.
	 */
	private boolean isALL=false;
	private List<Gift> giftList;
	private GiftAdapter giftAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarColor(this,
				ContextCompat.getColor(this, R.color.color_340851));
		// A missing extra counts as false.
		isALL=getIntent().getBooleanExtra("isall", false);
		initData();
		init();
	}
	private void initData() {
		// Four fixed entries, each with an empty second field.
		giftList=new ArrayList<Gift>();
		giftList.add(new Gift(2, "", "超级跑车"));
		giftList.add(new Gift(1, "", "自行车"));
		giftList.add(new Gift(5, "", "篮球"));
		giftList.add(new Gift(10, "", "足球"));
	}
	private void init() {
		if(isALL){
			song_get_gift_title_text.setText("作品收到的礼物");
		}else{
			song_get_gift_title_text.setText("XXX—赠送");
		}
		giftAdapter=new GiftAdapter(this, giftList);
		song_get_gift_grid_view.setAdapter(giftAdapter);
	}
	@Event(type = View.OnClickListener.class, value = {R.id.song_get_gift_back_text})
	private void backClick(View v) {
		switch (v.getId()) {
		case R.id.song_get_gift_back_text:
			finish();
			break;

		default:
			break;
		}
	}
}
