/*
 * Shows one child view per adapter item side by side and scrolls them sideways by a pixel offset.
 * A DataSetObserver rebuilds the children through fillRows whenever the adapter's data changes or
 * the adapter is replaced. onMeasure measures each child at its natural width, and onLayout places
 * the children left to right starting at minus the offset. Touches reach the children first and
 * then a GestureDetector: its scroll moves the offset and asks for a new layout, and its tap posts
 * an item click for the row under the finger. Selection is not kept.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list whose rows stand side by side and scroll sideways. A tap on a row reports an item click,
 * also when the row's own views take the click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the row strip is shifted to the left. onScroll keeps it between 0 and the total child
     * width minus the view's width, and onLayout reads it.
     */
    private int offsetX = 0;
    private final GestureDetector gestureDetector;

    /**
     * Registered only on the current adapter. Both callbacks rebuild the children so that they
     * match the adapter's count.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the later moves of the gesture reach onScroll, even when
                // no child consumed the down.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                int widest = 0;
                for (int i = 0; i < getChildCount(); i++) {
                    widest += getChildAt(i).getMeasuredWidth();
                }
                // distanceX is positive when the finger moves left, so the strip moves left with
                // it. For example, three 200 px rows in a 400 px view allow offsets from 0 to 200,
                // and an offset of 150 scrolled by 80 is clamped to 200. When the rows are
                // narrower than the view, the upper bound is negative and max pins the offset to
                // 0.
                offsetX = Math.max(0, Math.min(offsetX + (int) distanceX, widest - getWidth()));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Child bounds already include the offset, so a plain x test finds the row. The
                // child index equals the adapter position because fillRows adds row i at index i.
                for (int i = 0; i < getChildCount(); i++) {
                    final View child = getChildAt(i);
                    final int position = i;
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Posted, so that the row's own click, posted first, runs before it.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                performItemClick(child, position, adapter.getItemId(position));
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering the old adapter stops its changes from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Clears the old adapter's views so they are not handed to the new adapter as views to
        // reuse. With a null adapter, fillRows then leaves no children.
        removeAllViewsInLayout();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRows();
    }

    /**
     * Binds one child per row, handing each row's old view back to the adapter to reuse.
     */
    private void fillRows() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child now at the same index, or null past the current children; the adapter may
            // return it refilled.
            View old = getChildAt(i);
            View row = adapter.getView(i, old, this);
            // A returned view that is the same one is already in place at index i and needs no
            // change.
            if (row != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams params = row.getLayoutParams();
                // Inserted at index i to keep the adapter order, with wrap-content params when the
                // row has none. Layout requests are held back here and made once at the end.
                addViewInLayout(row, i, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
            }
        }
        // Drops the surplus when the count shrank. Each removal at index count shifts the rest
        // down, so 5 children with a count of 3 lose index 3 twice.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(count));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // An exact parent height is forced on every child; otherwise each child picks its own
        // height.
        int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // An unspecified width gives each child its natural width, which onScroll and onLayout
            // add up.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // For example, with an offset of 50 and widths of 100 and 120, the lefts are -50 and 50.
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, so row views keep their own clicks, and the detector still
        // sees every event. The event counts as handled if either took it.
        boolean handled = super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev) || handled;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
