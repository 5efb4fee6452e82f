package com.android.rufan.listen.slide;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * Adapter of a list whose rows are SlideTouchViews: it hands row taps and taps on the views of
 * getBindOnClickViewsIds() to the OnClickSlideItemListener, keeps one row open at a time and
 * closes it when the list scrolls.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    private OnClickSlideItemListener onClickSlideItemListener;
    private SlideTouchView openView;

    /**
     * Ids of the views in each row whose taps go to OnClickSlideItemListener.onClick.
     */
    public abstract int[] getBindOnClickViewsIds();

    public void setOnClickSlideItemListener(OnClickSlideItemListener onClickSlideItemListener) {
        this.onClickSlideItemListener = onClickSlideItemListener;
    }

    public void setupListView(PullToRefreshListView listView) {
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE && openView != null) {
                    openView.close();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Wires a newly inflated row: its taps, its action views and its opening.
     */
    protected void bindSlideState(final SlideTouchView slideView) {
        slideView.setOnOpenListener(new SlideTouchView.OnOpenListener() {
            @Override
            public void onOpen(SlideTouchView view) {
                if (openView != null && openView != view) {
                    openView.close();
                }
                openView = view;
            }
        });
        slideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideView.isOpen()) {
                    slideView.close();
                } else if (onClickSlideItemListener != null) {
                    onClickSlideItemListener.onItemClick(slideView, v, slideView.position);
                }
            }
        });
        for (int id : getBindOnClickViewsIds()) {
            View child = slideView.findViewById(id);
            if (child != null) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickSlideItemListener != null) {
                            onClickSlideItemListener.onClick(slideView, v, slideView.position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Tells the row which data index it shows now; a recycled row that was open closes.
     */
    protected void bindSlidePosition(SlideTouchView slideView, int position) {
        if (slideView.position != position && slideView.isOpen()) {
            slideView.close();
        }
        slideView.position = position;
    }
}
