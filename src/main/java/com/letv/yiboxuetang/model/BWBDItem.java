/*
 * Serializable pair of question and answer strings, with no behavior.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class BWBDItem implements Serializable{

	public String question, answer;

	private static final long serialVersionUID = -2416860855280253264L;
}
