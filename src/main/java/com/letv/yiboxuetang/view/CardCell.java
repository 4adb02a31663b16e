/*
 * Draws one string in a cell sized to the num_bg drawable, which is used only for its intrinsic
 * size. After setText, the new text rolls up from below into place while the previous text rolls
 * up out of the top. Each onDraw schedules the task, which lowers startH by 5 and redraws until it
 * reaches 0. So a change takes about textBaseY / 5 ticks of 50 ms, for example 8 ticks when
 * textBaseY is 40.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.util.Tools;

public class CardCell extends View {
    private Paint paint;
    private int imgvW, imgvH;
    private String text = "0";
    private String preText = "0";
    /**
     * Pixels that startH drops per animation tick.
     */
    static final float STEP = 5;

    private float textX;
    private float textBaseY;
    /**
     * The vertical offset of the roll: textBaseY right after a change, then 0 at rest.
     */
    private float startH = 0;
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (startH > 0) {
                startH -= STEP;
                startH = startH < 0 ? 0 : startH;
                postInvalidate();
            }
        }
    };

    public CardCell(Context context) {
        super(context);
        init();
    }

    public CardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Tools.getPixelByDip(getContext(), 16));

        Drawable d = getContext().getResources().getDrawable(R.drawable.num_bg);
        imgvW = d.getIntrinsicWidth();
        imgvH = d.getIntrinsicHeight();

        Paint.FontMetrics fm = paint.getFontMetrics();
        float fontHeight = fm.bottom - fm.top;
        // Centres the font box vertically. For example, a cell 60 high with a font height of 20
        // and bottom 4 gives a baseline of 60 - 20 - 4 = 36.
        textBaseY = imgvH - (imgvH - fontHeight) / 2 - fm.bottom;
        textX = imgvW / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            return;
        }
        super.onDraw(canvas);

        canvas.drawText(text, textX, textBaseY + startH, paint);
        // At rest, startH is 0, so the previous text's baseline is at -1 and it sits above the
        // visible area.
        canvas.drawText(preText, textX, startH - 1, paint);
        // Posted on every draw. Once startH is 0 the task does nothing and stops the loop.
        postDelayed(task, 50);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs and always takes the drawable's intrinsic size.
        setMeasuredDimension(imgvW, imgvH);
    }

    /**
     * text must not be null. An unchanged value does not restart the roll.
     */
    public void setText(String text) {
        if (!text.equals(this.text)) {
            startH = textBaseY;
            this.preText = this.text;
            this.text = text;
            postInvalidate();
        }
    }

}
