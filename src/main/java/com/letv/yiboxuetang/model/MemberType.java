/*
 * Holds one entry of LeUser.member_types; its serialVersionUID is public here, unlike the private
 * one in most sibling models.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class MemberType implements Serializable{

	public static final long serialVersionUID = 1L;

	public String avatar;

	public String created_at;

	public String deleted_at;

	public String desc;

	public String desc2;

	public int id;

	public String member_id;

	public String nick_name;

	public int type_id;

	public String updated_at;
}
