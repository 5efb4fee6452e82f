/*
 * Full-screen popup with four setting rows, each passing its tap to one method of
 * OnPlayListSettingClickListener. The four rows are local variables, so after construction the
 * popup keeps only the listener as state. Call setOnPlayListSettingClickListener before showing
 * the popup, since the click handlers call the listener directly. No handler dismisses the popup.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.rufan.listen.R;

public class PlayListSettingPopWindow extends PopupWindow {

	private Context mContext;
	private OnPlayListSettingClickListener listener;
	public PlayListSettingPopWindow(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_playlist_setting, null);
		this.setContentView(popupView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.popup_select_way);
		this.setFocusable(true);
		// The non-null background, together with focus, lets a tap outside or the back key close
		// the window. The empty BitmapDrawable draws nothing.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// The ids are used as spelled. Row 1 maps to click1, row 2 to click2, and so on up to row
		// 4.
		LinearLayout pop_playlsit_setting_1 = (LinearLayout) popupView.findViewById(R.id.pop_playlsit_setting_1);
		LinearLayout pop_playlsit_setting_2 = (LinearLayout) popupView.findViewById(R.id.pop_playlsit_setting_2);
		LinearLayout pop_playlsit_setting_3 = (LinearLayout) popupView.findViewById(R.id.pop_playlsit_setting_3);
		LinearLayout pop_playlsit_setting_4 = (LinearLayout) popupView.findViewById(R.id.pop_playlsit_setting_4);
		
		pop_playlsit_setting_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click1();
			}
		});
		pop_playlsit_setting_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click2();
			}
		});
		pop_playlsit_setting_3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click3();
			}
		});
		pop_playlsit_setting_4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.click4();
			}
		});
		
	}
	
	/**
	 * One callback per row, click1 to click4 in row order. The listener decides what each row does
	 * and whether to dismiss the popup.
	 */
	public interface OnPlayListSettingClickListener{
		void click1();
		void click2();
		void click3();
		void click4();
	}
	
	public void setOnPlayListSettingClickListener(OnPlayListSettingClickListener listener) {
		this.listener = listener;
	}

}
