/*
 * A CustomCommonDialog subtype with its own Builder, so the shared BaseBuilder setup can produce
 * this dialog type rather than the base dialog.
 */
package com.letv.yiboxuetang.widget;

import android.content.Context;

/**
 * Notice shown while the device link reconnects.
 */
public class OfflineNotificationDialog extends CustomCommonDialog {

    public OfflineNotificationDialog(Context context) {
        super(context);
    }

    public static class Builder extends BaseBuilder<Builder, OfflineNotificationDialog> {
        public Builder(Context context) {
            super(context);
        }

        /**
         * The builder's hook that supplies the concrete dialog: it constructs an
         * OfflineNotificationDialog on the given context.
         */
        @Override
        protected OfflineNotificationDialog newDialog(Context context) {
            return new OfflineNotificationDialog(context);
        }
    }
}
