/*
 * Plain holder of url, img_url, name and an int second; not Serializable.
 */
package com.letv.yiboxuetang.model;

public class AudioItem {
	public String url, img_url, name;

	public int second;
}
