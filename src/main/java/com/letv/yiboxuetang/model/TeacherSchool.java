/*
 * Plain serializable data holder with public fields for a name, code, address, integer id and
 * three timestamp strings.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class TeacherSchool implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String name;
    public String code;
    public String address;
    public int id;
    public String updated_at;
    public String created_at;
    public String deleted_at;
}
