package com.valdelio.jolt.traversr.traversal;

import com.valdelio.jolt.traversr.Traversr;

import java.util.Iterator;

/**
 * Drives one level of a path traversal. A null child marks the last step, where the operation
 * itself is applied.
 */
public abstract class BaseTraversalStep<T> implements TraversalStep<T> {

    protected final Traversr traversr;
    protected final TraversalStep child;

    public BaseTraversalStep( Traversr traversr, TraversalStep child ) {
        this.traversr = traversr;
        this.child = child;
    }

    @Override
    public TraversalStep getChild() {
        return child;
    }

    /**
     * Concrete implementation of the traverse method on the TraversalStep interface.
     * Subclasses supply the override points (step type, get, remove) that this method drives.
     */
    @Override
    public final Object traverse( Object tree, Operation op, Iterator<String> keys, Object data ) {
        Object result = null;

        // If the tree is simply "NULL", then there is nothing to traverse.
        if ( tree != null && getStepType().isAssignableFrom( tree.getClass() ) ) {

            @SuppressWarnings("unchecked")
            String key = keys.next();

            if ( child == null ) {

                // last step: apply the operation
                switch ( op ) {
                    case GET:
                        result = this.get( (T) tree, key );
                        break;
                    case SET:
                        result = traversr.handleFinalSet( this, tree, key, data );
                        break;
                    case REMOVE:
                        result = this.remove( (T) tree, key );
                        break;
                    default:
                        throw new IllegalStateException( "Invalid op:" + op.toString() );
                }
            }
            else {

                Object subTree = traversr.handleIntermediateGet( this, tree, key, op );
                // subTree may be null, and the child then returns null through the type check
                // above.
                result = child.traverse( subTree, op, keys, data );
            }
        }

        // can't find the requested key, so clearly the operation wasn't supposed to run, no results are given back.
        return result;
    }

}
