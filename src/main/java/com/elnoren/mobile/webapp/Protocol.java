/*
 * Runtime-visible type annotation with a required name and an optional list of extra names.
 */
package com.elnoren.mobile.webapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Protocol {
    String name();
    String[] names() default {};
}
