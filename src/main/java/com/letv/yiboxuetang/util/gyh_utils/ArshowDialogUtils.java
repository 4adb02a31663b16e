/*
 * Shows a CustomCommonDialog with the given message and confirm (确定) and cancel (取消) buttons. Each
 * button dismisses the dialog before passing the click on, so the listener always sees a dialog
 * that is already closed.
 */
package com.letv.yiboxuetang.util.gyh_utils;

import android.content.Context;
import android.content.DialogInterface;

import com.letv.yiboxuetang.widget.CustomCommonDialog;

/**
 * A yes/no question whose answer goes to an ArshowDialogListener.
 */
public class ArshowDialogUtils {

    public interface ArshowDialogListener {
        void onClickPositive(DialogInterface dialog, int which);

        void onClickNegative(DialogInterface dialog, int which);
    }

    /**
     * listener must not be null: it is called without a check when either button is pressed.
     */
    public static void showDialog(Context context, String message, final ArshowDialogListener listener) {
        new CustomCommonDialog.Builder(context).setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClickPositive(dialog, which);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClickNegative(dialog, which);
                    }
                }).create().show();
    }
}
