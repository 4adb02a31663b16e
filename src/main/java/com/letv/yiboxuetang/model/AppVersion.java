/*
 * Serializable record made only of public String fields, including download_url and value.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class AppVersion implements Serializable {

	public String code, created_at, desc, label, updated_at, deleted_at, download_url, value;

	private static final long serialVersionUID = 1L;
	
	
}
