package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STServer;

/**
 * Makes the watched object for a user or server and gives the object type written on the wire.
 */
class WatchedObjectsFactory
{
    static final short TYPE_SERVER = 1;
    static final short TYPE_USER = 2;

    STWatchedObject getWatchedObject(STObject obj)
    {
        if(obj instanceof STWatchedObject)
            return (STWatchedObject)obj;
        return getWatchedObject(getType(obj), obj.getId(), obj.getName(), obj.getDesc());
    }

    STWatchedObject getWatchedObject(int type, STId id, String name, String desc)
    {
        if(type == TYPE_SERVER)
            return new STWatchedServer(id, name, desc);
        return new STWatchedUser(id, name, desc);
    }

    short getType(STObject obj)
    {
        return (obj instanceof STServer) ? TYPE_SERVER : TYPE_USER;
    }
}
