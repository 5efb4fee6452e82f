/*
 * Full-screen popup with two sex choices and a cancel row. Each choice reports a code through
 * OnSexSetClickListener, while cancel just dismisses the popup with no callback. Set the listener
 * before showing the popup, because the choice handlers call it directly.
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

public class PopSexSetting extends PopupWindow{

	private Context mContext;
	private OnSexSetClickListener listener;
	
	public PopSexSetting(Context context){
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * Suppresses the deprecation warnings from FILL_PARENT and the no-argument BitmapDrawable
	 * constructor.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		LayoutInflater layoutInflater=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_sex_setting, null);
		this.setContentView(popupView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.popup_select_way);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		TextView man_bt = (TextView) popupView.findViewById(R.id.man_bt);
		TextView woman_bt = (TextView) popupView.findViewById(R.id.woman_bt);
		TextView popup_sex_cancle_bt = (TextView) popupView.findViewById(R.id.popup_sex_cancle_bt);
		
		// man_bt reports 1 and woman_bt reports 2. These are the only two codes sexClick receives
		// from this popup.
		man_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.sexClick(1);
			}
		});
		woman_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.sexClick(2);
			}
		});
		// Only cancel dismisses the popup from inside. After a choice, the popup stays open until
		// the listener or a tap outside closes it.
		popup_sex_cancle_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public interface OnSexSetClickListener{
		void sexClick(int sex);
	}
	
	public void setOnSexSetClickListener(OnSexSetClickListener listener) {
		this.listener = listener;
	}
	
}
