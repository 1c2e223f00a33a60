package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STObject;

import java.util.Hashtable;

/**
 * A watchable object (user or server) that carries its attributes: Integer key to
 * STExtendedAttribute.
 */
public interface STWatchedObject extends STObject, Cloneable
{
    public Hashtable getAttributes();

    public Object clone();
}
