/*
 * Holds one answer option: its text, an int rating, an order value and a question_id int.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class LeQuestionAnswer implements Serializable {

	private static final long serialVersionUID = 1L;
	public String content;
	public String created_at;
	public String deleted_at;
	public int id ;
	public int order;
	public int question_id;
	public int rating;
	public String updated_at;
}
