/*
 * Keeps every child moved sideways together with one open flag. onInterceptTouchEvent records
 * where a press starts and takes the gesture from the children once the finger has moved far
 * enough to the left while open. onTouchEvent then makes the children follow the finger leftward
 * only. On release, a long enough drag closes the drawer and notifies the listener; a short one
 * snaps the children back.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A drawer that holds its content on screen from the start: dragging the content to the left
 * shuts it (and tells the listener), openDrawer and closeDrawer move it in and out.
 */
public class VDrawerLayout extends FrameLayout {

    private OnDrawerViewCloseListener listener;
    /**
     * x of the current press, set on every down in both touch methods and measured against by
     * later moves.
     */
    private float downX;
    private boolean dragging;
    /**
     * Starts open. While closed, touches are ignored and the children stay invisible.
     */
    private boolean open = true;

    public VDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawerViewCloseListener(OnDrawerViewCloseListener listener) {
        this.listener = listener;
    }

    public void openDrawer() {
        open = true;
        moveContent(0);
    }

    public void closeDrawer() {
        open = false;
        // Minus the full width moves the children past the left edge.
        moveContent(-getWidth());
    }

    private void moveContent(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationX(x);
            child.setVisibility(open ? VISIBLE : INVISIBLE);
        }
    }

    private int slop() {
        // 48 dp in pixels, for example 144 px at density 3. Half of it starts a drag, and the full
        // amount closes the drawer on release.
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX - ev.getX() > slop() / 2) {
            dragging = true;
        }
        // Taking the gesture sends the rest of it to onTouchEvent and cancels it for the children.
        return open && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!open) {
            return false;
        }
        // Clamped to 0 or less, so the children follow the finger leftward and return to 0 when it
        // goes right of the start.
        float dx = Math.min(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setTranslationX(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // At density 2 the limit is 96 px: a release 100 px to the left gives dx of -100
                // and closes the drawer, while 90 px opens it again.
                if (dx < -slop()) {
                    closeDrawer();
                    if (listener != null) {
                        listener.dragClose();
                    }
                } else {
                    openDrawer();
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnDrawerViewCloseListener {
        void dragClose();
    }
}
