package com.pelrara.sametime.post;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImAdapter;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImListener;
import com.pelrara.sametime.im.ImServiceListener;
import com.pelrara.sametime.im.InstantMessagingService;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The Post component. Sends posts to users over Ims of registered post types
 * and notifies its listeners of posts received from other users.
 */
public class PostComp extends STComp implements PostService {

    /**
     * Copy-on-write: add and remove swap in a new Vector, so handlePosted can enumerate the old
     * one without locking.
     */
    private Vector m_postListeners      = new Vector();
    /**
     * Holds Integer boxes of the types registered through this component. Vector.contains matches
     * them by value, so a fresh Integer finds an existing entry.
     */
    private Vector m_postTypes          = new Vector();
    private InstantMessagingService m_imService;

    /**
     * Ims of a supported type that have not yet delivered their post data.
     */
    private Vector m_incomingMessages   = new Vector();

    private ImListener m_imListener;

    /**
     * PostComp Constructor
     * 
     */
    public PostComp(STSession session) throws DuplicateObjectException {

        // If the Im component is not loaded yet, m_imService stays null and componentLoaded adopts
        // it later.
        super(PostService.COMP_NAME, session);

        // Register this component with the session
        session.registerComponent(getName(), this);

        // look up the Im service and listen for incoming Ims
        m_imService = (InstantMessagingService)session.getCompApi("com.pelrara.sametime.im.ImComp");
        if (m_imService != null) {
            addImServiceListener();
        }

        createImListener();
    }



    private void addImServiceListener() {

        // forward incoming Ims to this component
        ImServiceListener imPosterAdapter = new ImServiceListener() {

            public void imReceived(ImEvent event) {
            	PostComp.this.imReceived(event);
            }
        };

        m_imService.addImServiceListener(imPosterAdapter);
    }



    private void createImListener() {
        m_imListener = new ImAdapter() {

        	public void dataReceived(ImEvent event) {
        		PostComp.this.dataReceived(event);
        	}

        	public void imClosed(ImEvent event) {
        		m_incomingMessages.removeElement(event.getIm());
        		event.getIm().removeImListener(this);
        	}
        };
    }



    private boolean isTypeSupported(int postType) {
        return m_postTypes.contains(new Integer(postType));
    }

    /**
     * Only Ims of a type registered here are tracked and listened to; others are left to whoever
     * registered them.
     */
    void imReceived(ImEvent event) {

        Im im = event.getIm();

        if (isTypeSupported(im.getType())) {
            im.addImListener(m_imListener);
            m_incomingMessages.addElement(im);

        } else {
            // we are not responsible for this type
            return;
        }
    }

    void dataReceived(ImEvent event) {
        if (event.getDataType() !=  Post.ST_POST_DATA_TYPE) {
            // we are not responsible for this type
            return;
        }

        switch(event.getDataSubType()) {
            case Post.ST_POST_DATA_SUB_TYPE:
                // removeElement succeeds only once per Im, so a second post sent on the same Im is
                // ignored.
                if (m_incomingMessages.removeElement(event.getIm())) {
                    event.getIm().removeImListener(m_imListener);
                    handlePosted(event.getIm(), event.getData());
                }
                break;

            default:
                break;
        }
    }

    public synchronized void addPostServiceListener(PostServiceListener listener) {
        Vector listeners  = (Vector) m_postListeners.clone();
        listeners.addElement(listener);
        m_postListeners = listeners;
    }

    /**
     * A type already held here returns that code without contacting the Im service. From the Im
     * service, 0 records the type, ST_IM_TYPE_ALREADY_REGISTERED is mapped to the same code, and
     * any other result becomes Integer.MIN_VALUE without recording the type.
     */
    public int registerPostType(int postType) {

        if (m_postTypes.contains(new Integer(postType))) {
            return STError.ST_POST_TYPE_ALREADY_REGISTERED;
        }

        int iResult = m_imService.registerImType(postType);

        switch (iResult) {
            case 0:
                // add to my types list
                m_postTypes.addElement(new Integer(postType));
                break;

            case STError.ST_IM_TYPE_ALREADY_REGISTERED:
                iResult = STError.ST_POST_TYPE_ALREADY_REGISTERED;
                break;

            default:
                iResult = Integer.MIN_VALUE;
        }

        return iResult;
    }

