/*
 * Paging callbacks: one gets first/last-page flags, the other the current page index.
 */
package com.letv.yiboxuetang.intface;

public interface SlideCallback {
	public void changeView(boolean isFirstPage, boolean isLastPage);
	public void getCurrentPageIndex(int index);
}
