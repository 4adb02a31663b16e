/*
 * Shows an int as eight digits by handing one character, zero-padded, to each of the first eight
 * children, which must all be CardCell.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Locale;

public class CardPane extends LinearLayout {
    static final int CHILDCOUNT = 8;

    public CardPane(Context context) {
        super(context);
    }

    public CardPane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumber(int value) {
        // Values wider than eight characters, such as 123456789, show only their first eight
        // characters.
        String format = String.format(Locale.CHINA, "%08d", value);
        for (int i = 0; i < CHILDCOUNT; i++) {
            int tmp = CHILDCOUNT - i - 1;
            CardCell cc = (CardCell) getChildAt(tmp);
            cc.setText(format.substring(tmp, tmp + 1));
        }
    }
}
