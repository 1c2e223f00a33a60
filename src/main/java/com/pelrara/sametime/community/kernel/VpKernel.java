package com.pelrara.sametime.community.kernel;

import com.pelrara.sametime.community.kernel.connhandler.CnlMsgListener;
import com.pelrara.sametime.community.kernel.connhandler.ConnectionHandler;
import com.pelrara.sametime.community.kernel.connhandler.MasterCnlListener;
import com.pelrara.sametime.community.kernel.enc.EncData;
import com.pelrara.sametime.community.kernel.enc.EncMngr;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgAcceptCnl;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgAdminMsg;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgCreateCnl;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgDestroyCnl;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgHandshake;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgIn;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgLogin;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgLoginCont;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgMultiCast;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgMultiSendOnCnls;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgOut;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgQueryCommunities;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSendOnCnl;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSendTo;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSendToDenied;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSenseService;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgServerLogin;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgServiceDown;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgServiceUp;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSetPrivacyList;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSetPrivacyMode;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSetUserName;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgSetUserStatus;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.RandomGenerator;
import com.pelrara.sametime.core.util.UtilLibrary;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.ConnectionInfo;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.IOException;
import java.io.UTFDataFormatException;
import java.net.InetAddress;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  * A low level class to handle sending and receiving Sametime VP community
  * specific messages. 
  *
  * <p>Subclasses override the <code>on...</code> notification methods to
  * receive the results of requests and messages sent by the server.
  *
  * @see com.pelrara.sametime.core.types.STUser
  * @see com.pelrara.sametime.core.types.STObject
  */
