/*
 * Holds one question, kept entirely as strings, including its index.
 */
package com.letv.yiboxuetang.model;

public class NormalQuestion {
    public String index; //问题的索引值
    public String question; //问题描述
    public String answer; //问题参考答案
}
