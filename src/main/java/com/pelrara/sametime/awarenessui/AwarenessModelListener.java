package com.pelrara.sametime.awarenessui;

import java.util.EventListener;

/**
 * Hears the AwarenessViewEvents an AwarenessModel sends; the view registers one to pass them on
 * to its own listeners.
 */
public interface AwarenessModelListener extends EventListener
{
    public void processAwarenessViewEvent(AwarenessViewEvent e);
}
