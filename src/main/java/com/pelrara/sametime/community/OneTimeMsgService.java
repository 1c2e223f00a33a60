package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STId;

/**
 * This class encapsulates one time message transfer services between entities
 */
public interface OneTimeMsgService extends STCompApi {

	/**
	 * The version of the OneTimeMsgService
	 */
	public static final String COMP_VERSION = "4.1.1";

	/**
	 * The name of the OneTimeMsgService
	 */
	public static final String COMP_NAME = "com.pelrara.sametime.community.STBase";

	/**
	 * Indicate your interest to receive OneTimeMsgService events
	 * 
	 * see OTMServiceListener
	 */
	public void addOTMServiceListener(OTMServiceListener l);


	/**
	 * Send one time message
     * 
	 * @param reqId A request identification of the message.
	 * @param target An entity to whom the message is to be sent.
	 * @param serviceType The type of a Sametime service to which the message
	 *        belongs to.
	 * @param protocolType The modules within the service which the message is
	 *        addressed to.
	 * @param version A protocol version of a module.
	 * @param msgType Message type. (Not used by an application)
	 * @param data A message body
	 */
	public void sendOTM(int reqId, STId target, int serviceType, int protocolType, int version, short msgType, byte[] data);


	/**
	 * Stop receiving OneTimeMsgService events
	 * 
	 * @param l A OTM listener to be removed
	 * @see OTMServiceListener
	 */
	public void removeOTMServiceListener(OTMServiceListener l);

    /**
     * Deny received One-time message
     * 
     * @param reqId is the received OTM request id.
     * @param partyId is the source party id
     * @param reason is the reason why the message was denied.
     */
	void denyOTM(int reqId, STId partyId, int reason);

}
