/*
 * Shows one remote image at a time in a centre-cropped ImageView, loaded through xUtils' image
 * binder, above a row of dots at the bottom. Callers add addresses and then call commit, which
 * builds one dot per address and shows the first image. With more than one image, a runnable that
 * posts itself again advances the index every delay milliseconds, wrapping around to the first.
 * The runnable is removed by commit, by releaseResource and when the view leaves its window. When
 * the height is not exact, onMeasure sets it from the width.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * A slide show of remote images in the 5:3 frame of the works' covers, with one dot per image.
 * After commit() it moves on to the next image every delay milliseconds.
 */
public class ImageSlideView extends FrameLayout {

    private final List<String> imageUrls = new ArrayList<>();
    private final ImageView imageView;
    private final LinearLayout dots;
    /**
     * Milliseconds between images. next reads it each time it posts itself again, so setDelay
     * takes effect from the following step.
     */
    private int delay = 3000;
    private int current = 0;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // show wraps the index by modulo, so no bound check is needed here.
            show(current + 1);
            postDelayed(this, delay);
        }
    };

    public ImageSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void addImageUrl(String url) {
        imageUrls.add(url);
    }

    public void setDelay(int millis) {
        delay = millis;
    }

    /**
     * The image addresses the show goes through; clearing it empties the show at the next commit.
     */
    public List<String> getImageTitleBeanList() {
        return imageUrls;
    }

    /**
     * Starts the show from the first image with the addresses added so far.
     */
    public void commit() {
        // Removing the pending step first leaves a single chain of steps after repeated commits.
        removeCallbacks(next);
        dots.removeAllViews();
        // 8 dp in pixels. At density 2, each dot is 16 px wide, with 8 px side margins and 16 px
        // above and below.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < imageUrls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, params);
        }
        show(0);
        // With one image or none, no timer is started.
        if (imageUrls.size() > 1) {
            postDelayed(next, delay);
        }
    }

    public void releaseResource() {
        removeCallbacks(next);
    }

    private void show(int index) {
        // Returns early because the modulo below would divide by zero.
        if (imageUrls.isEmpty()) {
            imageView.setImageDrawable(null);
            return;
        }
        // For example, with 3 images and current at 2, next calls show(3), which gives 0.
        current = index % imageUrls.size();
        x.image().bind(imageView, imageUrls.get(current));
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white; the others are white at half alpha (0x80).
            shape.setColor(i == current ? Color.WHITE : 0x80FFFFFF);
            dots.getChildAt(i).setBackground(shape);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Only when the parent leaves the height open: a width of 1000 gives a height of 600.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 3 / 5, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
