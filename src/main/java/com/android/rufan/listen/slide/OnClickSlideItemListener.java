package com.android.rufan.listen.slide;

import android.view.View;

/**
 * Clicks in the rows of a SlideBaseAdapter; position is the index in the adapter's data.
 */
public interface OnClickSlideItemListener {

    /**
     * A tap on the row itself.
     */
    void onItemClick(ISlide iSlideView, View v, int position);

    /**
     * A tap on one of the views named by SlideBaseAdapter.getBindOnClickViewsIds().
     */
    void onClick(ISlide iSlideView, View v, int position);
}
