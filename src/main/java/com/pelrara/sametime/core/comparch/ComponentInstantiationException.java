package com.pelrara.sametime.core.comparch;

/**
 * Thrown when a component class was found but could not be built.
 */
public class ComponentInstantiationException extends RuntimeException
{

    public ComponentInstantiationException(String msg)
    {
        super(msg);
    }
}
