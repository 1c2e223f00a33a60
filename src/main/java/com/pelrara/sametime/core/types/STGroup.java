package com.pelrara.sametime.core.types;

/**
 * A group of users of the community, as an STObject with an id, a name and a description.
 */
public class STGroup extends STObjectImpl
{

    public STGroup(STId id, String name, String desc)
    {
        super(id, name, desc);
    }
}
