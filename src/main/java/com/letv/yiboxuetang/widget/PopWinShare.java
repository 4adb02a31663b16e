/*
 * Builds a popup menu entirely in code: a white vertical LinearLayout holding two TextView rows.
 * Each row is made by the static item helper, which tags the row with a fixed resource id and the
 * caller's click listener, so one listener can branch on getId(). The popup is outside-touchable
 * over a transparent background. setTextTeacher relabels the rows after construction, and
 * PopWindow reuses the item helper.
 */
package com.letv.yiboxuetang.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.letv.yiboxuetang.R;

/**
 * The top-right drop-down menu with two items, add (layout_addhabit) and edit
 * (layout_edithabit), both handed to the caller's click listener.
 */
public class PopWinShare extends PopupWindow {

    /**
     * Held only so setTextTeacher can relabel the rows after the menu has been built.
     */
    private final TextView add, edit;

    public PopWinShare(Activity context, View.OnClickListener listener, int width, int height) {
        super(width, height);
        LinearLayout menu = new LinearLayout(context);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        add = item(context, menu, R.id.layout_addhabit, "添加习惯", listener);
        edit = item(context, menu, R.id.layout_edithabit, "编辑", listener);
        setContentView(menu);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * Creates one row and appends it to menu in call order, so the first call becomes the top row;
     * the 24 px padding is raw pixels, not dp.
     */
    static TextView item(Activity context, LinearLayout menu, int id, String text, View.OnClickListener l) {
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(text);
        item.setTextSize(16);
        item.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        item.setPadding(24, 24, 24, 24);
        item.setOnClickListener(l);
        menu.addView(item);
        return item;
    }

    /** Labels the items for the teacher list. */
    public void setTextTeacher() {
        add.setText("添加老师");
        edit.setText("编辑");
    }
}
