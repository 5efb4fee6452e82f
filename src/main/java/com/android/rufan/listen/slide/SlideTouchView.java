/*
 * Lets a list row follow a sideways finger and settle open or shut. Touches go to the children
 * until a move runs mostly sideways past the touch slop. From then on this view takes the gesture,
 * scrolls its content left within the action width and, on release, animates to the nearer end.
 * Only open() calls the listener that SlideBaseAdapter sets, and with fewer than two children the
 * row acts as a plain FrameLayout.
 */
package com.android.rufan.listen.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row that slides left under the finger to show its actions. Its first child is the row's
 * content, filling the width; its second child holds the actions (such as a delete button) and
 * waits beyond the right edge until the row is slid open.
 */
public class SlideTouchView extends FrameLayout implements ISlide {

    interface OnOpenListener {
        void onOpen(SlideTouchView view);
    }

    /** The data index the row shows, set by SlideBaseAdapter. */
    int position = -1;

    private final Scroller scroller;
    private final int touchSlop;
    private OnOpenListener onOpenListener;
    private boolean open;
    /**
     * Set by startsDrag and cleared on lift; it decides whether moves scroll the row and whether
     * lifting snaps it.
     */
    private boolean dragging;
    private float downX;
    private float downY;
    private int downScroll;

    public SlideTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setOnOpenListener(OnOpenListener onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    public boolean isOpen() {
        return open;
    }

    public void open() {
        open = true;
        smoothScrollTo(actionWidth());
        if (onOpenListener != null) {
            onOpenListener.onOpen(this);
        }
    }

    @Override
    public void close() {
        open = false;
        smoothScrollTo(0);
    }

    private int actionWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(1).getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        int height = bottom - top;
        getChildAt(0).layout(0, 0, width, height);
        View action = getChildAt(1);
        action.layout(width, 0, width + action.getMeasuredWidth(), height);
        // Restores the offset that open implies, so a relayout neither closes an open row nor
        // leaves a closed one half shown.
        scrollTo(open ? action.getMeasuredWidth() : 0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        // A down is only recorded, so taps still reach the children. Once a move becomes a drag,
        // returning true makes the framework cancel the child and route the rest of the gesture
        // here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(ev)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startsDrag(ev)) {
                    // Example: from closed, the finger goes from x 300 to 220, giving 0 - (220 -
                    // 300) = 80, so the content scrolls 80 px left. The clamp keeps a rightward
                    // drag from closed at 0.
                    int x = (int) (downScroll - (ev.getX() - downX));
                    scrollTo(Math.max(0, Math.min(actionWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // With an action width of 120 the cut is 60: released at 61 the row opens, and
                    // at 60 it closes.
                    if (getScrollX() > actionWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScroll = getScrollX();
        dragging = false;
        // Stops a running animation so computeScroll cannot move the row under the finger;
        // downScroll already holds how far the animation had got.
        scroller.forceFinished(true);
    }

    /**
     * A move becomes a slide once it goes sideways further than the touch slop; the row then stops
     * its press and the list stops scrolling.
     */
    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Both tests must hold: with a slop of 16, a move of 20 across and 30 down stays a list
        // scroll.
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // A copy of the move, turned into a cancel, clears the row's own press and pending
            // long press, so the slide fires neither a click nor a long click.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return dragging;
    }

    private void smoothScrollTo(int x) {
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
