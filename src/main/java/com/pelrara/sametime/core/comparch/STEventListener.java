package com.pelrara.sametime.core.comparch;

/**
 * Receives the events of a session's dispatcher.
 */
public interface STEventListener
{

    public abstract void processSTEvent(STEvent event);
}
