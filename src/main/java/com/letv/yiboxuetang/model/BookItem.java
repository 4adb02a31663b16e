/*
 * Serializable record with public int ids, including drawableId, and text fields such as citys;
 * every int defaults to 0.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class BookItem implements Serializable {

	public int id, first, start_page, count, city_id, province_id,grade_id,subject_id,
			publish_id;
	public String bak, name, image, info, title, citys;
	public int drawableId;

	private static final long serialVersionUID = -2416860855280253264L;
}
