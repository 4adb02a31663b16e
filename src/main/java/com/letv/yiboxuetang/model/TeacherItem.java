/*
 * Holds one link between a machine_id and a teacher_id with its status, apply and refuse texts,
 * the nested TeacherInfo and an isChecked flag.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

/**
 * 固定老师
 */
public class TeacherItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public int id;
	public String machine_id;
	public String teacher_id;
	public String nick_name;
	public String created_at;
	public String updated_at;
    public String deleted_at;
    public String apply_text;
    public String refuse_text;
    public int status;
	public int ts_id;

	public TeacherInfo teacher;
	public boolean isChecked;// 是否被选中;
	
	
}
