/*
 * Three selection states, where NONE means neither bulk action applies.
 */
package com.letv.yiboxuetang.enums;

/**
 * 全选 全不选
 */
public enum SelectionMode {
    NONE,
    SELECT_ALL,
    DESELECT_ALL,
}
