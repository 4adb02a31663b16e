/*
 * A three-row popup menu for share, delete and cancel, built with PopWinShare.item, with the popup
 * itself as the click listener of every row. A tap first dismisses the popup. Then, if an
 * OnMenuClickListener has been set, the tap goes to exactly one callback chosen by the tapped
 * row's view id. The popup is focusable and outside-touchable, and showPopupWindow shows it as a
 * drop-down below the given anchor view.
 */
package com.letv.yiboxuetang.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.letv.yiboxuetang.R;

/**
 * The photo wall's top-right menu: share, delete and cancel, handed to the listener.
 */
public class PopWindow extends PopupWindow implements View.OnClickListener {

    public interface OnMenuClickListener {
        void onClickDelete();

        void onClickCancel();

        void onClickShare();
    }

    private OnMenuClickListener mListener;

    public PopWindow(Activity context) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        PopWinShare.item(context, menu, R.id.pop_share, "分享", this);
        PopWinShare.item(context, menu, R.id.pop_delete, "删除", this);
        PopWinShare.item(context, menu, R.id.pop_cancel, "取消", this);
        setContentView(menu);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mListener = listener;
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes before the null check, so a tap closes the menu even when no listener
        // has been set.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.pop_share) {
            mListener.onClickShare();
        } else if (v.getId() == R.id.pop_delete) {
            mListener.onClickDelete();
        } else {
            mListener.onClickCancel();
        }
    }
}
