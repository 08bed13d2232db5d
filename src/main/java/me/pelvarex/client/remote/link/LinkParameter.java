/*
 * Binds a method argument to a URL part: value names it, type picks "query" or "path", and
 * required demands a non-null value.
 */
package me.pelvarex.client.remote.link;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface LinkParameter {

	String value();

	String type() default "query";

	boolean required() default false;

}
