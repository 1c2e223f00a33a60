/*
 * Empty implementations of all seven AwarenessViewListener methods, so a subclass overrides only
 * the events it handles.
 */
package com.pelrara.sametime.awarenessui;

public class AwarenessViewAdapter implements AwarenessViewListener {
    public void usersRemoved(AwarenessViewEvent e){}
    public void statusChanged(AwarenessViewEvent e){}
    public void usersAdded(AwarenessViewEvent e){}
    public void addUserFailed(AwarenessViewEvent e){}
    public void selectionChanged(AwarenessViewEvent e){}
    public void serviceAvailable(AwarenessViewEvent e) {}
    public void serviceUnavailable(AwarenessViewEvent e) {}
}
