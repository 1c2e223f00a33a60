package com.pelrara.sametime.chatui.conf;

import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.chatui.ServerAttributes;
import com.pelrara.sametime.core.types.STUser;

/**
 * Callbacks from a conference model to its chat view. ConfModelImpl calls them on the thread
 * delivering the service event, without holding its listener list lock.
 */
public interface ConfModelListener{

    /**
     *  Add user instance to model
     */
    public void userEntered( STUser userInstance );

    /**
     * Invoked when client gets decline of invitation
     * @see ConfModel
     */
    public void invitationDeclined(STUser userInstance, int reason);

    /**
     * Invoked when the encryption mode changes.
     */
    public void encryptionModeChanged( boolean isEncrypted );

    /**
     * Sets dialog visible.
     */
    public void setVisible(boolean visible);

    /**
     * Set dialog to front.
     */
    public void toFront();

    /**
     * Invoked when a Chat Text is received.
     */
    public void messageReceived( ChatMessage message );

    /**
     * Invoked when the other side starts writing.
     */
    public void responseStarted( STUser sss );

    /**
     * Notifies about the attributes of the server.
     */
    public void toolsEnabled(ServerAttributes service_attributes);

    /**
     * Switches to a meeting described by the given info.
     */
    public void switchToMeeting( MeetingInfo upgradeInfo );

    /**
     * Enables/Disables sending.
     */
    public void enableSendMessage( boolean enable );

    /**
     * Invoked when the other side stops writing.
     */
    public void responseCleared( STUser from );

    /**
     * Invoked when a request failed with an error code
     */
    public void sendFailed( int reason );

    /**
     * User left chat or meeting session.
     * @param id the user who left
     */
    public void userLeft( STUser id );
}
