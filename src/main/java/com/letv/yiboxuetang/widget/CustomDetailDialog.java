/*
 * Collects the album details as lines of the message text in the common dialog layout. Each setter
 * appends its text as a new line, so the order of the calls sets the order of the lines.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;

import com.letv.yiboxuetang.R;

/**
 * An album's details (ages, play count, update time, summary) in a CustomCommonDialog layout.
 */
public class CustomDetailDialog extends android.app.Dialog {

    public CustomDetailDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public static class Builder extends CustomCommonDialog.BaseBuilder<Builder, CustomDetailDialog> {
        private final StringBuilder lines = new StringBuilder();

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CustomDetailDialog newDialog(Context context) {
            return new CustomDetailDialog(context);
        }

        private Builder line(String text) {
            // A newline goes only between lines: setFitAges("3-6") then setPlayTimes("100") gives
            // "3-6" and "100" on two lines.
            lines.append(lines.length() > 0 ? "\n" : "").append(text);
            // The message is replaced with all the lines so far on every call.
            return setMessage(lines.toString());
        }

        public Builder setFitAges(String text) {
            return line(text);
        }

        public Builder setPlayTimes(String text) {
            return line(text);
        }

        public Builder setUpdateTime(String text) {
            return line(text);
        }

        public Builder setStoryAbs(String text) {
            return line(text);
        }
    }
}
