/*
 * Puts a 24-hour TimePicker into the common dialog. A typed OK listener receives the picked hour
 * and minute.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Dialog with a 24-hour time picker; its OK button hands the chosen hour and minute on.
 */
public class CustomTimeDialog extends CustomCommonDialog {

    public CustomTimeDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder, CustomTimeDialog> {

        public interface OnOkClickListener {
            void onClickOk(int hour, int min);
        }

        private final TimePicker picker;

        public Builder(Context context) {
            super(context);
            picker = new TimePicker(context);
            picker.setIs24HourView(true);
            setContentView(picker);
        }

        /**
         * Wraps the typed listener in a plain one that reads the picker at click time. Because a
         * listener is then always set, the base builder does not dismiss the dialog on OK; the
         * caller has to.
         */
        public Builder setPositiveButton(CharSequence text, final OnOkClickListener listener) {
            return setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onClickOk(picker.getCurrentHour(), picker.getCurrentMinute());
                }
            });
        }

        @Override
        protected CustomTimeDialog newDialog(Context context) {
            return new CustomTimeDialog(context);
        }
    }
}
