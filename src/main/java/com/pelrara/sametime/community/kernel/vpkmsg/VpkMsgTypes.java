package com.pelrara.sametime.community.kernel.vpkmsg;

/**
 * List of constants representing different Sametime message types.
 * @deprecated API will change in the future releases
 * @eshare.external
 */
public class VpkMsgTypes {

	/**
	 * The mask used to determine if the Sametime message is an acknowledgement. A Sametime
	 * message sent from the Sametime server is a reply to some previous request sent by the
	 * Sametime client.
	 */
	public final static short ST_ACK_MASK = (short)0x8000;

	/**
	 * Message sent from the Sametime client to the Sametime server after establishing 
	 * initial TCP/IP connection.
	 */
	public final static short ST_HANDSHAKE = 0;

	/**
	 * Message sent from the Sametime server as a reply to the 
	 * <code>VpkMsgTypes.ST_HANDSHAKE</code>.
	 */
	public final static short ST_HANDSHAKE_ACK = (short)(VpkMsgTypes.ST_ACK_MASK | VpkMsgTypes.ST_HANDSHAKE);
	
	/**
	 * Message sent from the Sametime client to the Sametime server in order to 
	 * log in to the community.
	 */
	public final static short ST_LOGIN = 1;

	/**
	 * Message sent from the Sametime server as a reply to the <code>VpkMsgTypes.ST_LOGIN</code>
	 * request.
	 */
	public final static short ST_LOGIN_ACK = (short)(VpkMsgTypes.ST_ACK_MASK | VpkMsgTypes.ST_LOGIN);

	/**
	 * <p>Message sent from the Sametime client to the Sametime server in for the purpose of 
	 * creating a channel in order to talk to a specific service. After logging into the 
	 * Sametime server, the client must first get an SND0 and SND1 channel in order to 
	 * be able to send messages to the Sametime server.</p>
	 */
	public final static short ST_CREATE_CHANNEL = 2;

	/**
	 * <p>Message sent from the Sametime client to the Sametime server in order to 
	 * destroy a channel.</p>
	 */
	public final static short ST_DESTROY_CHANNEL = 3;

	/**
	 * <p>Message sent from the Sametime client to the Sametime server in order to 
	 * send data to a service on the specific channel.
	 */
	public final static short ST_SEND_CHANNEL = 4;

	/**
	 * <p>This message is used by the Sametime services in order to support blocking of messages
	 * exchanged by Sametime clients by the Sametime server. For example, Sametime client A wants
	 * to send a message to Sametime client B. Client A sends a message to the Passive Message
	 * service and the Collaboration service. Passive Message service will forward the message
	 * to B but Collaboration service will tell the Sametime server to block the message from
	 * A because B is not accepting messages only from buddies.</p>
	 */
	public final static short ST_MULTI_SEND_ON_CHANNELS = 5;

	/**
	 * Message sent from the Sametime server to the Sametime client for the purpose of creating
	 * a channel with a specific service.
	 */		
	public final static short ST_ACCEPT_CHANNEL = 6;

	/**
	 * Message sent from the Sametime client to the Sametime server in order to send a 
	 * message to another Sametime client whose public Sametime user ID is specified in the 
	 * message. This message will be blocked by the Sametime server if the destination user
	 * ID is not listed in Sametime client's on-line buddy list (if one prevents messages only
	 * from on-line buddies) or in the privaci list of the user ID who sends the message.
	 */
	public final static short ST_SEND_TO = 7;
	
	/**
	 * An informative message sent from the Sametime server to the sender of a message in 
	 * the case the message was denied by the Sametime server.
	 */
	public final static short ST_SEND_TO_DENIED = 8;
	
	/**
	 * Message sent from the Sametime client to the Sametime server in order to set/change 
	 * client's status. For example, On The Phone, Out to lunch, etc.
	 */
	public final static short ST_SET_STATUS = 9;
	
