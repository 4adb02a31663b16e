/*
 * Serializable record of ids and text fields plus one nested WordsItem in words, which is null
 * until assigned.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class ClassItem implements Serializable {

	public int id, p_id, unit_id, index;

	public String section, word, title, fudu, target, objective, idea, author;

	public WordsItem words;

	private static final long serialVersionUID = -2416860855280253264L;
}
