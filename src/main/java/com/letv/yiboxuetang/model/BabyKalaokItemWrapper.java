/*
 * Wraps a list of BabyKalaokItem in data, beside int counters named for paging such as
 * current_page and per_page.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class BabyKalaokItemWrapper implements Serializable {

	public int current_page, from, last_page, per_page, to, total;
	public List<BabyKalaokItem> data;

	private static final long serialVersionUID = 1L;

}
