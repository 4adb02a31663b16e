/*
 * Puts two vertically stacked text fields into the common dialog's content area. The builder keeps
 * the fields, so their text can be read back from it, for example inside a button listener.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog with two text fields (the teacher's id and code), read back through its Builder.
 */
public class CustomEditDialog extends CustomCommonDialog {

    public CustomEditDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder, CustomEditDialog> {

        private final EditText edit, edit2;

        public Builder(Context context) {
            super(context);
            LinearLayout fields = new LinearLayout(context);
            fields.setOrientation(LinearLayout.VERTICAL);
            edit = new EditText(context);
            edit.setHint("老师ID");
            edit2 = new EditText(context);
            edit2.setHint("验证码");
            fields.addView(edit);
            fields.addView(edit2);
            // The fields become the extra view that create() adds under the message.
            setContentView(fields);
        }

        public String getEditText() {
            // Reads the field's current text with surrounding whitespace trimmed, giving an empty
            // string when nothing was typed.
            return edit.getText().toString().trim();
        }

        public String getEditText2() {
            return edit2.getText().toString().trim();
        }

        @Override
        protected CustomEditDialog newDialog(Context context) {
            return new CustomEditDialog(context);
        }
    }
}
