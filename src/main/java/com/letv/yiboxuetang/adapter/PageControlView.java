/*
 * Draws page indicator dots for a ScrollLayout, at most six at a time, with the current page's dot
 * focused. bindScrollViewGroup reads the page count once, draws for the current page, and then
 * redraws on each screen change. Arrows appear when earlier or later groups of six exist.
 */
package com.letv.yiboxuetang.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.letv.yiboxuetang.R;

/**
 * 状态控制View
 */
public class PageControlView extends LinearLayout {
	private int count;
	private Context context;

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 动态改变状态
	 * 
	 * @param i
	 */
	private void generatePageControl(int i) {
		// The view is rebuilt from scratch on each call; with one page or none it stays empty.
		this.removeAllViews();

		int j = i + 1;// 对应显示 1，2，3
		if (count > 1) {
			/*
			 * 黑点个数小于最大个数时：全黑 黑点个数大于最大个数时：当前页为第m到第n时，m或者n显示最大个数的倍数，逐步加载
			 */
			int n = j % MAX_COUNT == 0 ? j / MAX_COUNT - 1 : j / MAX_COUNT;
			// Turns the group of page j into that group's first page index; a multiple of six
			// closes its group. Example: i=7 gives j=8 and n=6, so pages 7 to 12 are considered,
			// page 8 is focused and a left arrow shows; with count 10, pages 11 and 12 are skipped
			// and no right arrow appears. With i=5, j=6 and n=0.
			n = n * MAX_COUNT;

			n = n < 0 ? 0 : n;

			if (j > MAX_COUNT) {// 左侧箭头
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.zuo);
				this.addView(img);
			}

			for (int m = 0; m < MAX_COUNT; m++) {
				if (n + m + 1 > count || count < 2) {
					continue;
				}
				ImageView img = new ImageView(context);
				if (n + m + 1 == j) {
					img.setImageResource(R.drawable.page_indicator_focused);
				} else {
					img.setImageResource(R.drawable.page_indicator);
				}
				this.addView(img);
			}

			if (count > n + MAX_COUNT) {// 右侧箭头
				ImageView img = new ImageView(context);
				img.setImageResource(R.drawable.you);
				this.addView(img);
			}

		}
	}

	/*
	 * 最大个数
	 */
	private static final int MAX_COUNT = 6;// 小于等于MAX_COUNT，全黑。大于MAX_COUNT,要分段显示，加上右侧左侧箭头

	private void init(Context context) {
		this.context = context;
	}

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		// The count is read only here, so pages added later are not counted until this is called
		// again.
		this.count = scrollViewGroup.getChildCount();
		System.out.println("count="+count);
		this.generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				generatePageControl(currentIndex);
			}
		});
	}
}
