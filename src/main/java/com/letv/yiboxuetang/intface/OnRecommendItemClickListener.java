/*
 * Callback handing the clicked AlbumItem to the listener.
 */
package com.letv.yiboxuetang.intface;

import com.letv.yiboxuetang.model.AlbumItem;

public interface OnRecommendItemClickListener {
	public void onRecommendItemClick(AlbumItem item);
}
