/*
 * Holds one item as public fields; besides the data fields, isChecked and selected are two
 * separate boolean flags, and timelength is a float while time is a String.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class PainPointItem implements Serializable{

	private static final long serialVersionUID = 1332678582814635156L;

	public int id;
	public int ctype;
	public String macid;
	public String img;
	public String mp3_url;
	public String desc;
	public String desc_short;
	public String name;
	public int enable;
	public String date_from;
	public String date_to;
	public int user_number;
	public boolean isChecked;
	public String time;
	public float timelength;
	public boolean selected;
	public int emc;
	public String info_title;
	public String info_desc;
	public String info_img;
}
