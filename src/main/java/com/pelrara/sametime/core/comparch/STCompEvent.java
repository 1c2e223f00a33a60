package com.pelrara.sametime.core.comparch;

/**
 * Session event for the components: id 0 is start, id 1 is stop.
 */
public class STCompEvent extends STEvent
{

    public STCompEvent(Object source, int id)
    {
        super(source, id);
    }
}