public class VpKernel
                    implements MasterCnlListener, CnlMsgListener
{
	//Versions
    private static final short ST_MAJOR_VERSION = 30;
	private static final short ST_MINOR_VERSION = 6510;

    //Server versions
	private static final short DIFFIE_SERVER_MINOR_VERSION  = 26;

    //Privacy constants
    private static final short ST_PRIV_MODE_INVISIBLE   = 0;
    private static final short ST_PRIV_MODE_VISIBLE     = 1;
    
    //Members
    private short m_loginType = 4097;
    private STUserInstance  m_userInstance = null;
    private short           m_major = 0, m_minor = 0;
    private InetAddress  m_ip = null;
    private String          m_host = null;
    private String          m_name = null;
    private VpkAuthInfo     m_authInfo = null;
    private String          m_communityForLogin = null;
    private int[]           m_serviceTypes = null;
    private short           m_privacyMode;
    STPrivacyList       m_privacyList;
    private STUserStatus    m_status = null;
    private int             m_serverVersion = 0;
	private Hashtable       m_openChannels = new Hashtable();
    private boolean         m_autoRelogin = false;
    private boolean         m_weAreRedirected = false;
    private STServer        m_connectingServer = null;
    private boolean         m_readIDFromAuthMessage = false; // whether we bothered to try
    private int             m_masterChannelId = 0;
    private ConnectionHandler m_connectionHandler = null;
    private Connection[]	  m_connectionsToTry = null;
    
    
	/**
     * Master channel keep-alive rate passed on to the connection handler.
     * -1 until a rate is set.
     */
    private long			m_keepAliveRate = -1;
	
	
	/**
	 * The authentication information that the user supplied when it first logged in.  Unlike
	 * m_authInfo, this field is not replaced during the handshake.
	 */
    private VpkAuthInfo     		m_originalAuthInfo;
    
    private String					m_clusterName;
    private byte[]					m_quickTokenEncrypted = null;
    private long					m_quickTokenCacheTime = 0;
	private byte[]                  m_prevAgreedKey = null;
	private String					m_prevName = null;
	private VpkAuthInfo				m_prevAuthInfo = null;
	private String					m_prevCommunity = null;
	private String                  m_prevLoginId = null;
    long							m_prevLogoutTime = 0;
	private InetAddress				m_prevIp	= null;
	private String					m_location = null;
	private String					m_prevLocation = null;
	private boolean                 m_forceChangeStatus = false; 		// denotes if to force the user's StatusType
	private STUserStatus					m_userStatusOnLogin = null;	// user's status that should be set on login


    /**
     * Sets the user name.
     *
     * @param name  user name
     *
     * @return true if the request was sent
     *
     * <p>Callbacks: <code>onSetUserName</code>, <code>onSetUserNameDenied</code>
     */
    public final synchronized boolean setUserName(String name) {

 		if (!isLoggedIn() || (getLoginInfo().getLoginType() & 0x800) == 0) {
			// not logged in, or not logged in anonymously
			onSetUserNameDenied(0);
			return false;
		}
		VpkMsgSetUserName msg = null;
		try { msg = new VpkMsgSetUserName(m_masterChannelId, name); }
 		catch (IOException e) { return false; }
		return send(msg, (byte) 0);
   }

    /**
     * Set the type of client we are attempting to log in as.
     * <p>
     * If a login type other than the default is needed, it should be
     * set before any login is performed.
     *
     * @param loginType  the login type required.
     */
    public void setLoginType(short loginType) {
		m_loginType = loginType;
    }

    final void handleSetPrivacyList(VpkMsgIn data) throws IOException{
        STPrivacyList    newPrivacyList = new STPrivacyList(data, false);
        if (newPrivacyList.loadRequestors(data)){
        	Hashtable addedRequestors  = UtilLibrary.subtractTables(newPrivacyList.getRequestors(), 
        																	m_privacyList.getRequestors());
        	Hashtable removedRequestors = UtilLibrary.subtractTables(m_privacyList.getRequestors(),
        																	newPrivacyList.getRequestors());
        	Hashtable acceptedRequestors, cancelledRequestors;
        	Hashtable newPeopleList = newPrivacyList.getPeople();
        	int requestorIndex;
        	
        	if (addedRequestors.size() > 0){
        		requestorIndex = 0;
        		STUser requestors[] = new STUser[addedRequestors.size()];
        		Enumeration addedRequestorsEnum = addedRequestors.keys();
        		while(addedRequestorsEnum.hasMoreElements()){
        			STUser user =(STUser) addedRequestors.get(addedRequestorsEnum.nextElement());
        			requestors[requestorIndex++] = user;
        		}
        		onVisibilityRequested(requestors);
        	}
        	
        	if (removedRequestors.size() > 0){
        		acceptedRequestors = UtilLibrary.existInBothTables(removedRequestors, newPeopleList);
        		if (acceptedRequestors.size() > 0){
	        		requestorIndex = 0;
	        		STUser requestors[] = new STUser[acceptedRequestors.size()];
	        		Enumeration acceptedRequestorEnum = acceptedRequestors.keys();
	        		while(acceptedRequestorEnum.hasMoreElements()){
	        			STUser user =(STUser) acceptedRequestors.get(acceptedRequestorEnum.nextElement());
	        			requestors[requestorIndex++] = user;
	        		}
	        		onAckVisibilityAccepted(requestors);
        		}    		

	        	cancelledRequestors = UtilLibrary.subtractTables(removedRequestors, newPeopleList);
	        	if (cancelledRequestors.size() > 0){
	        		requestorIndex = 0;
	        		STUser requestors[] = new STUser[cancelledRequestors.size()];
	        		Enumeration cancelledRequestorsEnum = cancelledRequestors.keys();
	        		while(cancelledRequestorsEnum.hasMoreElements()){
	        			STUser user =(STUser) cancelledRequestors.get(cancelledRequestorsEnum.nextElement());
	        			requestors[requestorIndex++] = user;
	        		}
	        		onVisibilityCancelled(requestors);
	        	}
        	}
        }
        m_privacyList = (STPrivacyList) newPrivacyList.clone();
        onSetPrivacyList(newPrivacyList);
    }

    /**
     * Destroys a channel. Destroying channel 0 or the master channel
     * closes the connection and logs out.
     *
     * @return  <code>true</code> if the method succeeded; <code>false</code> otherwise.
     *
     * <p>Callbacks: <code>onDestroyChannel</code>, <code>onLogout</code>
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#onDestroyChannel
     * @see com.pelrara.sametime.community.kernel.VpKernel#onLogout
     */
    public final synchronized boolean destroyChannel(int chId, int reason, byte[] data) {

        boolean			bRetVal = false;
        VpChannel		pChannel;
        byte			iPriority = 0;

        if (!isLoggedIn() && (chId != 0))
 			return false;

        if ((chId != 0) && (chId != m_masterChannelId)) {
 			try {
				// Before we destroy the channel we need to get the priority of
				// the channel
				pChannel = (VpChannel)(m_openChannels.remove(new Integer(chId)));

				if (pChannel != null)
					iPriority = pChannel.getPriority();

				// Now send the destroy message on the channel's priority
	            bRetVal = isLoggedIn() && send(new VpkMsgDestroyCnl(chId, reason, data), iPriority);

				if(m_connectionHandler != null)
					m_connectionHandler.removeListenerForCnl(chId);
	        }
	        catch (IOException e) {
	            return false;
	        }


    		onDestroyChannel(chId, reason, data);
	    } else {
	    	// The logout message is sent at the lowest priority
            try{
         		send(new VpkMsgDestroyCnl(m_masterChannelId, reason, data), (byte) 0);
        	}catch(IOException e){}

            if (m_connectionHandler != null) {
                if (m_masterChannelId != 0) {
                	onConnectionClosed(reason, m_connectionHandler);
                } else {
                	m_connectionHandler.close(reason);
                }
                m_connectionHandler = null;
		        m_openChannels.clear();
		        return true;
            }
            return false;
    	}
        return bRetVal;
    }

    /**
     * Sends a message on an open channel.
     *
     * @param chId      channel Id associated with this resource
     * @param type      type of other side resource to send the message to
     * @param data      message to send
     * @param enc       if true, request encryption; if false, don't request
     *                  encryption unless the channel is forced to be private
     *
     * @return <code>true</code> if the message was sent
     *
     * <p>Callback: <code>onSendOnChannel</code>
     * @see com.pelrara.sametime.community.kernel.VpKernel#onSendOnChannel
     */
    public final synchronized boolean sendOnChannel(int chId, short type, byte[] data, boolean enc) {

        VpChannel	pChannel;
        if (!isLoggedIn() || chId == 0)
 			return false;

        pChannel = (VpChannel) m_openChannels.get(new Integer(chId));
        if (pChannel == null) {
            return false;
        }
        EncData enc_data = pChannel.getEncData();

        enc |= enc_data.isEncryptionForced();
        if (enc && enc_data.isEncrypted()) {
            data = EncMngr.encrypt(data, enc_data);
        }
        try {
        	return send(new VpkMsgSendOnCnl(chId, type, data, enc), pChannel.getPriority());
        }
        catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Log into the Sametime Community Service. Authenticate using a
     * token.
     *
     * <p><code>login(host, name, authInfo, community, true)</code> is called.
     *
     * @param host      The host to log into.
     * @param name      The login id to log in as.
     * @param token     The token to use for authentication.
     * @param community     The community to join.
     * You can pass "" where community is unknown or default.
     * @return <code>true</code> if there is no communication error
     *
     * <p>Callbacks: <code>onLogin</code>, <code>onLogout</code>
     */
    public synchronized boolean loginByToken(String host, String name, String token, String community)
	{
    	boolean rc = false;
    	try {
	    	NdrOutputStream stream = new NdrOutputStream();
			stream.writeUTF(token);
	    	VpkAuthInfo authInfo = new VpkAuthInfo((short) 1, stream.toByteArray());
	    	
	    	m_loginType &= ~10240;    	
    		rc = login(host, name, authInfo, community, true);
    	}
    	catch (IOException ie) {
		}

    	return rc;
    }    	
    
    /**
     * Log into the Sametime Community Service.
     *
     * @param host      The host to log into.
     * @param name      The login id to log in as.
     * @param authInfo  The authentication information to use.
     * @param community     The community to join.
	 * If the community is <code>null</code>, "" is used.
     * @param forceStatus   Whether the login status is sent on the handshake.
	 *
     * @return <code>true</code> if there is no communication error
     *
     * <p>Callbacks: <code>onLogin</code>, <code>onLogout</code>
     */
    public final synchronized boolean login(String host, String name, VpkAuthInfo authInfo, String community, boolean forceStatus) {

        if (isLoggedIn()) {
            return true;
        }

        m_name = name;
        m_authInfo = authInfo;
        m_originalAuthInfo = authInfo;
        m_host = host;
        m_communityForLogin = (community == null) ? "" : community;

    	if (m_connectionHandler == null) {

    		com.pelrara.sametime.core.util.Debug.stAssert(m_masterChannelId == 0);

        	// Load the IP and location if they are not set.
	        if (m_ip == null) {
	            m_ip = getLocalAddress();
	        }
	        if (m_location == null) {
	        	m_location = getDefaultLocationName();
	        }

	        // Build the handshake message
	        VpkMsgHandshake handShakeMsg = null;
	        handShakeMsg = createHandshakeMsg(forceStatus);

	        // Start the ConnectionHandler, which will send the Handshake once connected.
	        m_connectionHandler = new ConnectionHandler();
	        m_connectionHandler.setMasterCnlListener(m_masterChannelId, this);
			m_connectionHandler.setKeepAliveRate(m_keepAliveRate);

	        // Now connect.  This call will return immediately and we'll get a callback
	        // when done.
			m_connectionHandler.connect(host, m_connectionsToTry, handShakeMsg);

	    }
	    else if (m_connectionHandler.isReady()) {
	        m_masterChannelId = STCompPart.getUniqueId();
	        m_connectionHandler.setMasterCnlListener(m_masterChannelId, this);
	        onConnected(m_connectionHandler);
   		}
    	else {
    	  	onConnectFailed(m_connectionHandler);
    	}

    	// This can return true if failed too.
        return true;
    }

    /**
     * Notification that a channel has been destroyed.  This default
     * implementation prints a debug message on the system console.
     *
     * @param channelId id of the destroyed channel
     * @param reason    reason for the destruction of the channel
     * @param data      optional data specific to the service
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#destroyChannel
     */
    protected void onDestroyChannel(int channelId, int reason, byte[] data) {
        if (com.pelrara.sametime.core.util.Debug.isDebug()) {
            com.pelrara.sametime.core.util.Debug.println(getKernelName() + "Channel destroyed: chId = " +
                            Integer.toHexString(channelId) + ", reason = " +
                            Integer.toHexString(reason) + ", data len = " +
                            ((data != null) ? Integer.toHexString(data.length) : "<None>"));
        }
    }

    /**
     * Notification that a Sametime service has been sensed within a community.  This default
     * implementation prints a debug message on the system console.
     *
     * @param serviceType   type of the service that was sensed
     * @see com.pelrara.sametime.community.kernel.VpKernel#onReceive
     */
    protected void onServiceSensed(int serviceType)
    {
        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "Service sensed: serviceType = " +
                        serviceType);
    }


    /**
	 * Get the local IP address.
	 */
    public InetAddress getIp() {
        return m_ip;
    }

    /**
	 * Set the local IP address.
	 * This should only be done prior to a login.
	 * @param ip - Local IP
	 */
    public void setIp(InetAddress ip) {
        m_ip = ip;
    }

    /**
     * Notification that a SetUserName action succeeded.  This default
     * implementation prints a debug message on the system console.
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#setUserName
     */
    protected void onSetUserName(String userName)
    {
        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "onSetUserName: new name = " +
                            userName);
    }

    final void handleAuthPassed(VpkMsgIn data) throws IOException {

    	String host = data.readUTF();

    	if (m_masterChannelId != 0) {
    		// Automatic re-login is only done on the default master channel
    		m_autoRelogin = false;
    	}

        if (m_autoRelogin) {
			com.pelrara.sametime.core.util.Debug.println(getKernelName() + "Re-login to " + host);

            login(host, m_name, m_authInfo, m_communityForLogin, true);
            return;
        }

		com.pelrara.sametime.core.util.Debug.println(getKernelName() + "Login redirected by the server to " + host);

		// Read the connecting server id only once
        if (!m_readIDFromAuthMessage) {

          try {
              // if it fails at some time, not a big problem
              String loginID = data.readUTF();
              STLoginId connectingLoginId = new STLoginId(loginID, "");
              m_connectingServer = new STServer(connectingLoginId, "", "");
          } catch (IOException e) {
              com.pelrara.sametime.core.util.Debug.println(3, getKernelName() +
              "connecting server data unavailable");
          }

          m_readIDFromAuthMessage = true;
        }

        m_weAreRedirected = true;
        send(new VpkMsgLoginCont(m_masterChannelId), (byte) 0);

    }

    /**
     * Retrieves the default location name to be used when logging in.
     */
    private String getDefaultLocationName() {
        String location = null;
        InetAddress address = getLocalAddress();
        if (address != null) {
            location = address.getHostName();

            // remove the domain name if it exists
            if ( location != null ) {
                int domain = location.indexOf('.');
                if (domain > 0) {
                    location = location.substring(0, domain);
                }
            }
        }
        return location;
    }

    /**
     * Retrieve the server version number in the form:
     * ((major << 16) | minor).
     */
    public int getServerVersion() {

        return m_serverVersion;
    }

    /**
     * Notification that a multicast message was received from the server.
     * This default implementation prints a debug message on the system console.
     *
     * @param from      the client the message was sent from
     * @param msgType   the type of the message
     * @param data      the message text
     */
    protected void onMultiCast(STUser from, short msgType, byte[] data) {

        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "MultiCast message received, type: {" +
                            msgType + "}");
    }

    /**
     * Generate a handshake message.
     * If a quick token from the previous login is still valid, it is added for a quick relogin.
     *
     * The caller should have a lock on <code>this</code> to prevent changes to the current state.
     *
     * @param forceStatus       If <code>true</code> then the login status and the force flag are sent on
     *                          the handshake message. Otherwise <code>null</code> and <code>false</code> are used.
     */
    private VpkMsgHandshake createHandshakeMsg(boolean forceStatus) {
		String 			loginId = null;
		byte[]			quickToken = null;
		long			currTime = (new Date()).getTime()/1000;


		// output end of handshake message
		VpkMsgHandshake	handshakeMsg = null;

		Debug.println("m_name = " + m_name + "m_prevCommunity = " + m_prevCommunity + "m_prevLoginId = " + m_prevLoginId + "m_prevAgreedKey = " + m_prevAgreedKey + "m_quickTokenEncrypted = " +m_quickTokenEncrypted + "m_quickTokenCacheTime = " + m_quickTokenCacheTime);

		if (m_name.equals(m_prevName) &&
			m_originalAuthInfo != null && m_originalAuthInfo.equals(m_prevAuthInfo) &&
			m_communityForLogin.equals(m_prevCommunity) &&
			m_prevLoginId != null &&
			m_prevAgreedKey != null &&
			m_quickTokenEncrypted != null && m_quickTokenCacheTime != 0 &&
			m_prevLogoutTime + m_quickTokenCacheTime > currTime) {

			// quick relogin
			// first decrypt the quick token with the previously agreed key
			quickToken = RC2Cipher.decryptOT(m_quickTokenEncrypted,
			 									m_prevAgreedKey,
			 									16);

			NdrOutputStream out = null;
			try {
				// then add random number
				int randNum = RandomGenerator.getRandomGenerator().nextInt();
				out = new NdrOutputStream();
				out.writeInt(randNum);
				out.write(quickToken);
				out.writeUTF(m_prevLoginId);
				// After add a random int tag to the beginning encrypt the data again
				quickToken = RC2Cipher.encryptOT(out.toByteArray(),
				 									m_prevAgreedKey,
				 									16);
				loginId = m_prevLoginId;
				com.pelrara.sametime.core.util.Debug.println(3, "VpKernel: Attempting quick relogin");
				m_ip = m_prevIp;
			} catch (IOException ie) {
				// the quick token could not be built; continue with what we have
			}
		}

		// Make the handshake message
		try	{
		    // if forcing status send it on handshake
		    STUserStatus  status = forceStatus ? m_userStatusOnLogin : null;
		    boolean       force  = forceStatus ? m_forceChangeStatus : false;

			handshakeMsg = new VpkMsgHandshake(m_masterChannelId, ST_MAJOR_VERSION, ST_MINOR_VERSION, 
			                                   m_loginType, m_ip, loginId, quickToken, m_location, force, status);
		}
		catch(IOException e) {
			com.pelrara.sametime.core.util.Debug.stAssert(false);
		}

		return handshakeMsg;
    }


    /**
     * Notification that the user has logged out.
     * This default implementation prints a debug message on the system console.
     *
     * @param reason    the reason for logout
     */
    protected void onLogout(int reason) {

        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "onLogout: reason = " + Integer.toHexString(reason));
    }

    /**
     * Notification that requestors were removed from the privacy list
     * and now appear in its people list.
     * @param  requestors     The accepted requestors.
     *
     * <p> <em> Note: </em>This implementation prints a message on the system
     * console.
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#onVisibilityCancelled
     * @see com.pelrara.sametime.community.kernel.VpKernel#onVisibilityRequested
     * @see com.pelrara.sametime.community.kernel.VpKernel#setPrivacyList
     *
     */
    protected void onAckVisibilityAccepted(STUser[] requestors) {
        STId id;
        com.pelrara.sametime.core.util.Debug.print(getKernelName() + "onAckVisibilityAccepted");
        com.pelrara.sametime.core.util.Debug.print(" requestors list = { ");

        for (int requestorIndex = 0; requestorIndex < requestors.length; requestorIndex++) {
            id = requestors[requestorIndex].getId();
            com.pelrara.sametime.core.util.Debug.print("( "+ id.getId()+ ", " + id.getCommunityName()+") ");
        }
        com.pelrara.sametime.core.util.Debug.println("}");
    }

    private int vpkTransEncError(int privenc_err) {
        int rc = 0;
        switch (privenc_err) {
        case 1: // no agreement
            rc = STError.ST_ENCRYPTION_NOT_INITIALIZED;
            break;
        case 2: // needs encryption
            rc = STError.ST_ENCRYPTION_TOO_WEAK;
            break;
        case 3: // can't encrypt
            rc = STError.ST_ENCRYPTION_BAD_ARG;
            break;
        case 4: // busted
            rc = STError.ST_ENCRYPTION_NO_METHOD;
            break;
        case 0: // no error
            rc = 0;
            break;
        default:
            rc = STError.ST_ENCRYPTION_FAILED;
            break;
        }
        return rc;
    }

    /**
     * Notification that a SetUserName action was denied.  This default
     * implementation prints a debug message on the system console.
     *
     * @param reason  reason for denial
     */
    protected void onSetUserNameDenied(int reason) {

		com.pelrara.sametime.core.util.Debug.println(getKernelName() + "onSetUserNameDenied: reason = " + reason);
    }

    final void handleSetPrivacyDenied(VpkMsgIn data) throws IOException {

        onSetPrivacyDenied(data.readInt());
    }

    /**
     * Get the UserInstance of the client's current Sametime community session.
     * <p>This information is only available after a successful login.
     *
     * @return the current session's UserInstance
     */
    public STUserInstance getLoginInfo() {

        return m_userInstance;
    }

	/**
	 * Get the details of this connection, or null if there is no
	 * connection handler.
	 */
	public synchronized ConnectionInfo getConnectionInfo() {
		if (m_connectionHandler == null)
			return null;

		return m_connectionHandler.getConnectionInfo();
	}


    /**
     * Get the status of this client's current Sametime community session.
     * <p>This information is only available after a successful login.
     *
     * @return the current session's UserStatus
     */
    public STUserStatus getStatus() {

        return m_status;
    }

	/**
     * Get the status of this client's connecting server.
     *
     * @return the connecting server details
     */
    public STServer getConnectingServer() {

        return m_connectingServer;
    }

    /**
     * Calls <code>destroyChannel(0, 0, null)</code>; if that fails,
     * <code>onLogout(0)</code> is called.
     *
     * @return <code>true</code> if this client was connected
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#logout(int)
      */
    public synchronized boolean logout() {
        boolean rc = destroyChannel(0, 0, null);
        if (!rc) {
        	onLogout(0);
        }
        return rc;
    }

    /**
     * Logout from the Sametime session.
     *
     * <p><code>destroyChannel(0, reason, null)</code> is called.
     *
     * @return <code>true</code> if this client was connected
     *
     * <p>Callback: <code>onLogout</code>
     */
    public final synchronized boolean logout(int reason) {

        return destroyChannel(0, reason, null);
    }

    /**
     * Notification that a SetPrivacyMode action succeeded.  This default
     * implementation prints a debug message on the system console.
     *
     * @param mode  mode to change to
     * @see com.pelrara.sametime.community.kernel.VpKernel#setPrivacyMode
      */
    protected void onSetPrivacyMode(short mode) {

        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "onSetPrivacyMode: privacyMode = " + Integer.toHexString(mode));
     }

    /**
     * Set the user's status to send on the handshake of a Sametime login.
     *
     * <p>The status is only sent when the login is done with forced status.
     * The status received from the server replaces it.
     *
     * @param forceChangeStatus     If true, then try to force the change of user status.
     * @param userStatus            The new user's status.
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#setUserStatus
     * @see com.pelrara.sametime.community.kernel.VpKernel#onLogin
     */
    public void setLoginStatus(boolean forceChangeStatus, STUserStatus userStatus) {
        m_forceChangeStatus = forceChangeStatus;
        m_userStatusOnLogin = userStatus;
    }

    /**
     * Gets the local address for this machine.
     * Override this method to return different values.
     * @return The local address, or null if it can't be found.
     */
    public InetAddress getLocalAddress()
    {
        InetAddress address = null;
        try {
           address = InetAddress.getLocalHost();
        } catch (Exception e) {
        }
        return address;
    }

    /**
     * Set the user's status.
     * <br>This method has effect if there is an existing community session.
     * If successful, this method will generate an <code>onSetStatus</code> event.
     *
     * @param userStatus - The user's status to set.
     * @return <code>true</code> if the message was requested to the service.
     * @see com.pelrara.sametime.community.kernel.VpKernel#setLoginStatus(boolean,STUserStatus)
     * @see com.pelrara.sametime.community.kernel.VpKernel#onSetStatus
     */
    public final synchronized boolean setUserStatus(STUserStatus userStatus) {
    	if (!isLoggedIn()){
    		return false;
    	}

 		VpkMsgSetUserStatus msg = null;
 		try { msg = new VpkMsgSetUserStatus(m_masterChannelId, userStatus); }
 		catch (IOException e) { return false; }
		return send(msg, (byte) 0);
   }

    /**
     * Notification that a SetUserStatus action succeeded.  This default
     * implementation prints a debug message on the system console.
     *
     * @param status    new status
     * @see com.pelrara.sametime.community.kernel.VpKernel#setUserStatus
    */
    protected void onSetStatus(STUserStatus status) {

        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "onSetStatus: type = " +
                            Integer.toHexString(status.getStatusType()) +
                            ", time = " + status.getTime() +
                            ", description = " + status.getStatusDescription());
    }


    final void handleSenseService(VpkMsgIn data) throws IOException {


        onServiceSensed(data.readInt());

    }

    /**
     * Notification that the kernel has failed its initial connection attempt.
     * <code>onLogout</code> is called with a can't-connect reason code.
     *
     * @see com.pelrara.sametime.community.kernel.connhandler.MasterCnlListener#onConnectFailed
     */
    public void onConnectFailed(ConnectionHandler ch) {
        // Destroy the connection in our registry
        ch.removeMasterCnlListener(m_masterChannelId);
		m_connectionHandler = null;

        onLogout(STError.ST_CONNECT_HOST_UNREACHABLE);
    }

    /**
     * Notification that requestors were removed from the privacy list
     * without appearing in its people list.
     * @param  requestors      The cancelled requestors.
     * <p><b>Note:</b>This implementation prints a message on the system console.
     * @see com.pelrara.sametime.community.kernel.VpKernel#onAckVisibilityAccepted
     * @see com.pelrara.sametime.community.kernel.VpKernel#onVisibilityRequested
     * @see com.pelrara.sametime.community.kernel.VpKernel#setPrivacyList
     *
     */
    protected void onVisibilityCancelled(STUser[] requestors) {
        STId id;
        com.pelrara.sametime.core.util.Debug.print(getKernelName() + "onVisibilityCancelled");
        com.pelrara.sametime.core.util.Debug.print(" requestors list = { ");

        for (int requestorIndex = 0; requestorIndex < requestors.length; requestorIndex++) {
            id = requestors[requestorIndex].getId();
            com.pelrara.sametime.core.util.Debug.print("( "+ id.getId()+ ", " + id.getCommunityName()+") ");
        }
        com.pelrara.sametime.core.util.Debug.println("}");
    }

    /**
     * Handle a message from the server.  This method should be called by
     * the transport layer to deliver a message to sink.
     *
     * @param data      the message itself
     */
    public void onReceive(VpkMsgIn data) throws IOException {

        if (com.pelrara.sametime.core.util.Debug.isDebug())
            com.pelrara.sametime.core.util.Debug.println(5, getKernelName() + ": Received message " + data.getType());

        switch (data.getType()) {
        case -32768: // handshake ack
			handleHandshakeAck(data);
            break;
        case -32767: // login ack
            handleLoginAck(data);
            break;
        case 3: // destroy channel
            handleDestroyChannel(data);
            break;
        case 4: // send on channel
            handleSendOnChannel(data);
            break;
        case 5: // multi send on channels
        	handleMultiSendOnChannel(data);
        	break;
        case 2: // create channel
            handleCreateChannel(data);
            break;
        case 6: // accept channel
            handleAcceptChannel(data);
            break;
        case 7: // send to
            handleSend(data);
            break;
        case 8: // send to denied
            handleSendDenied(data);
            break;
        case 30: // set user name
            handleSetUserName(data);
            break;
        case 31: // set user name denied
            handleSetUserNameDenied(data);
            break;
        case 9: // set user status
            handleSetStatus(data);
            break;
        case 10: // set privacy mode
            handleSetPrivacyMode(data);
            break;
        case 11: // set privacy list
            handleSetPrivacyList(data);
            break;
        case 12: // set privacy list denied
            handleSetPrivacyDenied(data);
            break;
        case 24: // authentication passed
            handleAuthPassed(data);
            break;
        case 17: // sense service
            handleSenseService(data);
            break;
        case 34: // multicast message
            handleMultiCastMsg(data);
            break;
        case 25: // admin message
            handleAdminMsg(data);
            break;
        case 26: // query communities
            handleQueryCommunities(data);
            break;
        default:
            com.pelrara.sametime.core.util.Debug.stAssert(false);
        }
    }

    final void handleSetUserName(VpkMsgIn data) throws IOException {

        String userName = data.readUTF();
        m_userInstance.setName(userName);
        onSetUserName(userName);
    }

    /**
     * Sends a SendTo request to a target.
     *
     */
    public final synchronized boolean sendTo(int reqId, STId target, int capabilities, int importance,
                    int deliveryFlags, short type, byte[] data)
 	{

 			VpkMsgSendTo msg = null;
 			try {
 				msg = new VpkMsgSendTo(m_masterChannelId, reqId, target, capabilities, importance,
 											deliveryFlags, type, data);
 			}
 			catch (IOException e) { return false; }
		 	if (!isLoggedIn()) {
				return false; // not in the community
		 	}
	        return send(msg, (byte) 0);
 	}

    /**
     * Get the users privacy list.
     *
     * @return the user's privacy list
     */
    public STPrivacyList getPrivacyList() {

        if (m_privacyList == null)
            return null;
        return (STPrivacyList) m_privacyList.clone();
	}

    /**
     * Set the users privacy list.
     *
     * <br>This method requests the server to replace the user's privacy
     * list with the <code>list</code> argument.
     *
     * <p>Can generate an <code>onSetPrivacyList</code>,
     * <code>onSetPrivacyDenied</code>, <code>onVisibilityRequested</code>,
     * <code>onVisibilityCancelled</code> or <code>onAckVisibilityAccepted</code>
     * event.
	 *
     * @param list - the users privacy list
     *
     */
    public final synchronized boolean setPrivacyList(STPrivacyList list) {

		if (!isLoggedIn()){
			return false; // not in the community
		}
		VpkMsgSetPrivacyList msg = null;
 		try { msg = new VpkMsgSetPrivacyList(m_masterChannelId, list); }
 		catch (IOException e) { return false; }
	    return send(msg, (byte) 0);
    }

    /**
     * Callback for when the connection to the server has been closed.
     *
     * @param reason the reason code for the disconnect
     * @param ch     the connection handler to remove this kernel from as a listener
     */
    public synchronized void onConnectionClosed(int reason, ConnectionHandler ch) {

        // Destroy the connection in our registry
        ch.removeMasterCnlListener(m_masterChannelId);

        m_connectionHandler = null;

        // Reset the session values as we have now disconnected
        m_userInstance  = null;
        m_major         = 0;
        m_minor         = 0;
        m_authInfo      = null;
        m_status        = null;
        m_connectingServer = null;
		m_openChannels.clear();

        m_ip = null;
        m_location = null;


		m_prevLogoutTime = (new Date()).getTime()/1000;

        onLogout(reason);
    }

    /**
     * Accept an incoming channel creation request.
     *
     * @param chId       the id of the channel to accept
     * @param type       the type of client to accept the channel to
     * @param sendLevel  the send level of the accepted channel
     * @param recvLevel  the recv level of the accepted channel
     * @param minSendLevel the min send level of the accepted channel
     * @param acceptData the service dependent data to send back to the connection initiator
     * @param userInstance  who is this channel to
     * @param priority   the requested channel priority
     *
     * @return           true if the accept was sent, false if not
     */
    public final synchronized boolean acceptChannel(int chId, int type,
                                        int sendLevel, int recvLevel,
                                        EncLevel minSendLevel, byte[] acceptData, STUserInstance userInstance, byte priority) {

        if (!isLoggedIn()) {
            return false;
        }
        VpChannel 	pChannel = (VpChannel) m_openChannels.get(new Integer(chId));

        if (pChannel == null) {
        	onDestroyChannel(chId, STError.ST_INVALID_REQUEST, null);
        	return false;
        }

	    EncData enc_data = pChannel.getEncData();
	    int			encErr = vpkTransEncError(EncMngr.localizeRequest(minSendLevel, enc_data));

        if (STError.VpkFailed(encErr)) {
            destroyChannel(chId, encErr, null);
            return false;
        }

		// If the user has a priority that is higher than what's on the channel bump up the priority
		if (priority > pChannel.getPriority())
			pChannel.setPriority(priority);

        onCreateChannel(chId, type, sendLevel, recvLevel,
                        enc_data.remoteEncLevel(), enc_data.getMinAgreedLevel(),
                        acceptData, userInstance, pChannel.getPriority());

        try {
                return send(new VpkMsgAcceptCnl(chId, type, sendLevel, recvLevel, acceptData, enc_data, pChannel.getPriority()), (byte) 0);
        }
        catch (IOException e) {
            destroyChannel(chId, STError.ST_NETWORK_ERROR, null);
        }
        return false;
    }

    /**
     * Sends a message on open channels
     *
     * @param chIds     channel Ids to send message across
     * @param type      type of other side resource to send the message to
     * @param data      message to send
     * @param enc       if true, request encryption; if false, don't request
     *                  encryption unless the channel is forced to be private
     *
     * @return <code>true</code> if the message was sent successfully otherwise false
     *
     * <p>Callback: <code>onMultiSendOnChannel</code>
     * @see com.pelrara.sametime.community.kernel.VpKernel#onMultiSendOnChannel
     */
    public final synchronized boolean multiSendOnChannel(int[] chIds, short type, byte[] data, boolean enc) {
        boolean rv = true;
        if (!isLoggedIn()) {
            return false;
        }

        // only server applications send one message for several channels
        boolean isServerApp = ((getLoginInfo().getLoginType() & 0x2000) == 0) ? false : true;

        if (isServerApp && !enc) {
        	
            // non-encrypted: group the channels by priority and send
            // one message per priority
        	try{
	            int[][] priorityChIds = new int[16][chIds.length];
	            int[] priorityChannelCount = new int[16];
	
	            // Go through the channels and assign their priority
	            for(int chId = 0; chId < chIds.length; chId++) {
	            	VpChannel pChannel = (VpChannel)(m_openChannels.get(new Integer(chIds[chId])));
	            	if (pChannel == null) {
	            		rv = false;
	            		continue;
	            	}
	
		    		int priority = pChannel.getPriority();
		    		priorityChIds[priority][priorityChannelCount[priority]++] = chIds[chId];
	    		}
	
	    		// Send the send messages for the each channel priority
	    		for(int iPriority = 0; iPriority < priorityChIds.length; iPriority++) {
	    			if(priorityChannelCount[iPriority] > 0) {
	    				int[] chnList = new int[priorityChannelCount[iPriority]];
	    				System.arraycopy(priorityChIds[iPriority], 0, chnList, 0, priorityChannelCount[iPriority]);
	    				rv &= send(new VpkMsgMultiSendOnCnls(chnList, type, data), (byte)iPriority);
	    			}
	    		}
        	} catch(IOException e) { rv = false; }
        }
        else {
            // send one channel at a time
            for (int i = 0; i < chIds.length; i++) {
                rv &= sendOnChannel(chIds[i], type, data, enc);
            }
        }

        return rv;
    }

    /**
     * Sends a messages to multiple Sametime servers and users.
	 *
	 * Multicasting can only occur once you have logged into the service.
	 *
     * @param targets   STObjects (STUsers and STServers) to send the message to
     * @param type      type to send to
     * @param data      message to send
     *
     * @return <code>true</code> if the message was sent, <code>false</code> otherwise
     *
     * <p>Callback: None
	 *
	 * @see com.pelrara.sametime.community.kernel.VpKernel#onMultiCast
     */
    public boolean sendMultiCastMsg(STObject[] targets, short type, byte[] data) {


        if (!isLoggedIn())
            return false;

		VpkMsgMultiCast msg = null;
		try {
			msg = new VpkMsgMultiCast(m_masterChannelId, targets, type, data);
		} catch(IOException e) {
			return false;
		}
        return send(msg, (byte) 0);
    }

    /**
     * Notification that a channel with this client was created.
     * This default implementation prints a debug message on the system console.
     *
     * @param chId       the id of the channel created
     * @param type       the type of client to create the channel to
     * @param sendLevel  the max send level of the new channel to create
     * @param recvLevel  the max recv level of the new channel to create
     * @param minRecvLevel  the remote encryption level of the channel
     * @param minSendLevel  the min agreed encryption level of the channel
     * @param createData the message data sent by the server during channel creation
     * @param userInstance  the remote user instance of this channel
     * @param priority   the channel priority
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#acceptChannel
     */
    protected void onCreateChannel(int chId, int type, int sendLevel, int recvLevel,
                                   EncLevel minRecvLevel, EncLevel minSendLevel,
                                   byte[] createData, STUserInstance userInstance, byte priority) {

        if (com.pelrara.sametime.core.util.Debug.isDebug()) {
            com.pelrara.sametime.core.util.Debug.println(getKernelName() + "Channel created: chId = " +
                            Integer.toHexString(chId) + ", serviceType = " +
                            Integer.toHexString(type) + ", prType = " +
                            Integer.toHexString(sendLevel) + ", prVersion = " +
                            Integer.toHexString(recvLevel) + ", encLevel = " + minRecvLevel.getValue() +
                            ", minEncLevel = " + minSendLevel.getValue() + ", data len = " +
                            ((createData != null) ? Integer.toHexString(createData.length) : "<None>")+
                            ", remote User Instance = " + userInstance + ", Priority = " + priority);
        }
    }
    /**
     * Notification that a channel is being created by another client.
     * This default
     * implementation prints a debug message on the system console.
     * <p>
     * Returning 1 leaves the channel open without accepting it yet.
     * Returning another success code accepts the channel at once; returning
     * a failure code destroys the channel with that reason.
     *
     * @param chId       the id of the channel created
     * @param type       the type of client to create the channel to
     * @param sendLevel  the max send level of the new channel to create
     * @param recvLevel  the max recv level of the new channel to create
     * @param minRecvLevel  the recv level of the channel
     * @param createData the message data sent by the server during channel creation
     * @param userInstance  creator of this channel
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#acceptChannel
     */
    protected int onAcceptChannel(int chId, int type, int sendLevel, int recvLevel,
                                   EncLevel minRecvLevel,
                                   byte[] createData, byte[] returnData, STUserInstance userInstance, byte priority) {

        if (com.pelrara.sametime.core.util.Debug.isDebug()) {
            com.pelrara.sametime.core.util.Debug.println(getKernelName() + "Accept channel: chId = " +
                            Integer.toHexString(chId) + ", serviceType = " +
                            Integer.toHexString(type) + ", prType = " +
                            Integer.toHexString(sendLevel) + ", prVersion = " +
                            Integer.toHexString(recvLevel) + ", encLevel = " + Integer.toHexString(minRecvLevel.getValue()) + ", creator user Instance = " +
                            userInstance + " Priority = " + priority);
        }
        return 1;  // leave the channel waiting for acceptChannel
    }

    /**
     * Notification that someone sent a message on an open channel.
     * This default implementation prints a debug message on the system console.
     *
     * @param chId       the id of the channel the message was sent on
     * @param type       the type of the message
     * @param data       the message itself
     * @param enc        <code>true</code> if the message was encrypted, <code>false</code>
     *                  if not
	 *
	 * @see VpKernel#sendOnChannel
     * @see com.pelrara.sametime.community.kernel.VpKernel#multiSendOnChannel
     */
    protected void onSendOnChannel(int chId, short type, byte[] data, boolean enc) {

        if (com.pelrara.sametime.core.util.Debug.isDebug())
            com.pelrara.sametime.core.util.Debug.println(4, getKernelName() + "onSendOnChannel chId = " + chId + " msgType = " + type + " encrypted = " + enc);
    }

    /**
     * Notification that someone sent a message on open channels.
     * This default implementation prints a debug message on the system console.
     *
     * @param chIds      the id of the channels the message was sent on
     * @param type       the type of the message
     * @param data       the message itself
	 *
     * @see com.pelrara.sametime.community.kernel.VpKernel#multiSendOnChannel
     */
    protected void onMultiSendOnChannel(int[] chIds, short type, byte[] data) {

            com.pelrara.sametime.core.util.Debug.println(4, getKernelName() + "onMultiSendOnChannel" + " msgType = " + type);
    }

    final void handleDestroyChannel(VpkMsgIn data) throws IOException {

        int reason = data.readInt();
        byte[] chData = null;
        try {
            chData = data.readBytes();
        } catch (IOException e) {
        }
        if ((data.getChannelId() == 0) || (data.getChannelId() == m_masterChannelId)) {
            destroyChannel(0, reason, chData);
        } else {
            m_openChannels.remove(new Integer(data.getChannelId()));
			if(m_connectionHandler != null)
		        m_connectionHandler.removeListenerForCnl(data.getChannelId());

            onDestroyChannel(data.getChannelId(), reason, chData);
        }
    }
    
    /**
     * Whether the user is currently logged-in.
     *
     * @return <code>true</code> if logged in
     */
    public boolean isLoggedIn() {
    	return (m_userInstance == null) ? false : true;
    }

    final void handleMultiCastMsg(VpkMsgIn data) throws IOException {
        try {
        	com.pelrara.sametime.core.util.Debug.stAssert(data.readBoolean());
        	STUser from = new STUserInstance(data);
            short type = data.readShort();
            onMultiCast(from, type, data.readBytes());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Query the Sametime service for all of the communities that exist.
     *
     */
    public boolean queryCommunities() {
		if (!isLoggedIn()){
			return false; // not in the community
		}

		VpkMsgQueryCommunities msg = null;
		try { msg = new VpkMsgQueryCommunities(m_masterChannelId); }
		catch (IOException e) { return false; }
		return send(msg, (byte) 0);
    }

    public synchronized boolean loginAsAnon(String host, String userName, String community) {

	    if (userName == null)
	        userName = "";

    	boolean rc = false;
    	try {
	    	NdrOutputStream stream = new NdrOutputStream();
			stream.writeUTF("");
			VpkAuthInfo authInfo = new VpkAuthInfo((short) 3, stream.toByteArray());

	    	m_loginType |= 0x800;
    		rc = login(host, userName, authInfo, community, true);
    	}
    	catch (IOException ie) {
		}

    	return rc;
    }


    /**
    * Callback for when the connection to the server has been connected.
    */
    public void onConnected(ConnectionHandler ch)
	{

        if (m_ip == null) {
        	m_ip = getLocalAddress();
        }
        if (m_location == null) {
        	m_location = getDefaultLocationName();
        }

    	com.pelrara.sametime.core.util.Debug.println(4, getKernelName() + ": IP sent on handshake: " + ((m_ip != null) ? m_ip.getHostAddress() : null) + " Location: " + m_location);

    	// Send the handshake message
	if (m_masterChannelId != 0) {
	  VpkMsgHandshake handshake = createHandshakeMsg(false); // on connect don't send our status
          if (!send(handshake, (byte) 0)) {
              destroyChannel(0, STError.ST_NETWORK_ERROR, null);
         }
	}
    }

    /**
     * Create a Channel.  Initiate a connection to another service.
     *
     * @param chId     The id of the channel to connect in.
     * @param target     The STId of the user to try to create the channel with
     * @param type     The service type to connect to.
     * @param maxSendLevel     The max sending level
     * @param minSendLevel The min sending level
     * @param minRecvLevel The encryption level of the channel
     * @param initData The data to pass to the service for initialization
     * @param privFlags The flags sent with the create request
     * @param priority The priority to create the channel with
     *
     * @return <code>true</code> if this message was sent
     * successfully to the server, regardless of how the server handles it.
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#onCreateChannel
     * @see com.pelrara.sametime.community.kernel.VpKernel#onDestroyChannel
     */
    public final synchronized boolean createChannel(int chId, STId target, int type,
                                        int maxSendLevel, int minSendLevel, EncLevel minRecvLevel,
                                        byte[] initData, int privFlags, byte priority)
    {
	if (!isLoggedIn() || m_connectionHandler == null)
	    return false; // not connected yet

	if (target == null) {
    	// Since it is OK for a client to send a message to another client with
    	// just the user id, fill in the community name with a blank.
	    target = new STId("", "");
	}

	    VpChannel pChannel = new VpChannel(chId, minRecvLevel, priority);
	    EncData enc_data = pChannel.getEncData();
	    enc_data.setCreatorId(m_userInstance.getLoginId().getId());

	    int encErr;
	    encErr = vpkTransEncError(EncMngr.createRequest(enc_data));

        if (STError.VpkFailed(encErr)) {
            // Notify local event
            onDestroyChannel(chId, encErr, null);
            return false;
        }

		VpkMsgCreateCnl msg = null;
		try {
			msg = new VpkMsgCreateCnl(m_masterChannelId, chId, target, type, maxSendLevel,
	        				minSendLevel, privFlags, initData, enc_data, priority);
		}
		catch (IOException e) {
			return false;
		}

		m_openChannels.put(new Integer(chId), pChannel);

 		m_connectionHandler.setListenerForCnl(chId, this);
 		boolean rv = send(msg, (byte) 0);

		return rv;
 	}

    /**
     * Denies SendTo requests.
     *
     * @param reqId  the request ID, from <code>onSendTo()</code>
     * @param target the target, from <code>onSendTo()</code>
     * @param reason the error code for denial
     *
     * @return <code>true</code> if  message was requested to be sent
     * <p>Callback: <code>onSendToDenied</code>
     * @see com.pelrara.sametime.community.kernel.VpKernel#onSendTo
     * @see com.pelrara.sametime.community.kernel.VpKernel#onSendToDenied
     */
    public final synchronized boolean denySend(int reqId, STId target, int reason) {

		if (!isLoggedIn()){
			return false; // not in the community
		}

		VpkMsgSendToDenied msg = null;
		try { msg = new VpkMsgSendToDenied(m_masterChannelId, reqId, target, reason); }
		catch (IOException e) { return false; }
		return send(msg, (byte) 0);

    }

    /**
     * Notification that requestors were added to the privacy list.
     * <br>An external client requests this client to be visible.
     *
     * @param requestors    The requesting users (requesting to see this
     * client's status changes)
     *
     * <p><b>Note:</b>This implementation prints a message on the system
     * console.
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#onAckVisibilityAccepted
     * @see com.pelrara.sametime.community.kernel.VpKernel#onVisibilityCancelled
     *
     */
    protected void onVisibilityRequested(STUser[] requestors) {
        STId id;
        com.pelrara.sametime.core.util.Debug.print(getKernelName() + "onAckVisibilityRequested");
        com.pelrara.sametime.core.util.Debug.print(" requestors list = { ");

        for (int requestorIndex = 0; requestorIndex < requestors.length; requestorIndex++) {
            id = requestors[requestorIndex].getId();
            com.pelrara.sametime.core.util.Debug.print("( "+ id.getId()+ ", " + id.getCommunityName()+") ");
        }
        com.pelrara.sametime.core.util.Debug.println("}");
    }

    /**
     * Send the message through the connection handler at the given priority.
     *
     */
    private final synchronized boolean send(VpkMsgOut data, byte bPriority)
    {
    boolean			bRetVal = false;

    	if(m_connectionHandler != null)
    		bRetVal = m_connectionHandler.send(data, bPriority);

    	return bRetVal;
    }

    final void handleCreateChannel(VpkMsgIn data) throws IOException {

        data.readInt(); // unused
        int chId = data.readInt();
        new STId(data); // target, unused
        int type = data.readInt();
        int sendLevel = data.readInt();
        int recvLevel = data.readInt();
        data.readInt(); // unused
        byte[] createData = data.readBytes();

        if (!data.readBoolean())
            throw new IOException();
        STUserInstance userInstance = new STUserInstance(data);
        EncData enc_data = new EncData(EncLevel.ENC_LEVEL_NONE);
        byte   iPriority = 7;

        try {
        	enc_data.load(data);
        	data.readInt();
        	data.readBoolean();
        	data.readBytes();

        	// Read in the priority
        	iPriority = data.readByte();

        	// Enforce the priority level
        	if((iPriority > 15) ||
        		(iPriority < 0)) {
        		iPriority = 7;

				com.pelrara.sametime.core.util.Debug.println(3, "handleCreateChannel with invalid priority level, chnaging to default level");
        	}
        }
        catch (IOException e) {
            if (com.pelrara.sametime.core.util.Debug.isDebug()) {
		        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "handleCreateChannel: Couldn't read of of the " +
                        "following: encData, snatching info, priority level");
            }
        }

        enc_data.setCreatorId(userInstance.getLoginId().getId());
        enc_data.setAcceptorId(m_userInstance.getLoginId().getId());

        // setup the channel locally
		VpChannel pChannel = new VpChannel(chId, enc_data, iPriority);
		m_openChannels.put(new Integer(chId), pChannel);

		// set our listener for the channel
		m_connectionHandler.setListenerForCnl(chId, this);

        EncLevel encLevel = enc_data.getEncLevel();
    	byte[] returnData = null;

        int rv = onAcceptChannel(chId, type, sendLevel, recvLevel, encLevel, createData, returnData, userInstance, iPriority);

		// 1 leaves the channel waiting for a later acceptChannel call
		if(1 != rv) {
			if(STError.VpkSucceeded(rv)) {
				// Go through the accept channel process for this
		        acceptChannel(chId, type, sendLevel, recvLevel, encLevel, returnData, userInstance, iPriority);
			} else {
	            m_openChannels.remove(new Integer(chId));
				m_connectionHandler.removeListenerForCnl(chId);
	            destroyChannel(chId, rv, null);
			}
		}
    }

    final void handleAcceptChannel(VpkMsgIn data) throws IOException {

        int type = data.readInt();
       	int sendLevel = data.readInt();
        int recvLevel = data.readInt();
        byte[] cookie = data.readBytes();

        if (!data.readBoolean()) {
            throw new IOException();
        }
        STUserInstance userInstance = new STUserInstance(data);
        EncData enc_data;
        int chId = data.getChannelId();

		VpChannel channel = (VpChannel) m_openChannels.get(new Integer(chId));
        if (channel == null) {
            throw new IOException("Accept on a non-existing channel");
        }
        // Load the remote encryption data and localize the reply.
        enc_data = channel.getEncData();

        EncLevel minRecvLevel = enc_data.getEncLevel();
        enc_data.setAcceptorId(userInstance.getLoginId().getId());

        try {
            enc_data.load(data);
					// read of the priority
			byte iPriority = data.readByte();

			// If the new priority is higher the the one currently set modify it
			if(iPriority > channel.getPriority())
				channel.setPriority(iPriority);
        }
        catch (IOException e) {
        }
	    int 	encErr = vpkTransEncError(EncMngr.localizeReply(minRecvLevel, enc_data));
        if (STError.VpkFailed(encErr)) {
            destroyChannel(chId, encErr, null);
            if (!isLoggedIn())
                onDestroyChannel(chId, encErr, null);
            return;
        }

        onCreateChannel(chId, type, sendLevel, recvLevel,
                        enc_data.remoteEncLevel(), enc_data.getMinAgreedLevel(),
                        cookie, userInstance, channel.getPriority());
    }

    final void handleSendOnChannel(VpkMsgIn data) throws IOException {

        short type = data.readShort();
        byte[] msg = data.readBytes();
        int channelId = data.getChannelId();

        if (data.isEncrypted()) {
            VpChannel pChannel = (VpChannel) m_openChannels.get(new Integer(channelId));
            if (pChannel == null) {
                return;
            }
            msg = EncMngr.decrypt(msg, pChannel.getEncData());
            if (EncMngr.getEncError() != 0) {
                throw new IOException("Cannot decrypt message");
            }
        }
        onSendOnChannel(channelId, type, msg, data.isEncrypted());
    }

    final void handleMultiSendOnChannel(VpkMsgIn data) throws IOException {
    	int iNumCnls = data.readInt();
    	int [] chnIds = new int[iNumCnls];

    	for(int chnIndex = 0; chnIndex < iNumCnls; chnIndex++)
    		chnIds[chnIndex] = data.readInt();

    	onMultiSendOnChannel(chnIds, data.readShort(), data.readBytes());
    }

    final void handleSetUserNameDenied(VpkMsgIn data) throws IOException {

        onSetUserNameDenied(data.readInt());
    }

    /**
	 * Set the local machine's location.
	 * This should only be done prior to a login.
	 * @param locationName Local machine's location
	 */
    public void setLocation(String locationName) {
        m_location = locationName;
    }

    /**
     * Reconnect to the server using the information from the previous login call.
     *
     * Use this when a previous disconnect occurs due to
     * link problem or server shutdown.
     * This is the same as calling login with the previous
     * host, name, authentication and community.
     *
     * @return The result of the login
     */
    public final synchronized boolean reconnect() {
        if( isLoggedIn() ) {
            return true;
        }
        else if (m_name != null && m_originalAuthInfo != null && m_host != null) {
            m_ip = m_prevIp;
            m_location = m_prevLocation;
            return login(m_host, m_name, m_originalAuthInfo, m_communityForLogin, true);
        }
        return false;
    }

    final void handleSetStatus(VpkMsgIn data) throws IOException {

      // Overwrite the user status object each time this handler is called
      m_status = new STUserStatus(data);
      m_userStatusOnLogin = m_status;
      onSetStatus(m_status);
    }

    /**
     * Set the Connection objects to try when connecting.
     *
     *  This should only be called before logging in.
     *
     * @param connectionsToTry Connection array to use to connect with
     */
    public boolean setConnectivity(Connection[] connectionsToTry)
	{
	    // Output to debug (if debug enabled)
	    if (Debug.isDebugLevel(5)) {
	        Debug.println("setConnectivity: list of connections to try:");
	        for (int i = 0; i < connectionsToTry.length; i++)	{
	            ConnectionInfo connectionInfo = connectionsToTry[i].getConnectionInfo();
	            Debug.println("" + i + " - " + connectionInfo.toString());
	        }
	        Debug.println("setConnectivity: end of connection list.");
	    }

	    m_connectionsToTry = connectionsToTry;

	    return true;
	}



    final void handleLoginAck(VpkMsgIn data) throws IOException {

        m_userInstance = new STUserInstance(data);
        m_privacyMode = data.readShort(); // the current privacy mode
        m_privacyList = new STPrivacyList(data, false); // the users visibility list.

		// the status of this user.
        short type = data.readShort();
        int time = data.readInt();
        String description = data.readUTF();
        m_status = new STUserStatus(type, time, description);

        // if not from server, connecting server set in handleAuthPassed
        if(!m_readIDFromAuthMessage) {
            m_connectingServer = m_userInstance.getServerId();
        }
        m_readIDFromAuthMessage = false;


        // Read in the layer two of the login ack
        try	{
        	m_clusterName			= data.readUTF();
        	m_quickTokenEncrypted	= data.readBytes();
        	m_quickTokenCacheTime	= data.readInt();

			// So also save the name, authentication and community for relogging in
			m_prevName = m_name;
			m_prevAuthInfo = m_originalAuthInfo;
			m_prevCommunity = m_communityForLogin;
			m_prevLoginId = m_userInstance.getLoginId().getId();

            m_privacyList.loadRequestors(data);
            
		} catch(IOException e) {
			m_clusterName  			=  "";
			m_quickTokenEncrypted	=  null;
        	m_quickTokenCacheTime	=  0;

			// We failed to set the quick token information - zero out the quick connect data
			m_prevName = null;
			m_prevAuthInfo = null;
			m_prevCommunity = null;
			m_prevLoginId = null;
		}

        // Save off the prev ip and location.
		m_prevIp = m_ip;
		m_prevLocation = m_location;


        onLogin();// we have called onLogin before calling onSetPrivacyMode 
                  // because client can reset privacy mode and list at onLogin.

        onSetPrivacyMode(m_privacyMode);

        onSetPrivacyList(m_privacyList);

        onSetStatus(m_status); // report status in login
    }

    /**
     * Notification that a SendTo message was received.
     * This default implementation prints a debug message on the system console.
     * This message can be denied.  {@link com.pelrara.sametime.community.kernel.VpKernel#denySend}
     *
     * @param reqId     request id
     * @param userId    user id designation of the client that sent the message
     * @param capabilities    flags describing target
     * @param type      type to send to
     * @param data      message to send
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#denySend
     */
    protected void onSendTo(int reqId, STId userId, int capabilities, int importance,
            int deliveryFlags, short type, byte[] data) {

        com.pelrara.sametime.core.util.Debug.println(4, getKernelName() + "SentTo: reqId = " + Integer.toHexString(reqId) +
                            ", from (id) = " + userId.getId() +
                            ", msgType " + Integer.toHexString(type) +
                            ", data (len) = " + ((data != null) ? Integer.toHexString(data.length) : "<None>"));

    }

    /**
     * Notification that a SendTo denial occurred.
     * This default implementation prints a debug message on the system console.
     *
     * @param reqId     request id
     * @param id        user id designation of the client that sent the message
     * @param reason    reason code for denial
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#denySend
     * @see com.pelrara.sametime.community.kernel.VpKernel#sendTo
     */
    protected void onSendToDenied(int reqId, STId id, int reason) {

        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "SendToDenied: reqId = " + Integer.toHexString(reqId) +
                            ", from (id) = " + id.getId() +
                            ", reason = " + Integer.toHexString(reason));

    }

    /**
     * Notification of the Sametime communities available on the server.
     * This default implementation prints a debug message on the system console.
     *
     * @param  communities - the requested communities
     */
    protected void onCommunitiesQueried(String[] communities) {
    	com.pelrara.sametime.core.util.Debug.println(getKernelName() + "Communities message receive:");
    	for(int iComm = 0; iComm < communities.length; iComm++) {
    		com.pelrara.sametime.core.util.Debug.println(communities[iComm]);
    	}
    }

    final void handleSetPrivacyMode(VpkMsgIn data) throws IOException{

        m_privacyMode = data.readShort();
        onSetPrivacyMode(m_privacyMode);        
    }

    /**
     * Notification that the connection has had a network error.
     * This default implementation logs out.
     *
     * @param ch     the connection handler that had the error
     */

    public void onNetworkErrorOccured(ConnectionHandler ch) {

		destroyChannel(0, STError.ST_NETWORK_ERROR, null);
    }

	/**
	* Replace the authentication information with a diffie encrypted version.
 	*/
 	private void diffieEncryptAuth(byte[] seed, byte[] flags) {
    		short algorithm = 0;
    		short authType = m_authInfo.getType();
    		if (authType == 0) {
      			algorithm = 4;
    		} else if (authType == 1) {
      			algorithm = 5;
    		} else {
      			com.pelrara.sametime.core.util.Debug.stAssert(false);
    		}

    		byte[] authData = m_authInfo.getData();
    		VpkDiffieAuthInfo diffieAuthInfo = new VpkDiffieAuthInfo(algorithm, authData,
                                                            		 seed, flags, RandomGenerator.getRandomGenerator());
    		m_prevAgreedKey = diffieAuthInfo.getAgreedKey();
    		m_authInfo = diffieAuthInfo;
  	}

    /**
     * Set service up.
     *
     * @param iServiceType - type of service which is up
     */
    public synchronized void serviceUp(int[] iServiceType) {
    	try{
    		send(new VpkMsgServiceUp(0, iServiceType), (byte) 0);
    	} catch (IOException e) { }
    }

  /**
	*  returns the kernel name based on the master channel id
  	*/

    public String getKernelName() {

		return "VPKernel(" + m_masterChannelId + ")";
	}


    /**
     * Notification that a new privacy list was set.
     * @param  list     the new privacy list
     * <p><b>Note:</b>This implementation prints a message on the system console.
     * @see com.pelrara.sametime.community.kernel.VpKernel#onVisibilityCancelled
     * @see com.pelrara.sametime.community.kernel.VpKernel#onVisibilityRequested
     * @see com.pelrara.sametime.community.kernel.VpKernel#setPrivacyList
     *
     */
    protected void onSetPrivacyList(STPrivacyList list) {
        STId id;
        com.pelrara.sametime.core.util.Debug.print(getKernelName() + "onSetPrivacyList: privacyList = " +
        ((list.isExcluding()) ? "Excluding" : "Including") + " { ");


        Enumeration iter = list.elements();
        while (iter.hasMoreElements()) {
            STUser user = (STUser) iter.nextElement();
            id = user.getId();
            com.pelrara.sametime.core.util.Debug.print("( "+ id.getId()+ ", " + id.getCommunityName()+") ");
        }
        com.pelrara.sametime.core.util.Debug.println("}");
    }

    /**
     * Send an administrative message.
     * @param  message   message to send
     */
    public boolean adminMsg(String message) {
		if (!isLoggedIn()){
			return false; // not in the community
		}
		VpkMsgAdminMsg msg = null;
		try { msg = new VpkMsgAdminMsg(m_masterChannelId, message); }
		catch (IOException e) { return false; }
		return send(msg, (byte) 0);
	}

    /**
     * Set the auto re-login state - should we re-login to the host the
     * server redirects us to?
     *
     * If true, then we will automatically try to re-login if possible.
     * If false, then we will not try to re-login.
     */
    public void setAutoRelogin(boolean loginState) {
        m_autoRelogin = loginState;
    }

    /**
     * Get the auto re-login state.
     */
    public boolean getAutoRelogin() {
        return m_autoRelogin;
    }

    /**
     * Notification that an administrative message was received.
     * This default implementation prints a debug message on the system
     * console.
     *
     * @param  message   message received
     */
    protected void onAdminMsg(String message)
    {
        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "admin message receive: {" + message + "}");
    }

    final void handleQueryCommunities(VpkMsgIn data) throws IOException {
    	int count = data.readInt();
    	String[] communities = new String[count];

    	for(int i = 0; i < count; i++)
    		communities[i] = data.readUTF();

    	onCommunitiesQueried(communities);
    }

    /**
     * Set service down.
     *
     * @param iServiceType - type of service which is down
     */
    public synchronized void serviceDown(int[] iServiceType) {
    	try{
    		send(new VpkMsgServiceDown(0, iServiceType), (byte) 0);
    	} catch (IOException e) { }
    }

    final void handleAdminMsg(VpkMsgIn data) throws IOException {

        try {
            onAdminMsg(data.readUTF());
        }
        catch (UTFDataFormatException e) {
	  		com.pelrara.sametime.core.util.Debug.println(getKernelName() + "A bad admin message was received and ignored.");
        }
    }

    /**
     * Successful login.
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#onLogout
      */
    protected void onLogin() {

        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "onLogin: UserInstance = " + m_userInstance
                            + "\n");
    }

    /**
     * Protected constructor; the kernel is used through subclasses.
     */
    protected VpKernel()
    {
    }

    /**
     * Notification that a SetPrivacyList action was denied.  This default
     * implementation prints a debug message on the system console.
     *
     * @param reason    reason for denial
     * @see com.pelrara.sametime.community.kernel.VpKernel#setPrivacyList
      */
    protected void onSetPrivacyDenied(int reason) {

        com.pelrara.sametime.core.util.Debug.println(getKernelName() + "onSetPrivacyDenied: reason = " + reason);
    }

    final void handleSend(VpkMsgIn data) throws IOException {

        onSendTo(data.readInt(), new STId(data), data.readInt(),
                                      data.readInt(), data.readInt(), data.readShort(), data.readBytes());
    }

    final void handleSendDenied(VpkMsgIn data) throws IOException {

        int trans_id = data.readInt();
        STId userId = new STId(data);
        int reason = data.readInt();

        onSendToDenied(trans_id, userId, reason);
    }

	/**
	* Get the ConnectionHandler we are using.
	*/
	public ConnectionHandler getConnectionHandler()
	{
		return m_connectionHandler;
	}

	/**
	 * Set the ConnectionHandler.
	 */
	protected synchronized void setConnectionHandler(ConnectionHandler connectionHandler)
	{
		m_connectionHandler = connectionHandler;
	}

    /**
     * Get the host that we are connected to.
     */
    public String getHost()
    {
        return m_host;
    }

    /**
     * Get the privacy mode.
     */
    public short getPrivacyMode() {
        return m_privacyMode;
    }

    /**
     * Set the privacy mode.
     * <br>If successful, this method will generate an <code>onSetPrivacyMode</code>
     * event.
     *
     * @see com.pelrara.sametime.community.kernel.VpKernel#onSetPrivacyMode
      *
     * @param mode - mode to change to
	 *
	 */
    public final synchronized boolean setPrivacyMode(short mode) {

        if (!isLoggedIn()){
            return false;
        }
 		VpkMsgSetPrivacyMode msg = null;
 		try { msg = new VpkMsgSetPrivacyMode(m_masterChannelId, mode); }
		catch (IOException e) { return false; }
        return send(msg, (byte) 0);
    }

    /**
     * Log into the Sametime Community Service as a server application.
     * <p><code>login(host, loginId, null, null, false)</code> is called.
     *
     * @param host      The host to log into.
     * @param loginType     The login type to set; the server application flag is added.
	 * @param loginId     The login id to log in as.
     * @param serviceTypes  The list of services being implemented by this user.
     *
     * @return <code>true</code> if there is no communication error
     *
     * <p>Callbacks: <code>onLogin</code>, <code>onLogout</code>
     */
    public synchronized boolean loginAsServerApp(String host, short loginType, String loginId, int[] serviceTypes) {

        boolean rc = false;
        loginType |= 0x2000;

        m_loginType = loginType;
        m_serviceTypes = serviceTypes;
        if (m_serviceTypes == null) {
            m_serviceTypes = new int[0];
        }

        rc = login(host, loginId, null, null, false);

        return rc;
    }
    /**
     * Log into the Sametime Community Service.
     * <p><code>login(host, name, authInfo, community, true)</code> is called.
     *
     * @param host      The host to log into.
     * @param name      The login id to log in as.
     * @param password  The password of the user.
     * @param community     The community to join.
	 * If the community is <code>null</code>, "" is used.
     * @return <code>true</code> if there is no communication error
     *
     * <p>Callbacks: <code>onLogin</code>, <code>onLogout</code>
     */
    public synchronized boolean loginByPassword(String host, String name, String password, String community) {

    	boolean rc = false;
    	try {
	    	NdrOutputStream stream = new NdrOutputStream();
			stream.writeUTF(password);


	    	VpkAuthInfo authInfo = new VpkAuthInfo((short) 0, stream.toByteArray());

	    	m_loginType &= ~10240;
			rc = login(host, name, authInfo, community, true);
    	}
    	catch (IOException ie) {
		}

      return rc;

    }

    /**
     * Send to the server a message, saying that a particular service has been sensed.
     *
     * @param serviceType  the serviceType to sense for
     *
     * @return <code>true</code> if the message was successfully sent to the server
     */
    public final synchronized boolean senseService(int serviceType) {

        if (!isLoggedIn()){
            return false; // not in the community
        }
 		VpkMsgSenseService msg = null;
 		try { msg = new VpkMsgSenseService(m_masterChannelId, serviceType); }
		catch (IOException e) { return false; }
		return send(msg, (byte) 0);

    }

    final void handleHandshakeAck(VpkMsgIn data) throws IOException {
        // Fetch the server packet version..
        m_major = data.readShort();
        m_minor = data.readShort();
        InetAddress ip = data.readInetAddress();

		m_serverVersion 		= m_major << 16 | m_minor;

		com.pelrara.sametime.core.util.Debug.println(3, getKernelName() + ": Loging in as " + m_name);

        // Use the IP reported by the server if none is set.
        if (m_ip == null) {
            m_ip = ip;
        }
        if ((m_loginType & 0x2000) != 0) {
            com.pelrara.sametime.core.util.Debug.stAssert(m_masterChannelId == 0);
            com.pelrara.sametime.core.util.Debug.println(3, "VpKernel: Attempting server login");
            send(new VpkMsgServerLogin(m_masterChannelId, m_loginType, m_name, m_serviceTypes), (byte) 0);
        } else {
			m_prevAgreedKey				= null;

	        short type = m_authInfo.getType();
			if (m_minor >= DIFFIE_SERVER_MINOR_VERSION &&
        			(type == 0 || type == 1)) {
        			byte[] flags = new byte[4];
				data.read(flags);
			    byte[] seed = data.readBytes();
			    if (seed.length == 0) {
		           	destroyChannel(0, STError.ST_CONNECT_CANNOT_VERIFY, null);
		           	return;
			    }
			    diffieEncryptAuth(seed, flags);
			} else {
			    if (type == 0) {
					byte[] authData = m_authInfo.getData();
					VpkRC240AuthInfo rc240AuthInfo = new VpkRC240AuthInfo(authData,  RandomGenerator.getRandomGenerator());
					m_authInfo = rc240AuthInfo;
			    }
			}
			// After a redirect the login goes on with the login continue
			// message, so no full login is sent.
			if (!m_weAreRedirected) {
				com.pelrara.sametime.core.util.Debug.println(3, "VpKernel: Attempting full login");
				send(new VpkMsgLogin(m_masterChannelId, m_loginType, m_name, m_authInfo, m_communityForLogin), (byte) 0);
			}
			m_weAreRedirected = false;
        }
    }
	/**
	 * Set the keep-alive rate used for this and newly created master channels.
	 *
	 * @param keepAliveRate
	 */
	public synchronized void setKeepAliveRate(long keepAliveRate)
	{
		m_keepAliveRate = keepAliveRate;

		// Update the current connection handler if there is one
		if(m_connectionHandler != null)
			m_connectionHandler.setKeepAliveRate(keepAliveRate);
	}

    public short getLoginType() {
        return m_loginType;
    }
}
