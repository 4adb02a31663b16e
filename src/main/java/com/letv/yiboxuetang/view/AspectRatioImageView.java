/*
 * Only measurement is overridden. When no drawable with a positive intrinsic width and height is
 * set, it falls back to normal ImageView measuring.
 */
package com.letv.yiboxuetang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {

	/**
	 * An image view whose height follows the drawable's aspect ratio at the measured width.
	 */
	public AspectRatioImageView(Context context) {
		super(context);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0
				&& getDrawable().getIntrinsicHeight() > 0) {
			// The width is taken from the spec size whatever its mode, and the height spec is
			// ignored. With integer math, a 200x100 drawable at width 600 gives height 600 * 100 /
			// 200 = 300.
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(widthSize, (widthSize * getDrawable()
					.getIntrinsicHeight())
					/ getDrawable().getIntrinsicWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
