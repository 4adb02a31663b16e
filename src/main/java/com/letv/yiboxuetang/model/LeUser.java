/*
 * Holds a user as public fields, linking a nested LeMachine, a LeUserProfile and a MemberType
 * list; id is a String, while age and vip are ints.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;
import java.util.List;

public class LeUser implements Serializable {

    private static final long serialVersionUID = 1L;
    public int age;
    public String avatar;
    public String created_at;
    public String deleted_at;
    public String id;
    public LeMachine machine;
    public String nickname;
    public String password;
    public String platform;
    public String sno;
    public String tags ;
    public String token;
    public String updated_at;
    public int vip;
    public LeUserProfile profile ;
    public String callname ;

	public List<MemberType> member_types; //宝妈 宝爸角色

}
