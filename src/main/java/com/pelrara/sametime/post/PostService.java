package com.pelrara.sametime.post;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

/**
 * This is the interface implemented by the Post component and is the main
 * interface for using this api.
 * 
 * 
 * 
 */
public interface PostService extends STCompApi{

    /**
     * The version of the Post component.
     *
     * 
     */
    public static final String COMP_VERSION    = "2.0.0";

    /**
     * PostComp passes this name to its superclass constructor.
     */
    public static final String COMP_NAME       = "com.pelrara.sametime.post.PostComp";

    /**
     * Registers a new type.
     *
     * If the passed post type is already registered, this method does not register the entity and returns
     * an error.  Otherwise, it registers the underlying Im type and the new post type.
     *
     * Posts received with a registered type are sent to the PostServiceListeners.
     *
     *
     * @param  postType
     * @return 0 on success, otherwise an error code.
     */
    public int registerPostType(int postType);


    /**
     * Unregisters a post type.
     *
     * If the passed post type is not currently registered, or was registered directly through the Im API,
     * this method returns POST_TYPE_NOT_REGISTERED.  Otherwise, this method unregisters the post type.
     *
     * Unregistering a Post type unregisters the underlying Im type.
     *
     *
     * @param  postType
     * @return 0 on success, otherwise an error code.
     */
    public int unregisterPostType(int postType);

    /**
     * Creates an empty post of the given type.
     *
     * @param  postType
     * @return the post, or null in case of an unsupported post type.
     */
    public Post createPost(int postType);

    /**
     * Creates a post for sending to other clients.
     *
     * In case of an unsupported post type returns null
     *
     * Note: Null strings for title or content are allowed and considered by the Post Service to be empty strings
     *
     * @param  postType
     * @param  address
     * @param  text
     * @param  detailsType
     * @param  details
     * @param  users
     * @return the post for sending to other clients.
     */
    public Post createPost( int postType,
            String address,
            String text,
            int detailsType,
            byte[] details,
            STUser[] users);

    /**
     * The parameter named address is stored as the post title and text as the message. The
     * overloads without preferLoginId pass false. A null users array creates a post with no
     * invitees, which addUser can fill before sending.
     */
    public Post createPost( int postType,
            String address,
            String text,
            int detailsType,
            byte[] details,
            STUser[] users,
            boolean preferLoginId);


    /**
     * Adds a listener for received posts. 
     *
     * 
     */
    public void addPostServiceListener(PostServiceListener postServiceListener);


    /**
     * Removes the listener.
     *
     * 
     */
    public void removePostServiceListener(PostServiceListener postServiceListener);
}
