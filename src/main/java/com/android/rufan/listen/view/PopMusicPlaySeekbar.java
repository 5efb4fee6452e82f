/*
 * Full-screen popup for the playback position. It shows the total time passed to the constructor
 * and exposes its seek bar and position text so the caller can drive and read them. Close, OK and
 * save taps go to OnPopupUploadClickListener, which must be set before the popup is shown. The
 * popup never moves the seek bar itself and has no SeekBar listener of its own, so keeping the
 * progress and the position label in step is the caller's job.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.rufan.listen.R;

public class PopMusicPlaySeekbar extends PopupWindow {
	private Context mContext;
	private OnPopupUploadClickListener listener;
	private TextView pop_music_play_seekbar_save_bt,pop_music_play_seekbar_position_text,pop_music_play_seekbar_total_text,pop_music_play_seekbar_ok_bt;
	private SeekBar pop_music_play_seekbar_progress;
	private ImageView pop_music_play_seekbar_close_bt;
	/**
	 * Text that is ready to display and is shown unchanged in the total label. It is set once in
	 * initView and never reformatted.
	 */
	private String totalTime;

	public PopMusicPlaySeekbar(Context context,String totalTime) {
		super(context);
		this.mContext = context;
		this.totalTime = totalTime;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_music_play_seekbar, null);
		this.setContentView(contentView);
		// 设置宽度
		this.setWidth(LayoutParams.FILL_PARENT);
		// 设置高度
		this.setHeight(LayoutParams.FILL_PARENT);
		// 设置动画
		this.setAnimationStyle(R.style.popup_select_way);
		// 设置不可获取焦点
		this.setFocusable(false);
		// 设置弹窗外可点击
		this.setOutsideTouchable(true);
		// 设置背景
		this.setBackgroundDrawable(new BitmapDrawable());
		// 设置软键盘
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		pop_music_play_seekbar_close_bt = (ImageView) contentView.findViewById(R.id.pop_music_play_seekbar_close_bt);
		pop_music_play_seekbar_position_text = (TextView) contentView.findViewById(R.id.pop_music_play_seekbar_position_text);
		pop_music_play_seekbar_progress = (SeekBar) contentView.findViewById(R.id.pop_music_play_seekbar_progress);
		pop_music_play_seekbar_total_text = (TextView) contentView.findViewById(R.id.pop_music_play_seekbar_total_text);
		pop_music_play_seekbar_ok_bt = (TextView) contentView.findViewById(R.id.pop_music_play_seekbar_ok_bt);
		pop_music_play_seekbar_save_bt = (TextView) contentView.findViewById(R.id.pop_music_play_seekbar_save_bt);
		
		// The total label is filled in once here. Any later change must go through
		// getTotalTextView.
		pop_music_play_seekbar_total_text.setText(totalTime);
		// None of the three handlers dismisses the popup. The close icon only calls finishCick.
		pop_music_play_seekbar_close_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.finishCick();
			}
		});
		pop_music_play_seekbar_ok_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onPopupUploadClick();
			}
		});
		pop_music_play_seekbar_save_bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onPopSaveClick();
			}
		});
	}

	/**
	 * Returns the live SeekBar, so the caller can set its max and progress and attach its own
	 * change listener.
	 */
	public SeekBar getSeekbar(){
		return pop_music_play_seekbar_progress;
	}
	
	/**
	 * Returns the live position label, which the caller fills with the current time.
	 */
	public TextView getPositinTextView(){
		return pop_music_play_seekbar_position_text;
	}
	
	public TextView getTotalTextView(){
		return pop_music_play_seekbar_total_text;
	}
	
	public void setOnPopupUploadClickListener(OnPopupUploadClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Three callbacks: onPopupUploadClick for the OK button, finishCick for the close icon and
	 * onPopSaveClick for the save button.
	 */
	public interface OnPopupUploadClickListener {
		void onPopupUploadClick();
		void finishCick();
		void onPopSaveClick();
	}
}
