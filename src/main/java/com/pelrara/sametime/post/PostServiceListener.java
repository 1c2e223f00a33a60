package com.pelrara.sametime.post;

/**
 * Listener of the Post component: posts other users send to us.
 */
public interface PostServiceListener {

    /**
     * Called when a post of a registered type was received.
     */
    public void posted(PostEvent event);
}
