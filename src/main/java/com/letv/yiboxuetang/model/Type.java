/*
 * Serializable data holder with public title and img strings.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class Type implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String title;
    public String img;
}
