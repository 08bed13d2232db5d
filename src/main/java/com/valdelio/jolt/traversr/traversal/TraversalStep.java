package com.valdelio.jolt.traversr.traversal;

import java.util.Iterator;

/**
 * One level of a path, typed by the container T it accepts. Steps chain through getChild.
 */
public interface TraversalStep<T> {

    public enum Operation {SET, GET, REMOVE}

    Class<?> getStepType();

    Object newContainer();

    TraversalStep getChild();

    Object get( T container, String key );

    Object remove( T container, String key );

    Object overwriteSet( T container, String key, Object value );

    Object traverse( Object tree, Operation op, Iterator<String> keys, Object data );
}
