/*
 * Wraps an array of NormalQuestion that stays null until assigned, with no length checks.
 */
package com.letv.yiboxuetang.model;

public class NormalQuestionObject {
    public NormalQuestion[] normalquestion;
}
