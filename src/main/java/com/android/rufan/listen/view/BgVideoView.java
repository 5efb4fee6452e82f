package com.android.rufan.listen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The Me tab's background video: fills its whole area whatever the clip's shape.
 */
public class BgVideoView extends VideoView {

    public BgVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
