/*
 * Holds one photo with its url and ids; isChecked is a boolean flag carried on the object.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String created_at;
	public String deleted_at;
	public int id;
	public String macid;
	public String teacher_id;
	public String updated_at;
	public String url;
	public boolean isChecked;

}
