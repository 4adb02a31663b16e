/*
 * Adds three RatingBars to the common layout under a fixed title. The builder keeps the bars, so
 * their current marks can be read back while the dialog is open.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.letv.yiboxuetang.R;

/**
 * Rating an album: three five-star bars in a CustomCommonDialog layout; getMarkValue() gives their marks.
 */
public class CustomMarkingDialog extends android.app.Dialog {

    public CustomMarkingDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public static class Builder extends CustomCommonDialog.BaseBuilder<Builder, CustomMarkingDialog> {
        private final RatingBar[] bars = new RatingBar[3];

        public Builder(Context context) {
            super(context);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < bars.length; i++) {
                bars[i] = new RatingBar(context);
                bars[i].setNumStars(5);
                // A step of 1 allows whole stars only, so each mark is 0 to 5.
                bars[i].setStepSize(1);
                box.addView(bars[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            setTitle("评分");
            setContentView(box);
        }

        @Override
        protected CustomMarkingDialog newDialog(Context context) {
            return new CustomMarkingDialog(context);
        }

        public float[] getMarkValue() {
            float[] marks = new float[bars.length];
            // Marks come back in the bars' top-to-bottom order, read at call time.
            for (int i = 0; i < bars.length; i++) marks[i] = bars[i].getRating();
            return marks;
        }
    }
}
