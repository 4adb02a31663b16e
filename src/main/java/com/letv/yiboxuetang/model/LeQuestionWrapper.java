/*
 * Bundles a list of LeQuestion with an info string and an int no.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeQuestionWrapper implements Serializable
{

	private static final long serialVersionUID = 1L;
	
	public String info;
	public int no;
	public List<LeQuestion> questions;

}
