/*
 * Shows a full-screen popup with one text view for a percentage. The constructor inflates and
 * configures the window, and setProgressData can then be called any number of times to change the
 * text.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.R;

public class MusicProgressPopWindow extends PopupWindow {

	private Context mContext;
	private TextView music_progress_text;
	
	public MusicProgressPopWindow(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_music_progress, null);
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
		
		music_progress_text = (TextView) contentView.findViewById(R.id.music_progress_text);
	}
	
	/**
	 * Appends a percent sign to the given text, so "42" shows as "42%". A null argument shows as
	 * "null%", because Java string concatenation turns null into that word.
	 */
	public void setProgressData(String data){
		music_progress_text.setText(data+"%");
	}
}
