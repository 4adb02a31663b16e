/*
 * Builds the common layout under its own class. A button with no text stays hidden, so setting
 * only one button gives a one-button notice.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;

/**
 * Notice dialog with one button.
 */
public class CustomOneBtnDialog extends CustomCommonDialog {

    public CustomOneBtnDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder, CustomOneBtnDialog> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CustomOneBtnDialog newDialog(Context context) {
            return new CustomOneBtnDialog(context);
        }
    }
}
