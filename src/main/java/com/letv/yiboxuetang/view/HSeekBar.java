package com.letv.yiboxuetang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.letv.yiboxuetang.util.Tools;

/**
 * A horizontal seek bar that shows its value as a hint ("N分钟") above the thumb, or at the left
 * end with popup style 1.
 */
public class HSeekBar extends SeekBar {

	private final HintDelegate mHintDelegate = new HintDelegate();
	private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public HSeekBar(Context context) {
		this(context, null);
	}

	public HSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHintPaint.setColor(Color.DKGRAY);
		mHintPaint.setTextSize(Tools.getPixelByDip(context, 12));
		setPadding(getPaddingLeft(), getPaddingTop() + Tools.getPixelByDip(context, 16),
				getPaddingRight(), getPaddingBottom());
	}

	public HintDelegate getHintDelegate() {
		return mHintDelegate;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String hint = getProgress() + "分钟";
		float x = getPaddingLeft();
		if (mHintDelegate.mPopupStyle == 0 && getMax() > 0) {
			int track = getWidth() - getPaddingLeft() - getPaddingRight();
			x += track * getProgress() / (float) getMax() - mHintPaint.measureText(hint) / 2;
		}
		canvas.drawText(hint, Math.max(0, x), -mHintPaint.ascent(), mHintPaint);
	}

	/** Where the value hint is shown: 0 follows the thumb, 1 stays at the left end. */
	public class HintDelegate {
		private int mPopupStyle;

		public void setPopupStyle(int style) {
			mPopupStyle = style;
			invalidate();
		}
	}
}
