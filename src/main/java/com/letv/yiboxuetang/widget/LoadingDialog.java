/*
 * Shows the loading layout, and on cancel calls cancel(true) on the attached task and then the
 * cancel listener. Both are optional and can be set at any time before the cancel.
 */
package com.letv.yiboxuetang.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.activity.BaseActivity;
import com.letv.yiboxuetang.util.CustomAsyncTask;

/**
 * Loading box; cancelling it cancels the request it waits for.
 */
public class LoadingDialog extends Dialog {

    private CustomAsyncTask attachedTask;
    private BaseActivity.CancelLoadingDialogListener cancelListener;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        // The layout is set in the constructor so setDialogContent works even before the dialog is
        // shown.
        setContentView(R.layout.dialog_loading);
        // This runs only when the dialog is cancelled, not on a plain dismiss.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (attachedTask != null) {
                    attachedTask.cancel(true);
                }
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setDialogContent(String content) {
        ((TextView) findViewById(R.id.loading_text)).setText(content);
    }

    /**
     * Holds one task; setting another replaces the earlier one.
     */
    public void setAttachedAsyncTask(CustomAsyncTask task) {
        attachedTask = task;
    }

    public void setCancelLoadingDialogListener(BaseActivity.CancelLoadingDialogListener listener) {
        cancelListener = listener;
    }
}
