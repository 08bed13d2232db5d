package me.pelvarex.client.remote.link;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a link interface and holds the context root of its API.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface LinkApiComponent {

    /**
     * Gets the context-root of the API.
     *
     * @return The context-root of the API.
     */
    String value();

}
