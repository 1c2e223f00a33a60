/*
 * Sends group-content requests to the server over a channel and turns the replies into results for
 * the LookupImpl listener. A channel is created once the community service reports a login.
 * Requests made while the channel is closed wait in m_pendingRequests and trigger a single open;
 * channelOpened then sends them all. Sent requests stay in m_unansweredRequests until a reply
 * arrives, and m_unansweredRequestsCount closes the channel when it reaches zero. A close or a
 * failed open fails every waiting request with reason 0.
 */
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.ComponentListener;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class GroupGetterImpl implements ChannelListener, LoginListener, ComponentListener {

	/**
	 * The community service may not be loaded yet; in that case this object waits as a component
	 * listener, and componentLoaded registers it for logins later.
	 */
	public GroupGetterImpl(STSession session, LookupImpl listener) {
		m_channelOpenRequested = false;
		m_pendingRequests = new Hashtable();
		m_unansweredRequests = new Hashtable();
		m_unansweredRequestsCount = 0;
		m_stSession = session;
		m_channelService = (ChannelService) session
				.getCompApi("com.pelrara.sametime.community.STBase");
		Debug.stAssert(m_channelService != null);
		m_comm = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
		if (m_comm != null)
			m_comm.addLoginListener(this);
		else
			m_stSession.addComponentListener(this);
		m_listener = listener;
	}

	public void getGroupContent(Integer requestId, STGroup group) {
		// Counted here rather than when sent, so queued requests also keep the channel open until
		// their replies arrive.
		m_unansweredRequestsCount++;
		if (m_channel.isOpen())
			requestGroupContent(requestId, group);
		else {
			m_pendingRequests.put(requestId, group);
			// The flag stops several queued requests from opening the channel more than once;
			// channelOpened and channelOpenFailed reset it.
			if (!m_channelOpenRequested) {
				m_channelOpenRequested = true;
				m_channel.open();
			}
		}
	}

	public void loggedIn(LoginEvent event) {
		createChannel();
	}

	public void loggedOut(LoginEvent event) {
		if (m_channel != null)
			m_channel.removeChannelListener(this);
	}

	protected void requestGroupContent(Integer requestId, STGroup group) {
		m_unansweredRequests.put(requestId, group);
		try {
			NdrOutputStream stream = new NdrOutputStream();
			STId id = group.getId();
			String name = group.getName();
			// Request layout: int request id, UTF group id, UTF group name, sent as message type
			// 4.
			stream.writeInt(requestId.intValue());
			stream.writeUTF(id.getId());
			stream.writeUTF(name);
			m_channel.sendMsg((short) 4, stream.toByteArray(),
					false);
		} catch (IOException e) {
			Debug.stAssert(false);
		}
	}

	public void channelOpened(ChannelEvent event) {
		Debug.stAssert(event.getChannel() == m_channel);
		m_channelOpenRequested = false;
		// The for's update step runs after the body has read the next key, so each pending request
		// is sent once. The table is cleared after the enumeration, not during it.
		Enumeration enumeration = m_pendingRequests.keys();
		Integer requestId;
		for (; enumeration.hasMoreElements(); requestGroupContent(requestId,
				(STGroup) m_pendingRequests.get(requestId)))
			requestId = (Integer) enumeration.nextElement();

		m_pendingRequests.clear();
	}

	public void channelClosed(ChannelEvent event) {
		Debug.stAssert(event.getChannel() == m_channel);
		// Pending requests never reached the server, and unanswered ones will now get no reply, so
		// both sets are failed with reason 0 and the counter restarts at zero.
		Enumeration enumeration = m_pendingRequests.keys();
		Integer requestId;
		for (; enumeration.hasMoreElements(); m_listener.groupContentFailed(
				requestId, 0)) {
			requestId = (Integer) enumeration.nextElement();
		}

		m_pendingRequests.clear();
		enumeration = m_unansweredRequests.keys();
		for (; enumeration.hasMoreElements(); m_listener.groupContentFailed(
				requestId, 0)) {
			requestId = (Integer) enumeration.nextElement();
		}

		m_unansweredRequests.clear();
		m_unansweredRequestsCount = 0;
	}

	public void channelOpenFailed(ChannelEvent event) {
		m_channelOpenRequested = false;
		channelClosed(event);
	}

	public void channelMsgReceived(ChannelEvent event) {
		Debug.stAssert(event.getChannel() == m_channel);
		// Each parsed id is paired with the community name of the channel's remote end.
		String communityName = m_channel.getRemoteInfo().getCommunityName();
		if (event.getMessageType() != GET_CONTENT_MSG_TYPE)
			return;
		// Every reply of this type lowers the count, even a failed or malformed one. For example,
		// with two requests sent, the second reply closes the channel.
		if (--m_unansweredRequestsCount == 0)
			m_channel.close(0, null);
		Integer requestId = null;
		int reason = 0;
		try {
			DataInputStream stream = new NdrInputStream(event
					.getData());
			// Reply layout: int request id, int reason, then on success a UTF group name, an int
			// entry count and the entries.
			requestId = new Integer(stream.readInt());
			reason = stream.readInt();
			// A failed reason ends the request here: it is dropped from the unanswered table and
			// reported with the server's reason.
			if (STError.VpkFailed(reason)) {
				m_unansweredRequests.remove(requestId);
				if (m_listener != null)
					m_listener.groupContentFailed(requestId, reason);
				return;
			}
			// group name, not used
			stream.readUTF();
			int count = stream.readInt();
			// every entry takes at least one byte of the remaining message
			if (count < 0 || count > stream.available())
				throw new IOException("Invalid group content count: " + count);
			STObject content[] = new STObject[count];
			for (int index = 0; index < count; index++) {
				// Each entry is a short type, a UTF id and a UTF name. Type 0 is a user followed
				// by two unused strings; any other type is a group followed by its description.
				short entryType = stream.readShort();
				STId id = new STId(stream.readUTF(), communityName);
				String name = stream.readUTF();
				if (entryType == 0) {
					content[index] = new STUser(id, name, "");
					// two more user fields, not used
					stream.readUTF();
					stream.readUTF();
				} else {
					String desc = stream.readUTF();
					content[index] = new STGroup(id, name, desc);
				}
			}

			if (m_listener != null) {
				STGroup group = (STGroup) m_unansweredRequests
						.remove(requestId);
				m_listener.gotGroupContent(requestId, group, content);
			}
		} catch (IOException e) {
			Debug.println(e.toString());
			// A parse failure after the request id has been read reports the reason read so far;
			// the reason stays 0 if it was never read.
			if (m_listener != null && requestId != null)
				m_listener.groupContentFailed(requestId, reason);
		}
	}

	public void componentLoaded(STCompApi api) {
		// Acts only until the community service appears; this object then stops listening for
		// components.
		if (m_comm == null && (api instanceof CommunityService)) {
			m_comm = (CommunityService) api;
			m_comm.addLoginListener(this);
			m_stSession.removeComponentListener(this);
		}
	}

	private void createChannel() {
		// The version holds the major number in its high 16 bits and the minor in its low 16. For
		// example, major 30 with minor 24 keeps directory browsing. Minor 25, or any major above
		// 30, switches to the group-content service with protocol type 0.
		int serverVersion = m_comm.getLogin().getServerVersion();
		short major = (short) (serverVersion >> 16);
		int serviceType = SvcTypes.ST_SVC_TYPE_DIRECTORY;
		int protocolType = SvcTypes.ST_PROT_TYPE_DIRECTORY_BROWSE;
		int protocolVersion = SvcTypes.ST_PROT_VERSION_BROWSING;
		// servers from version 30.25 on use a different service
		if (major > 30)
			serviceType = SvcTypes.ST_SVC_TYPE_GROUP_CONTENT;
		else if (major == 30) {
			short minor = (short) (serverVersion & 0xffff);
			if (minor >= 25)
				serviceType = SvcTypes.ST_SVC_TYPE_GROUP_CONTENT;
		}
		if (serviceType == SvcTypes.ST_SVC_TYPE_GROUP_CONTENT) {
			protocolType = 0;
			protocolVersion = SvcTypes.ST_PROT_VERSION_GROUP_CONTENT;
		}
		m_channel = m_channelService.createChannel(serviceType, protocolType, protocolVersion, EncLevel.ENC_LEVEL_NONE,
				null, null);
		m_channel.addChannelListener(this);
	}

	private static final short GET_CONTENT_MSG_TYPE = 4;
	private static final short DIR_RESPONSE_ENTRY_TYPE_USER = 0;
	private static final short DIR_RESPONSE_ENTRY_TYPE_GROUP = 1;
	private CommunityService m_comm;
	private Channel m_channel;
	private ChannelService m_channelService;
	private STSession m_stSession;
	private boolean m_channelOpenRequested;
	private Hashtable m_pendingRequests;
	private Hashtable m_unansweredRequests;
	private int m_unansweredRequestsCount;
    
    private LookupImpl m_listener;
}
