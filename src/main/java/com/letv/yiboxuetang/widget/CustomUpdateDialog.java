/*
 * Inflates the update layout and exposes its version text, progress bar, file tip, speed and
 * network labels as public fields, so callers can update the download while the dialog shows.
 * These fields stay null until create() runs. The inflated frame then goes in as the common
 * dialog's extra view.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.yiboxuetang.R;

/**
 * App-update dialog: the new version and what it brings, then the download's progress, size and speed.
 */
public class CustomUpdateDialog extends CustomCommonDialog {

    public CustomUpdateDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder, CustomUpdateDialog> {
        /**
         * Kept here for the inflater, since the base builder's context is private.
         */
        private final Context context;
        public View umeng_update_frame;
        public ProgressBar pb_day;
        public TextView tv_version, tv_filetip, tv_netspeed, tv_wifi;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected CustomUpdateDialog newDialog(Context context) {
            return new CustomUpdateDialog(context);
        }

        /**
         * The close button is given without a word: it gets 关闭.
         */
        @Override
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            return super.setNegativeButton(TextUtils.isEmpty(text) ? "关闭" : text, listener);
        }

        @Override
        public CustomUpdateDialog create() {
            // A new frame is inflated on every create(), so the public fields always point at the
            // latest dialog.
            umeng_update_frame = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            tv_version = (TextView) umeng_update_frame.findViewById(R.id.tv_version);
            pb_day = (ProgressBar) umeng_update_frame.findViewById(R.id.pb_day);
            tv_filetip = (TextView) umeng_update_frame.findViewById(R.id.tv_filetip);
            tv_netspeed = (TextView) umeng_update_frame.findViewById(R.id.tv_netspeed);
            tv_wifi = (TextView) umeng_update_frame.findViewById(R.id.tv_wifi);
            // Must come before super.create(), which is where the extra view is added to the
            // dialog.
            setContentView(umeng_update_frame);
            return super.create();
        }
    }
}
