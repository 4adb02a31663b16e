/*
 * Builds dialogs from one shared layout. BaseBuilder collects a title, a message, an optional
 * extra view and two buttons, then create() fills the layout's views. A text that is null or empty
 * hides its view, so unset buttons do not appear. Subclass builders supply the Dialog type through
 * newDialog and add their own content views in their constructors.
 */
package com.letv.yiboxuetang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.letv.yiboxuetang.R;

/**
 * Dialog with a title, a message or a custom view, and up to two buttons, built with its Builder.
 */
public class CustomCommonDialog extends Dialog {

    public CustomCommonDialog(Context context) {
        super(context, R.style.custom_dialog);
    }

    public static class Builder extends BaseBuilder<Builder, CustomCommonDialog> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected CustomCommonDialog newDialog(Context context) {
            return new CustomCommonDialog(context);
        }
    }

    /**
     * The self type B lets every setter return the subclass's builder, so chained calls keep
     * access to subclass methods.
     */
    @SuppressWarnings("unchecked")
    protected abstract static class BaseBuilder<B extends BaseBuilder<B, D>, D extends Dialog> {
        private final Context context;
        private CharSequence title, message, positiveText, negativeText;
        private View contentView;
        private OnClickListener positiveListener, negativeListener;

        protected BaseBuilder(Context context) {
            this.context = context;
        }

        /**
         * Called once per create(); it decides the dialog class the layout is filled into.
         */
        protected abstract D newDialog(Context context);

        public B setTitle(CharSequence title) {
            this.title = title;
            return (B) this;
        }

        public B setMessageTitle(CharSequence title) {
            return setTitle(title);
        }

        public B setMessage(CharSequence message) {
            this.message = message;
            return (B) this;
        }

        public B setContentView(View view) {
            this.contentView = view;
            return (B) this;
        }

        public B setPositiveButton(CharSequence text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return (B) this;
        }

        public B setNegativeButton(CharSequence text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return (B) this;
        }

        /**
         * Nothing is built until create(), so all setters must be called before it. The extra view
         * goes into the layout's content container below the message.
         */
        public D create() {
            final D dialog = newDialog(context);
            dialog.setContentView(R.layout.dialog_common);
            show((TextView) dialog.findViewById(R.id.dialog_title), title);
            show((TextView) dialog.findViewById(R.id.dialog_message), message);
            if (contentView != null) {
                ((ViewGroup) dialog.findViewById(R.id.dialog_content)).addView(contentView);
            }
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_positive), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            bind(dialog, (Button) dialog.findViewById(R.id.dialog_negative), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void show(TextView view, CharSequence text) {
            view.setText(text);
            // Hidden on null or empty, so for example a dialog with no message shows only its
            // title and buttons.
            view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }

        private void bind(final D dialog, Button button, CharSequence text, final OnClickListener listener,
                          final int which) {
            show(button, text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is given, it gets the dialog and the button constant, and
                    // dismissing is left to it; otherwise the click only dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
