package com.pelrara.sametime.post;

/**
 * Empty implementation of {@link PostListener}.
 */
public class PostAdapter implements PostListener {

	/**
	 * Both callbacks do nothing; override only the events of interest.
	 */
	public void sendToUserFailed(PostEvent event) { }
	public void userResponded(PostEvent event) { }

}
