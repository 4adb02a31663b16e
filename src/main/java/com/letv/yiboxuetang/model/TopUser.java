/*
 * Mutable bean holding a user name, a long time value and an int flag; getType and setType read
 * and write that flag, which is stored in the is_group field.
 */
package com.letv.yiboxuetang.model;

public class TopUser
{
    private String userName;

    private long time;

    private int is_group;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public long getTime()
    {
        return time;
    }

    public void setTime(long time)
    {
        this.time = time;
    }

    public int getType()
    {
        return is_group;
    }

    public void setType(int is_group)
    {
        this.is_group = is_group;
    }
}
