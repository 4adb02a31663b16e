/*
 * Draws two hexagons centred in the view: a grey outline at full radius, and a translucent green
 * fill whose six vertices sit at each score's fraction of that radius. updateScore clamps the
 * scores and invalidates, and onDraw builds both paths through hexagon, which takes null for the
 * full-size outline.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The growth report's six-ability hexagon: the outline for full marks and, filled, each
 * ability's share of it (0..1).
 */
public class HexagonProgress extends View {

    private final float[] mScores = new float[6];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HexagonProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateScore(float cognition, float fineMotion, float social, float selfCaring, float muscle,
                            float language) {
        float[] s = {cognition, fineMotion, social, selfCaring, muscle, language};
        for (int i = 0; i < 6; i++) {
            // Out-of-range input is clamped, e.g. 1.3 draws as 1 and -0.2 as 0.
            mScores[i] = Math.max(0, Math.min(1, s[i]));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 4-pixel inset keeps the outline stroke inside the view's bounds.
        float r = Math.min(getWidth(), getHeight()) / 2f - 4;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(0x9E, 0x9E, 0x9E));
        canvas.drawPath(hexagon(r, null), mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.argb(0xA0, 0x43, 0xA0, 0x47));
        canvas.drawPath(hexagon(r, mScores), mPaint);
    }

    private Path hexagon(float r, float[] scale) {
        Path path = new Path();
        for (int i = 0; i < 6; i++) {
            // Vertex 0 is straight above the centre (-90°), and each next vertex is 60° further
            // clockwise on screen, in the order the scores were given.
            double a = Math.PI / 3 * i - Math.PI / 2;
            float d = scale == null ? r : r * scale[i];
            float x = getWidth() / 2f + (float) (d * Math.cos(a)), y = getHeight() / 2f + (float) (d * Math.sin(a));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
