/*
 * Marks an interface method with the path, which may hold "{name}" segments, that LinksBuilder
 * appends to the base URL.
 */
package me.pelvarex.client.remote.link;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LinkMapping {

    String value();
}
