/*
 * Shows a full-screen popup with a text field for lyrics, where Cancel only closes it and OK
 * passes the typed text to the registered OnGetLyricsClickListener and then closes it; the
 * listener must be set before OK is tapped, because the OK handler calls it unconditionally.
 */
package com.android.rufan.listen.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.rufan.listen.R;

public class AddLyricsPopWindow extends PopupWindow{
    OnGetLyricsClickListener listener;
	private Context mContext;

	public void setOnGetLyricsClickListener(OnGetLyricsClickListener listener) {
		this.listener = listener;
	}

	private EditText pop_add_lyrics_edit;


	public AddLyricsPopWindow(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popup_add_lyrics, null);
		setContentView(popupView);
		setWidth(LinearLayout.LayoutParams.FILL_PARENT);
		setHeight(LinearLayout.LayoutParams.FILL_PARENT);
		setAnimationStyle(R.style.popup_select_way);
		setFocusable(true);
		// An empty BitmapDrawable gives the popup a background, which PopupWindow needs before
		// outside touches and the back key will dismiss it.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		// Resizing the window when the keyboard opens keeps the edit field and buttons visible.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pop_add_lyrics_edit = (EditText) popupView
				.findViewById(R.id.pop_add_lyrics_edit);
		TextView pop_add_lyrics_cancle_bt = (TextView) popupView
				.findViewById(R.id.pop_add_lyrics_cancle_bt);
		TextView pop_add_lyrics_ok_bt = (TextView) popupView
				.findViewById(R.id.pop_add_lyrics_ok_bt);
		pop_add_lyrics_cancle_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		pop_add_lyrics_ok_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The text is read at click time, so the listener receives whatever is in the
                // field at that moment, possibly an empty string, before the popup closes.
                listener.addOKClick(pop_add_lyrics_edit.getText().toString());
				dismiss();
			}
		});
		
	}
	public interface OnGetLyricsClickListener {
		void addOKClick(String lyrics);
	}


}
