/*
 * Links a LeMachine to ids and a nick_name, with an isChecked flag; without a declared
 * serialVersionUID, Java derives one from the class.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class StudentDeviceModel implements Serializable{

    public LeMachine machine;
    public String machine_id;
    public String teacher_id;
    public String nick_name;
    public String created_at;
    public String updated_at;
    public String deleted_at;
    public int id;
    public boolean isChecked;// 是否被选中

}
