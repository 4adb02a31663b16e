/*
 * Groups LePlaybackRecordItem entries in an ArrayList under one dateTag string, with no logic.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LePlaybackRecordWrapper implements Serializable
{

	private static final long serialVersionUID = 1L;

	public String dateTag;
	
	public ArrayList<LePlaybackRecordItem> list;
}
