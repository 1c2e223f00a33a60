package com.pelrara.sametime.core.util;

/**
 * Thrown when an operation is not allowed in the object's current state.
 */
public class InvalidOperation extends RuntimeException
{

    public InvalidOperation(String msg)
    {
        super(msg);
    }
}
