package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * Base of the events of the community service. The source can be changed, so the component that
 * delivers an event to its listeners can put itself in as the source.
 */
public class STBaseEvent extends STEvent {

    STBaseEvent(Object source, int id) {
        super(source, id);
    }

    /**
     * Sets the source of this event.
     */
    public void setSource(Object source) {
        this.source = source;
    }
}
