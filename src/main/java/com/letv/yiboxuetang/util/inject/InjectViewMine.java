/*
 * Declares a field annotation kept at runtime that holds a required int id and an optional
 * clickMethod string, empty by default.
 */
package com.letv.yiboxuetang.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface InjectViewMine {
	int id();
    String clickMethod() default "";
}
