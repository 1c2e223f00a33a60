package com.pelrara.sametime.post;

/**
 * Listener of an outgoing {@link Post}: responses and failed deliveries.
 */
public interface PostListener {

    /**
     * Called when the post could not reach a user.
     */
    public void sendToUserFailed(PostEvent event);

    /**
     * Called when a user responded to the post.
     */
    public void userResponded(PostEvent event);
}
