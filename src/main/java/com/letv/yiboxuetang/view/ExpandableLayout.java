/*
 * A FrameLayout that expand shows at the height last given to setLayoutHeight and collapse hides
 * at once. collapse notifies the optional listener right away, with no animation in between.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A panel that opens to a set height and closes again, telling a listener when it has closed.
 */
public class ExpandableLayout extends FrameLayout {

    public interface OnCollapseFinishListener {
        void onCollapseFinish();
    }

    private int layoutHeight;
    private OnCollapseFinishListener onCollapseFinishListener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutHeight(int height) {
        layoutHeight = height;
    }

    public void setOnCollapseFinishListener(OnCollapseFinishListener listener) {
        onCollapseFinishListener = listener;
    }

    public void expand() {
        // Needs layout params, which exist only once the view is in a layout; if setLayoutHeight
        // was never called, the height stays 0.
        getLayoutParams().height = layoutHeight;
        setVisibility(View.VISIBLE);
        requestLayout();
    }

    public void collapse() {
        setVisibility(View.GONE);
        if (onCollapseFinishListener != null) onCollapseFinishListener.onCollapseFinish();
    }
}
