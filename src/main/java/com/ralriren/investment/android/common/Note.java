/*
 * Marks a method with a free-text description that is kept at runtime, so reflection can read it.
 */
package com.ralriren.investment.android.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Note {
    String description() default "";
}
