package com.pelrara.sametime.core.types;

/**
 * A server of the community, as an STObject with an id, a name and a description.
 */
public class STServer extends STObjectImpl
    implements Cloneable
{

    public STServer(STId id, String name, String desc)
    {
        super(id, name, desc);
    }
}
