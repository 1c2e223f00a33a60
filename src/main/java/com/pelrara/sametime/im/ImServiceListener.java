package com.pelrara.sametime.im;

/**
 * A listener for IMs that other users open to this session.
 */
public interface ImServiceListener {

    /**
     * Called when another user opened an IM of a registered type to us.
     */
    public void imReceived(ImEvent event);
}
