/*
 * Callbacks that AwarenessView.processAwarenessViewEvent picks by event id, one per kind of event.
 * AwarenessViewAdapter supplies empty versions of all seven.
 */
package com.pelrara.sametime.awarenessui;

public interface AwarenessViewListener {

    void usersRemoved( AwarenessViewEvent e );
    void statusChanged( AwarenessViewEvent e );
    void usersAdded( AwarenessViewEvent e );
    void addUserFailed( AwarenessViewEvent e );
    void selectionChanged( AwarenessViewEvent e );
    void serviceAvailable( AwarenessViewEvent e );
    void serviceUnavailable( AwarenessViewEvent e );

}
