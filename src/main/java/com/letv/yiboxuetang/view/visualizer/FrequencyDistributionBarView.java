/*
 * Draws four bars that redraw at random heights every 150 ms while playing and rest at a fifth of
 * the height otherwise. setPlaying starts or stops a self-reposting Runnable on the view's message
 * queue. cancelTimer removes that Runnable, flattens the bars and clears the playing flag.
 */
package com.letv.yiboxuetang.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The device indicator: bars that jump while the device plays and rest flat otherwise.
 */
public class FrequencyDistributionBarView extends View {

    private static final int BARS = 4;
    private static final int FRAME_MILLIS = 150;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] levels = new float[BARS];
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                // Heights range from 0.2 to 1.0 of the view.
                levels[i] = 0.2f + random.nextFloat() * 0.8f;
            }
            invalidate();
            // Reposting itself keeps the animation going until removeCallbacks in cancelTimer
            // stops it.
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public FrequencyDistributionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // Starts in the flat, stopped state.
        cancelTimer();
    }

    public void setBlackColor() {
        paint.setColor(Color.BLACK);
        invalidate();
    }

    public void setPlaying(boolean playing) {
        if (playing == this.playing) {
            return;
        }
        // The pending tick is removed before a new one is posted, so at most one chain runs.
        cancelTimer();
        this.playing = playing;
        if (playing) {
            post(tick);
        }
    }

    public void cancelTimer() {
        removeCallbacks(tick);
        playing = false;
        for (int i = 0; i < BARS; i++) {
            levels[i] = 0.2f;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four bars and three gaps share the width equally: at 70 px each is 10 px, and bar i
        // starts at 20 × i.
        float w = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            // Bars rise from the bottom edge to a height set by their level.
            canvas.drawRect(i * 2 * w, getHeight() * (1 - levels[i]), i * 2 * w + w, getHeight(), paint);
        }
    }
}
