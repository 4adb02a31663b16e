/*
 * Serializable data holder for an id, a p_id, a words string and an int type.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class WordsItem implements Serializable
{

    private static final long serialVersionUID = -2416860855280253264L;
    public int id;
    public int p_id;
    public String words;
    public int type;
}
