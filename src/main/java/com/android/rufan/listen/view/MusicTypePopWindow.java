/*
 * Full-screen popup that offers four music-type choices and passes each tap to a listener the
 * caller supplies. The constructor inflates the layout and binds the buttons. Call
 * setOnMusicTypeClickListener before the popup is shown, because every click handler calls the
 * listener with no null check. The popup never dismisses itself when a choice is made, so closing
 * it is left to the listener or to a tap outside.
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

public class MusicTypePopWindow extends PopupWindow {

	private Context mContext;
	/**
	 * Only bt1, bt2, bt3 and bt6 are bound, and each one maps to the listener method with the same
	 * number.
	 */
	private LinearLayout pop_music_type_bt1,pop_music_type_bt2,pop_music_type_bt3,pop_music_type_bt6;
	private OnMusicTypeClickListener listener;
	
	public MusicTypePopWindow(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_music_type, null);
		this.setContentView(contentView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置动画
		this.setAnimationStyle(R.style.popup_select_way);
		// 设置可以获取焦点
		this.setFocusable(true);
		// 设置弹窗外可点击
		this.setOutsideTouchable(true);
		// 设置背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置软键盘
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pop_music_type_bt1 = (LinearLayout) contentView.findViewById(R.id.pop_music_type_bt1);
		pop_music_type_bt2 = (LinearLayout) contentView.findViewById(R.id.pop_music_type_bt2);
		pop_music_type_bt3 = (LinearLayout) contentView.findViewById(R.id.pop_music_type_bt3);
		pop_music_type_bt6 = (LinearLayout) contentView.findViewById(R.id.pop_music_type_bt6);
		
		// The handler reads the listener field when the click happens, not when the handler is
		// created, so a listener set after construction is still used.
		pop_music_type_bt1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onMusicTypeClick1();
			}
		});
		pop_music_type_bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onMusicTypeClick2();
			}
		});
		pop_music_type_bt3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onMusicTypeClick3();
			}
		});
		pop_music_type_bt6.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onMusicTypeClick6();
			}
		});
		
	}

	/**
	 * Callbacks for the four choices. The numbering follows the button ids, so there is no method
	 * for 4 or 5.
	 */
	public interface OnMusicTypeClickListener{
		void onMusicTypeClick1();
		void onMusicTypeClick2();
		void onMusicTypeClick3();
		void onMusicTypeClick6();
	}

	public void setOnMusicTypeClickListener(OnMusicTypeClickListener listener) {
		this.listener = listener;
	}
	
}
