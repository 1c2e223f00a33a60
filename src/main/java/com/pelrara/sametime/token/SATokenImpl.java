/*
 * Fetches tokens for given users over a GET_TOKEN channel that is created lazily.
 * generateTokenForUser opens the channel on first use and queues users in m_waitingUsers until
 * channelOpened flushes them. Each request sent is tracked in m_tokenRequests by user id until
 * channelMsgReceived matches the response by login name. Results and failures go back as
 * TokenEvents through sendEvent. Once no request is pending the channel is closed, so the next
 * request opens a fresh one.
 */
package com.pelrara.sametime.token;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class SATokenImpl extends STCompImpl
        implements ChannelListener {

    /**
     * Message types on the channel: responses arrive as type 1, and requests by user id go out as
     * type 2.
     */
    public static final short MSG_GET_TOKEN_RESPONSE = 1;
    public static final short MSG_GET_TOKEN_BY_USERID = 2;
    /**
     * Lowest channel protocol version that channelOpened accepts.
     */
    public static final int GET_TOKEN_PROT_VERSION = 1;
    private Channel m_channel;
    private ChannelService m_channelService;
    /**
     * Maps the user id string to the STUser for requests sent but not yet answered. A second
     * request for the same id replaces the stored user.
     */
    private Hashtable m_tokenRequests;
    /**
     * Users requested while the channel was still opening.
     */
    private Vector m_waitingUsers;

    public void stop() {
        Debug.println(this + ": Stop Called.");
    }

    /**
     * The body is the user's id as one UTF string. If encoding fails, the request is neither
     * recorded nor sent, and no event is raised for that user.
     */
    private void sendGetTokenRequest(STUser stuser) {
        Debug.stAssert(m_channel != null && m_channel.isOpen());
        NdrOutputStream ndroutputstream = new NdrOutputStream();
        try {
            ndroutputstream.writeUTF(stuser.getId().getId());
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            return;
        }
        // Recorded so that channelMsgReceived can match the response and channelClosed can fail
        // it.
        m_tokenRequests.put(stuser.getId().getId(), stuser);
        m_channel.sendMsg(MSG_GET_TOKEN_BY_USERID, ndroutputstream.toByteArray(), false);
    }

    public SATokenImpl(STSession stsession)
            throws DuplicateObjectException {
        super(SATokenService.COMP_NAME, stsession);
        m_tokenRequests = new Hashtable();
        m_waitingUsers = new Vector();
        // May be null at this point; componentLoaded fills it in later if a ChannelService loads.
        m_channelService = (ChannelService) stsession.getCompApi("com.pelrara.sametime.community.STBase");
    }

    public void channelOpened(ChannelEvent channelevent) {
        // A server below GET_TOKEN_PROT_VERSION is dropped: the listener is detached, the channel
        // is closed, and every queued user fails with ST_CONNECT_VERSION_MISMATCH.
        if (channelevent.getChannel().getProtocolVersion() < GET_TOKEN_PROT_VERSION) {
            channelevent.getChannel().removeChannelListener(this);
            channelevent.getChannel().close(0, null);
            sendFailed(STError.ST_CONNECT_VERSION_MISMATCH);
            return;
        }
        // Sends the queued users in the order they arrived, then empties the queue so no user is
        // sent twice.
        for (int i = 0; i < m_waitingUsers.size(); i++)
            sendGetTokenRequest((STUser) m_waitingUsers.elementAt(i));

        m_waitingUsers.removeAllElements();
    }

    public void channelClosed(ChannelEvent channelevent) {
        // Every still-pending request fails with the channel's close reason, and the map is then
        // cleared.
        m_channel = null;
        for (Enumeration enumeration = m_tokenRequests.elements(); enumeration.hasMoreElements(); ) {
            STUser stuser = (STUser) enumeration.nextElement();
            sendEvent(new TokenEvent(this, TokenEvent.GENERATE_TOKEN_FAILED_FOR_USER, stuser, channelevent.getReason()));
        }
        m_tokenRequests.clear();
    }

    public void start() {
        Debug.println(this + ": Start Called.");
    }

    public void generateTokenForUser(STUser stuser) {
        // Example: the first call, with no channel, creates and opens one. While it is not yet
        // open the user is queued. Later calls reuse the same channel and either send at once or
        // queue.
        if (m_channel == null) {
            m_channel = m_channelService.createChannel(SvcTypes.ST_SVC_TYPE_GET_TOKEN, SvcTypes.ST_PROT_TYPE_GET_TOKEN, GET_TOKEN_PROT_VERSION, EncLevel.ENC_LEVEL_RC2_40, null, null);
            m_channel.addChannelListener(this);
            m_channel.open();
        }
        if (m_channel.isOpen())
            sendGetTokenRequest(stuser);
        else
            m_waitingUsers.addElement(stuser);
    }

    public void processSTEvent(STEvent stevent) {
        if (stevent instanceof TokenEvent) {
            // Only GENERATE_TOKEN_FOR_USER is acted on. Other token events, including the result
            // events this class sends, are ignored here.
            if (stevent.getId() == TokenEvent.GENERATE_TOKEN_FOR_USER)
                generateTokenForUser(((TokenEvent) stevent).getUser());
        } else {
            super.processSTEvent(stevent);
        }
    }

    public void channelOpenFailed(ChannelEvent channelevent) {
        // An open failure fails every queued user with the reported reason and forgets the
        // channel.
        sendFailed(channelevent.getReason());
    }

    /**
     * Response layout: int result, UTF token, UTF login name. A message that cannot be read is
     * dropped, and its request stays pending.
     */
    public void channelMsgReceived(ChannelEvent channelevent) {
        if (channelevent.getMessageType() != MSG_GET_TOKEN_RESPONSE)
            return;
        int result = 0;
        Token token = null;
        STUser stuser = null;
        String tokenString;
        String loginName;
        try {
            DataInputStream datainputstream = new NdrInputStream(channelevent.getData());
            result = datainputstream.readInt();
            tokenString = datainputstream.readUTF();
            loginName = datainputstream.readUTF();
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
            return;
        }
        // The login name is the key into the pending map; if no entry matches, the event carries a
        // null user.
        stuser = (STUser) m_tokenRequests.remove(loginName);
        Object event;
        // Success needs both a token string and a result that VpkSucceeded accepts; otherwise the
        // result code becomes the failure reason.
        if (tokenString != null && STError.VpkSucceeded(result)) {
            token = new Token(loginName, tokenString);
            event = new TokenEvent(this, TokenEvent.TOKEN_GENERATED_FOR_USER, stuser, token);
        } else {
            event = new TokenEvent(this, TokenEvent.GENERATE_TOKEN_FAILED_FOR_USER, stuser, result);
        }
        sendEvent(((STEvent) (event)));
        // With nothing pending, the channel is detached, closed and cleared, so the next
        // generateTokenForUser opens a new one.
        if (m_tokenRequests.isEmpty()) {
            m_channel.removeChannelListener(this);
            m_channel.close(0, null);
            m_channel = null;
        }
    }

    public void componentLoaded(STCompApi stcompapi) {
        // Takes the first ChannelService that loads, but only if none was found at construction.
        if (m_channelService == null && (stcompapi instanceof ChannelService))
            m_channelService = (ChannelService) stcompapi;
    }

    /**
     * Shared by open failure and version mismatch. Both leave the channel unusable, so it is
     * cleared and the next request recreates it.
     */
    private void sendFailed(int reason) {
        for (Enumeration enumeration = m_waitingUsers.elements(); enumeration.hasMoreElements(); ) {
            STUser stuser = (STUser) enumeration.nextElement();
            sendEvent(new TokenEvent(this, TokenEvent.GENERATE_TOKEN_FAILED_FOR_USER, stuser, reason));
        }

        m_waitingUsers.removeAllElements();
        m_channel = null;
    }
}
