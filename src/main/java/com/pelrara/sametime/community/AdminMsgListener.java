package com.pelrara.sametime.community;

/**
 * Implement an AdminMsgListener to receive messages from the administrator.
 */
public interface AdminMsgListener {

    /**
     * Called when a message from the administrator arrives.
     */
    public void adminMsgReceived(AdminMsgEvent event);
}
