/*
 * Draws the most recent waveform as a line graph across the full view. updateVisualizer stores the
 * captured bytes and asks for a redraw from any thread. onDraw turns each pair of neighbouring
 * samples into one line segment and reuses its point array, growing it only when a longer capture
 * arrives.
 */
package com.android.rufan.listen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the waveform that the Visualizer of the accompaniment's player captures.
 */
public class VisualizerView extends View {

    private byte[] mBytes;
    private float[] mPoints;
    private final Paint mPaint = new Paint();

    public VisualizerView(Context context) {
        super(context);
        mPaint.setStrokeWidth(2f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.rgb(0xE0, 0x6C, 0xFF));
    }

    /**
     * Takes one captured waveform (unsigned 8-bit samples) and redraws; called off the main thread.
     */
    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A line needs at least two samples.
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        // Four floats per segment (x0, y0, x1, y1) for length minus 1 segments.
        if (mPoints == null || mPoints.length < (mBytes.length - 1) * 4) {
            mPoints = new float[(mBytes.length - 1) * 4];
        }
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < mBytes.length - 1; i++) {
            mPoints[i * 4] = w * i / (float) (mBytes.length - 1);
            // Adding 128 and casting back to byte turns the unsigned sample into a signed value
            // around 0. Raw 0x80 gives 0, drawn at h/2; raw 0xFF, which Java holds as -1, gives
            // 127, drawn near the bottom.
            mPoints[i * 4 + 1] = h / 2f + ((byte) (mBytes[i] + 128)) * (h / 2f) / 128;
            mPoints[i * 4 + 2] = w * (i + 1) / (float) (mBytes.length - 1);
            mPoints[i * 4 + 3] = h / 2f + ((byte) (mBytes[i + 1] + 128)) * (h / 2f) / 128;
        }
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mPaint);
    }
}
