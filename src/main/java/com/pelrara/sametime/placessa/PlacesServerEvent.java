package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * The base of the places server-application events. The source can be replaced, so that the
 * member that hands an event to its listeners is the event's source.
 */
public abstract class PlacesServerEvent extends STEvent
{
    protected PlacesServerEvent(Object source, int id)
    {
        super(source, id);
    }

    void setSource(Object source)
    {
        this.source = source;
    }
}
