package com.letv.yiboxuetang.view.swipemenu;

/**
 * Fills the swipe menu of one row; a row left without items cannot be swiped open.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu, int position);
}
