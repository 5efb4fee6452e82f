/*
 * Full-screen picker with take-photo, pick-from-storage and cancel rows, each routed to one method
 * of OnHeaderSetClickListener. None of the three handlers dismisses the popup, not even cancel, so
 * the listener has to close it. Set the listener before showing the popup, since each handler
 * calls it directly.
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

public class PopHeaderSetting extends PopupWindow {

	private Context mContext;
	private OnHeaderSetClickListener listener;	
	
	public PopHeaderSetting(Context context) {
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
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_photo_files, null);
		this.setContentView(popupView);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setAnimationStyle(R.style.popup_select_way);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// The three views are local variables, so the popup keeps no reference to them after
		// construction.
		TextView take_photos_bt = (TextView) popupView.findViewById(R.id.take_photos_bt);
		TextView getpic_from_sd = (TextView) popupView.findViewById(R.id.getpic_from_sd);
		TextView popup_cancle_bt = (TextView) popupView.findViewById(R.id.popup_cancle_bt);
		take_photos_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.takePhotoClick();
			}
		});
		getpic_from_sd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.fromSDClick();
			}
		});
		// Cancel goes through the listener instead of calling dismiss, unlike the cancel buttons
		// in the comment and sex popups.
		popup_cancle_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.cancleClick();
			}
		});
	}
	
	public interface OnHeaderSetClickListener{
		void takePhotoClick();
		void fromSDClick();
		void cancleClick();
	}
	
	public void setOnHeaderSetClickListener(OnHeaderSetClickListener listener) {
		this.listener = listener;
	}

}
