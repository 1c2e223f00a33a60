/*
 * Requests a token for the session's own login over a GET_TOKEN channel. getToken opens the
 * channel on first use and sends the request once it is open, either at once or from
 * channelOpened. m_tokenRequested stops a second request from going out while one is outstanding.
 * channelMsgReceived turns the response into a TOKEN_GENERATED or GENERATE_TOKEN_FAILED event. A
 * channel close or open failure resets the state for a later attempt.
 */
package com.pelrara.sametime.token;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;

import java.io.DataInputStream;
import java.io.IOException;

class TokenImpl extends STCompImpl
        implements ChannelListener {

    /**
     * The request carries no body; the response comes back as type 1.
     */
    public static final short MSG_GET_TOKEN_REQUEST = 0;
    public static final short MSG_GET_TOKEN_RESPONSE = 1;
    public static final int GET_TOKEN_PROT_VERSION = 0;
    private Channel m_channel;
    private ChannelService m_channelService;
    /**
     * Set when a request is sent, and cleared only on channel close or open failure.
     */
    private boolean m_tokenRequested;

    public void stop() {
        Debug.println(this + ": Stop Called.");
    }

    private void sendGetTokenRequest() {
        Debug.stAssert(m_channel != null && m_channel.isOpen());
        m_tokenRequested = true;
        m_channel.sendMsg(MSG_GET_TOKEN_REQUEST, null, false);
    }

    /**
     * Example: if the channel was just created and is not open yet, nothing is sent here, and
     * channelOpened sends the request when the channel comes up.
     */
    public void getToken() {
        if (m_tokenRequested)
            return;
        if (m_channel == null) {
            m_channel = m_channelService.createChannel(SvcTypes.ST_SVC_TYPE_GET_TOKEN, SvcTypes.ST_PROT_TYPE_GET_TOKEN, GET_TOKEN_PROT_VERSION, EncLevel.ENC_LEVEL_RC2_40, null, null);
            m_channel.addChannelListener(this);
            m_channel.open();
        }
        if (m_channel.isOpen())
            sendGetTokenRequest();
    }

    public TokenImpl(STSession stsession)
            throws DuplicateObjectException {
        super(TokenService.COMP_NAME, stsession);
        m_tokenRequested = false;
        m_channelService = (ChannelService) stsession.getCompApi("com.pelrara.sametime.community.STBase");
    }

    /**
     * No protocol version check is made here, and version 0 is what the channel requests.
     */
    public void channelOpened(ChannelEvent channelevent) {
        sendGetTokenRequest();
    }

    public void channelClosed(ChannelEvent channelevent) {
        m_tokenRequested = false;
        m_channel = null;
    }

    public void start() {
        Debug.println(this + ": Start Called.");
    }

    public void processSTEvent(STEvent stevent) {
        if (stevent instanceof TokenEvent) {
            if (stevent.getId() == TokenEvent.GENERATE_TOKEN)
                getToken();
        } else {
            super.processSTEvent(stevent);
        }
    }

    /**
     * Reports the channel's reason and clears the state, so the next getToken builds a new
     * channel.
     */
    public void channelOpenFailed(ChannelEvent channelevent) {
        sendEvent(new TokenEvent(this, TokenEvent.GENERATE_TOKEN_FAILED, channelevent.getReason()));
        m_tokenRequested = false;
        m_channel = null;
    }

    /**
     * Response layout: int result, UTF token, then an optional UTF login name.
     */
    public void channelMsgReceived(ChannelEvent channelevent) {
        if (channelevent.getMessageType() != MSG_GET_TOKEN_RESPONSE) {
            return;
        }
        int result = 0;
        Token token = null;
        String tokenstring = null;
        String loginName = null;
        try {
            DataInputStream datainputstream = new NdrInputStream(channelevent.getData());
            result = datainputstream.readInt();
            tokenstring = datainputstream.readUTF();
            try {
                // If the response has no login name, the session's own user id is used instead.
                loginName = datainputstream.readUTF();
            } catch (IOException e) {
                loginName = getDefaultLoginName();
            }
        } catch (IOException ioexception) {
        }
        // If reading the result or token fails, the values read so far are kept (result 0 and a
        // null token if nothing was read), which produces a failure event.
        STEvent stevent = null;
        if (tokenstring != null && STError.VpkSucceeded(result)) {
            token = new Token(loginName, tokenstring);
            stevent = new TokenEvent(this, TokenEvent.TOKEN_GENERATED, token);
        } else {
            stevent = new TokenEvent(this, TokenEvent.GENERATE_TOKEN_FAILED, result);
        }
        // The channel stays open after a response.
        sendEvent(stevent);
    }

    public void componentLoaded(STCompApi stcompapi) {
        if (m_channelService == null && (stcompapi instanceof ChannelService))
            m_channelService = (ChannelService) stcompapi;
    }

    /**
     * Reads the id of this session's logged-in user from the component registered under the base
     * name, used here as a CommunityService.
     */
    private String getDefaultLoginName() {
        CommunityService communityservice = (CommunityService) getSession().getCompApi("com.pelrara.sametime.community.STBase");
        return communityservice.getLogin().getMyUserInstance().getId().getId();
    }
}
