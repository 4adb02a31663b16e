/*
 * Serializable search keyword with its id, name, hit count and created, updated and deleted
 * timestamp strings.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class HotSearchKey implements Serializable{

    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public int hit;
    public String created_at;
    public String updated_at;
    public String deleted_at;

}
