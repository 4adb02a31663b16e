/*
 * Declares a method annotation kept at runtime that carries an int array, empty by default.
 */
package com.letv.yiboxuetang.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ClickMethod {
	public int[] value() default {};
}
