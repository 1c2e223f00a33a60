package com.pelrara.sametime.core.comparch;

/**
 * Thrown when a name is already taken by a session or by a component of the session.
 */
public class DuplicateObjectException extends Exception
{

    public DuplicateObjectException(String msg)
    {
        super(msg);
    }
}