	/**
	 * Message sent from the Sametime client to the Sametime server in order to set/change 
	 * client's privacy mode. For example, be visible to everyone, to on-line buddies only,
	 * etc.
	 */
	public final static short ST_SET_PRIVACY_MODE = 10;
	
	/**
	 * Message sent from the Sametime client to the Sametime server in order to set/change 
	 * client's privacy list. A privacy list contains one or more users who should / should 
	 * not be allowed to send messages to a given user.
	 * 
	 * @see STPrivacyList
	 */
	public final static short ST_SET_PRIVACY_LIST = 11;
	
	/**
	 * An informative message sent from the Sametime server to the sender of a message in 
	 * the case the message was denied by the Sametime server.
	 */
	public final static short ST_SET_PRIVACY_DENIED = 12;
	
	/**
	 * Message sent from the Sametime client to the Sametime server querying whether the
	 * service this message is sent to is up and running. If the service is not running the
	 * Sametime server might start it. If the service is up/running the Sametime server
	 * replies with the <code>ST_SERVICE_UP</code> message.
	 */
	public final static short ST_SENSE_SERVICE = 17;
	
	/**
	 * Message sent from the Sametime server to the Sametime client informing the client
	 * that a specific service is up and running.
	 */
	public final static short ST_SERVICE_UP = 18;
	
	/**
	 * Message sent from the Sametime server to the Sametime client informing the client
	 * that a specific service is down.
	 */
	public final static short ST_SERVICE_DOWN = 19;
	
	/**
	 * A message sent from the Sametime client to the Sametime server in order to supply
	 * user credentials used for logging into the community.
	 */
	public final static short ST_LOGIN_CONTINUE = 22;
	
	/**
	 * Message sent from the Sametime server to the Sametime client indicating that the
	 * authentication passed.
	 */
	public final static short ST_AUTH_PASSED = 24;

	/**
	 * Message sent from the Sametime server to the Sametime client. This message usually
	 * contains an informative message from the Sametime server that the client should show
	 * to the end user.
	 */
	public final static short ST_ADMIN_MSG = 25;

	/**
	 * Message sent from the Sametime client to the Sametime server in the case the
	 * client needs to find all Sametime communities that have been created on the
	 * Sametime server. A Sametime server can host multiple Sametime communities. Each
	 * Sametime community can have a different community policy.
	 */
	public final static short ST_QUERY_COMMUNITIES = 26;

	/**
	 * Message sent from the Sametime client to the Sametime server in order to set/change 
	 * the name of the end user client represents.
	 */	
	public final static short ST_SET_USER_NAME = 30;
	
	/**
	 * Informative message sent from the Sametime server to the Sametime client indicating
	 * that the <code>ST_SET_USER_NAME</code> message was denied by the Sametime server.
	 */
	public final static short ST_SET_USER_NAME_DENIED = 31;

	/**
	 * Message sent from the Sametime client to the Sametime server in order to send a message
	 * to one or more end user clients. The target client users are server and a received	
	 * on the client side as specified in the destination list. For example, a client can sent
	 * a message to the specific Sametime users or to a Sametime group of users. The sendTo
	 * message will be denied if a target client user is not on the source user buddy list (if
	 * source wants to block messages only from on-line buddies) or if the source user is not on
	 * the target user buddy list (if the target user wants to block messages only from on-line
	 * buddies).
	 * 
	 * @see STObjectId
	 */
	public final static short ST_MULTICAST = 34; 
	
	/**
	 * Array position of the first message type.
	 */
	public final static short ST_FIRST_MSG_TYPE = VpkMsgTypes.ST_HANDSHAKE;

	/**
	 * Array position of the last message type.
	 */
	public final static short ST_LAST_MSG_TYPE = VpkMsgTypes.ST_MULTICAST;

	// Internal message options. Do not modify
	static final short ST_MSG_OPTION_NONE = 0x0000;
	static final short ST_MSG_OPTION_ATTRIBUTES = 0x0001;
	static final short ST_MSG_OPTION_ENCRYPTED = 0x4000;
}
