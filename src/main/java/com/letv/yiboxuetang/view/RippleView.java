/*
 * Draws a translucent circle that grows from the point where a touch ended, over FRAMES steps
 * posted every FRAME_MILLIS, then calls the listener. frame is the shared state: -1 when idle and
 * 0 to FRAMES-1 while the ripple is shown; a new ripple starts only from -1.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A layout that answers a tap with a spreading circle and reports when it has finished.
 */
public class RippleView extends RelativeLayout {

    private static final int FRAMES = 10;
    private static final int FRAME_MILLIS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener listener;
    private float x, y;
    private int frame = -1;

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0x33000000);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Sees every touch bound for the children, so lifting a finger over a child still starts a
        // ripple; returning false lets the children keep the events.
        onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignored while the view is disabled or a ripple is already running.
        if (isEnabled() && frame < 0 && event.getAction() == MotionEvent.ACTION_UP) {
            x = event.getX();
            y = event.getY();
            frame = 0;
            invalidate();
            postDelayed(step, FRAME_MILLIS);
        }
        return true;
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (++frame < FRAMES) {
                postDelayed(this, FRAME_MILLIS);
            } else {
                frame = -1;
                if (listener != null) {
                    listener.onComplete(RippleView.this);
                }
            }
            invalidate();
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (frame < 0) {
            return;
        }
        // The radius grows linearly to the larger side: in a 200x100 view, frame 4 gives 200*5/10
        // = 100.
        canvas.drawCircle(x, y, Math.max(getWidth(), getHeight()) * (frame + 1) / FRAMES, paint);
    }
}
