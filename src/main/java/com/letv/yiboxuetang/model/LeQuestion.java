/*
 * Holds one question with its nested LeQuestionAnswer list and the int thresholds full_rating and
 * pass_rating; LeQuestionWrapper collects these, and nothing here computes scores.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	public int answer_id;
	public List<LeQuestionAnswer> answers;
	public String catalog;
	public String content;
	public String created_at;
	public String deleted_at;
	public int full_rating;
	public int growth_period_no;
	public int id;
	public String img;
	public int order;
	public int pass_rating;
	public String updated_at;
}