    /**
     * Empty title and text, details type -1, no details and no invitees.
     */
    public Post createPost(int postType) {
    	return createPost(postType, "", "", -1, null, null, false);
       }

    public Post createPost(int postType, String title, String msg, int detailsType,
    										byte[] details, STUser[] users) {
       return createPost(postType, title, msg, detailsType, details, users, false);
    }


    /**
     * Create a Post object that the user can set up to be sent.
     * In case of wrong type returns null.
     *
     * @param  postType
     * @param  title
     * @param  msg
     * @param  detailsType
     * @param  details
     * @param  users
     * @param  preferLoginId
     * @return Post instance that the user can set up to be sent
     */
    public Post createPost(
        int postType,
        String title,
        String msg,
        int detailsType,
        byte[] details,
        STUser[] users, 
        boolean preferLoginId) {

        // check the type validity
        if (!isTypeSupported(postType)) {
            return null;
        }

        return new Post(
            postType,
            title,
            msg, 
            detailsType,
            details, 
            users, 
            m_imService,
            preferLoginId);
    }

    /**
     * Reads title, text, details type and details in the order Post.sendInvitation writes them. On
     * malformed data no listener is notified, and the Im is already out of m_incomingMessages.
     */
    private void handlePosted(Im im, byte[] data) {

        String title;
        String text;
        int detailsType;
        byte[] details;

        NdrInputStream in = new NdrInputStream(data);

        try {
            in.loadMark();
            title = in.readUTF();
            text = in.readUTF();
            detailsType  = in.readInt();
            details = in.readBytes();
            in.skipMarks();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // create a post from the data
        Post post = new Post(im, title, text, detailsType, details);

        // notify all registered listeners of the posting
        Enumeration en  = m_postListeners.elements();
        // The source is this component, not the Post; listeners get the post through getPost.
        PostEvent evt  = new PostEvent(this, PostEvent.POSTED, post);

        while (en.hasMoreElements()) {
            ((PostServiceListener)en.nextElement()).posted(evt);
        }
    }

    protected void start() {
        // inform developers component started
        Debug.println(this + " Started");
    }

    protected void stop() {
        // inform developers component stopped
        Debug.println(this + " Stopped");
    }

    /**
     * This method is to be used in the case a component is loaded (or
     * reloaded) to gain access to already loaded components.
     *
     * @param  api
     */
    protected void componentLoaded(STCompApi api) {

        // Only the first Im service seen is adopted; later ones are ignored.
        if ((m_imService == null) && (api instanceof InstantMessagingService)) {
            m_imService = (InstantMessagingService)api;
            addImServiceListener();
        }
    }

    /**
     * If the passed post type is not currently registered, this method
     * returns the not-registered error code. Otherwise it unregisters the
     * underlying Im type and returns 0 on success.
     *
     * @param  postType A user-selected post type.
     * @return 0, the not-registered error code, or Integer.MIN_VALUE on an unexpected result.
     */
    public int unregisterPostType(int postType) {
        int ret = 0;

        // check if unregistered
        if (!m_postTypes.removeElement(new Integer(postType))) {
            return STError.ST_POST_TYPE_NOT_REGISTERED;
        }

        int iResult = m_imService.unregisterImType(postType);

        switch (iResult) {
            case 0:
                break;

            // Mapped to the same code returned when the type was never registered here.
            case STError.ST_IM_TYPE_NOT_REGISTERED:
                ret = STError.ST_POST_TYPE_NOT_REGISTERED;
                break;

            default:
                ret = Integer.MIN_VALUE;
        }

        return ret;
    }

    public synchronized void removePostServiceListener(
        PostServiceListener listener) {

        Vector listeners  = (Vector) m_postListeners.clone();
        listeners.removeElement(listener);
        m_postListeners = listeners;
    }
}
