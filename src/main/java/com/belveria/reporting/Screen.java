/*
 * Runtime-visible class annotation naming an activity for analytics; Analytics.trackScreen reads
 * name().
 */
package com.belveria.reporting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Screen
{
    String name();

    String url();
}
