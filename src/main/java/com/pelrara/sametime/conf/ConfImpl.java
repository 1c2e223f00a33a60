/*
 * Implements the conference component over channels: each conference is one channel of the
 * conference service type, kept in a two-way table from conference id to channel. Requests arrive
 * as ConfEvents in processConfEvent or as direct calls, and become NDR-encoded channel messages.
 * Incoming channels become INVITED_TO_CONFERENCE events, and incoming messages are decoded by type
 * into events such as USER_ENTERED and TEXT_RECEIVED. ConfsTable maps each participant's short key
 * to a login id, per conference. A service-unavailable channel reason starts sensing the service,
 * so SERVICE_AVAILABLE can follow.
 */
package com.pelrara.sametime.conf;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.ServiceEvent;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.DualKeyTable;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;

public class ConfImpl extends STCompImpl implements 
	com.pelrara.sametime.community.ChannelListener, com.pelrara.sametime.community.ChannelServiceListener, 
	com.pelrara.sametime.community.LoginListener, com.pelrara.sametime.community.ServiceListener
{
	/**
	 * Message types on a conference channel; CHAT_INVITE is only sent, and channelMsgReceived has
	 * no case for it.
	 */
	private static final short CHAT_SNAPSHOT = 0;
	private static final short CHAT_INVITE = 1;
	private static final short CHAT_ENTER = 2;
	private static final short CHAT_LEAVE = 3;
	private static final short CHAT_SAY = 4;
	private static final short CHAT_INTRUDE = 5;
	private static final short CHAT_WHISPER = 6;
	/**
	 * Whisper code for a declined invitation; other whisper codes are ignored.
	 */
	private static final int WHISPER_INVITE_DECLINED = 0;
	private static final int CHAT_JOIN_OPT_NEW = 1;
	/**
	 * Invite option flag. It is sent when auto is set, and on receipt it makes this client send
	 * CHAT_ENTER without waiting for joinToConference.
	 */
	private static final int CHAT_INVITE_OPT_AUTO = 1;
	private static final int CHAT_OPT_NONE = 0;
	/**
	 * First int of a CHAT_SAY payload, telling text apart from data.
	 */
	private static final int CONF_VPO_TEXT = 1;
	private static final int CONF_VPO_DATA = 2;
	/**
	 * Maps conference id to Channel and back. An entry lives from createConference or
	 * channelReceived until destroy, decline, close, open failure, logout or stop.
	 */
	private DualKeyTable m_channels;
	private ConfsTable m_confsTable;
	/**
	 * Both services are taken from the same STBase component. Either may be null at construction
	 * and is then set by componentLoaded.
	 */
	private ChannelService m_channelService;
	private CommunityService m_commService;

	/**
	 * The auto flag makes the invitee's channelReceived send CHAT_ENTER at once.
	 */
	public void autoInviteToConference(java.lang.Integer confId, STId userId, 
			java.lang.String userName, STLoginId loginId, java.lang.String invitation)
	{
		inviteConfCommon(confId, userId, loginId, userName, invitation, true);
	}

	/**
	 * Detaches from both services and from every channel, closes the channels still open with
	 * reason 0, and then empties the table.
	 */
	public void stop()
	{
		Debug.println(this + ": Stop Called.");
		m_commService.removeServiceListener(this);
		m_commService.removeLoginListener(this);
		m_channelService.removeChannelServiceListener(this);
		// Walks the ids and looks each channel up; the table is cleared only after the loop.
		for(Enumeration confIds = m_channels.keys(); confIds.hasMoreElements();)
		{
			Channel channel = (Channel)m_channels.getValue((java.lang.Integer)confIds.nextElement());
			channel.removeChannelListener(this);
			if(channel.isOpen())
				channel.close(0, null);
		}

		m_channels.clear();
	}

	public void sendText(java.lang.Integer confId, boolean encrypted, java.lang.String text)
	{
		// Text goes out only on an open channel of a known conference; otherwise the call asserts
		// and sends nothing.
		Channel channel = (Channel)m_channels.getValue(confId);
		if(channel == null || !channel.isOpen())
		{
			Debug.stAssert(false);
			return;
		}
		NdrOutputStream out = new NdrOutputStream();
		try
		{
			// Payload is the CONF_VPO_TEXT marker and then the UTF text. On receipt,
			// handleSayMessage reads a short key and skips four bytes before this marker.
			out.writeInt(CONF_VPO_TEXT);
			out.writeUTF(text);
		}
		catch(IOException ex)
		{
			Debug.println("CONF: Failed to send text");
			ex.printStackTrace();
			return;
		}
		channel.sendMsg(CHAT_SAY, out.toByteArray(), encrypted);
	}

	private void inviteConfCommon(java.lang.Integer confId, STId userId, STLoginId loginId, 
			java.lang.String userName, java.lang.String invitation, boolean auto)
	{
		Channel channel = (Channel)m_channels.getValue(confId);
		Debug.stAssert(channel != null && channel.isOpen());
		// A missing login id becomes an empty one, so writeUTF below always gets a string.
		if(loginId == null)
			loginId = new STLoginId("", "");
		// Inviting the logged-in user is ignored without sending anything.
		STId meUserId = m_commService.getLogin().getMyUserInstance().getId();
		if(userId.equals(meUserId))
			return;
		NdrOutputStream out = new NdrOutputStream();
		try
		{
			// Invite layout is user id, login id, community name, option flags, invitation text
			// and user name; the message is always sent unencrypted.
			out.writeUTF(userId.getId());
			out.writeUTF(loginId.getId());
			out.writeUTF(userId.getCommunityName());
			out.writeInt(auto ? CHAT_INVITE_OPT_AUTO : CHAT_OPT_NONE);
			out.writeUTF(invitation);
			out.writeUTF(userName);
		}
		catch(IOException ex)
		{
			Debug.println("CONF: Failed to create invite message");
			ex.printStackTrace();
			return;
		}
		channel.sendMsg(CHAT_INVITE, out.toByteArray(), false);
	}

	public void inviteToConference(java.lang.Integer confId, STId userId, 
			java.lang.String userName, STLoginId loginId, java.lang.String invitation)
	{
		inviteConfCommon(confId, userId, loginId, userName, invitation, false);
	}

	private void handleSnapshotMessage(NdrInputStream in, Channel channel)
			throws IOException
	{
		// A snapshot holds conference info, a short that is read and ignored, and then a count of
		// user records, each a short key followed by a user instance.
		java.lang.Integer confId = (java.lang.Integer)m_channels.getKey(channel);
		com.pelrara.sametime.core.constants.EncLevel encLevel = channel.getEncLevel();
		ConfInfo confInfo = ConfInfo.readConfInfo(in);
		in.readShort();
		int numUsers = in.readInt();
		// Each record takes at least its two-byte key, so a count above the remaining bytes cannot
		// be valid. For example, with 40 bytes left a count of 1000 throws before the array is
		// allocated.
		if(numUsers < 0 || numUsers > in.available())
			throw new IOException("Invalid number of users: " + numUsers);
		STUserInstance userInfoArray[] = new STUserInstance[numUsers];
		for(int i = 0; i < numUsers; i++)
		{
			short userType = in.readShort();
			userInfoArray[i] = new STUserInstance(in);
			STLoginId loginId = userInfoArray[i].getLoginId();
			// Stores each participant's login id under its key, so later leave and say messages,
			// which carry only the key, can name the user.
			m_confsTable.put(confId, userType, loginId);
		}

		sendEvent(new ConfEvent(this, ConfEvent.CONFERENCE_CREATED, confId, confInfo, encLevel, userInfoArray));
	}

	public void loggedOut(LoginEvent e)
	{
		// On logout all conference channels are forgotten without being closed and without events.
		m_channels.clear();
	}

	public ConfImpl(STSession stSession)
	throws DuplicateObjectException
	{
		super("com.pelrara.sametime.conf.ConfComp", stSession);
		m_channels = new DualKeyTable();
		m_confsTable = new ConfsTable();
		// The same STBase API is cast to both ChannelService and CommunityService; a null result
		// leaves wiring to componentLoaded.
		m_channelService = (ChannelService)stSession
		.getCompApi("com.pelrara.sametime.community.STBase");
		if(m_channelService != null)
			m_channelService.addChannelServiceListener(this);
		m_commService = (CommunityService)stSession.getCompApi("com.pelrara.sametime.community.STBase");
		if(m_commService != null)
		{
			m_commService.addServiceListener(this);
			m_commService.addLoginListener(this);
		}
	}

	public void loggedIn(LoginEvent le)
	{
	}

	public void destroyConference(java.lang.Integer confId)
	{
		// The entry is removed before closing, so the conference id no longer maps to this channel
		// when channelClosed runs.
		Channel channel = (Channel)m_channels.removeKey(confId);
		if(channel != null && channel.isOpen())
		{
			channel.close(0, null);
			return;
		} else
		{
			Debug.stAssert(false);
			return;
		}
	}

	private void handleEnterMessage(NdrInputStream in, java.lang.Integer confId)
			throws IOException
	{
		// The short key identifies this participant within the conference for later leave and say
		// messages.
		short userType = in.readShort();
		STUserInstance userInfo = new STUserInstance(in);
		STLoginId loginId = userInfo.getLoginId();
		m_confsTable.put(confId, userType, loginId);
		sendEvent(new ConfEvent(this, ConfEvent.USER_ENTERED, confId, userInfo));
	}

	private void handleLeaveMessage(NdrInputStream in, java.lang.Integer confId)
			throws IOException
	{
		short userType = in.readShort();
		// Leave messages carry only the key; the stored login id is removed and reported.
		STLoginId loginId = m_confsTable.remove(confId, userType);
		sendEvent(new ConfEvent(this, ConfEvent.USER_LEFT, confId, loginId));
	}

	private void handleSayMessage(NdrInputStream in, java.lang.Integer confId, boolean encrypted)
			throws IOException
	{
		short userType = in.readShort();
		// The sender is resolved from the key stored at snapshot or enter time.
		STLoginId loginId = m_confsTable.get(confId, userType);
		// Four bytes between the key and the payload marker are skipped unread.
		in.skip(4);
		int type = in.readInt();
		ConfEvent confEvent = null;
		switch(type)
		{
		case CONF_VPO_TEXT:
			String text = in.readUTF();
			confEvent = new ConfEvent(this, ConfEvent.TEXT_RECEIVED, confId, encrypted, loginId, text);
			break;

		case CONF_VPO_DATA:
			int dataType = in.readInt();
			int dataSubType = in.readInt();
			int length = in.readInt();
			// The length is bounded by the bytes left, so a corrupt length cannot size a huge
			// array; for example, 5000 with 100 bytes left throws.
			if(length < 0 || length > in.available())
				throw new IOException("Invalid data length: " + length);
			byte data[] = new byte[length];
			int bytesRead = in.read(data);
			// When the read returns -1 for end of stream, the event carries null data.
			if(bytesRead == -1)
				data = null;
			confEvent = new ConfEvent(this, ConfEvent.DATA_RECEIVED, confId, encrypted, loginId, dataType, dataSubType, data);
			break;
		}
		sendEvent(confEvent);
	}

	private void requestServiceUpNotification()
	{
		// Asks to be told when the conference service comes up; serviceAvailable then sends
		// SERVICE_AVAILABLE.
		m_commService.senseService(SvcTypes.ST_SVC_TYPE_CONF);
	}

	public void sendData(java.lang.Integer confId, boolean encrypted, 
			int dataType, int dataSubType, byte data[])
	{
		Channel channel = (Channel)m_channels.getValue(confId);
		if(channel == null || !channel.isOpen())
		{
			Debug.stAssert(false);
			return;
		}
		NdrOutputStream out = new NdrOutputStream();
		try
		{
			// Layout is the CONF_VPO_DATA marker, type, subtype, byte length and the bytes,
			// matching what handleSayMessage reads after its key and skipped bytes.
			out.writeInt(CONF_VPO_DATA);
			out.writeInt(dataType);
			out.writeInt(dataSubType);
			// Null data is encoded as length 0 with no following bytes.
			if(data != null)
			{
				out.writeInt(data.length);
				out.write(data);
			} else
			{
				out.writeInt(0);
			}
		}
		catch(IOException ex)
		{
			Debug.println("CONF: Failed to send text");
			ex.printStackTrace();
			return;
		}
		channel.sendMsg(CHAT_SAY, out.toByteArray(), encrypted);
	}

	private void handleWhisperMessage(NdrInputStream in, java.lang.Integer confId)
			throws IOException
	{
		// Only the declined-invitation code is handled; other whisper messages are dropped after
		// their code is read.
		int code = in.readInt();
		if(code != WHISPER_INVITE_DECLINED)
			return;
		in.skip(4);
		// The user record is the user who declined, followed by that user's int reason.
		STUserInstance userInfo = new STUserInstance(in);
		int reason = in.readInt();
		sendEvent(new ConfEvent(this, ConfEvent.INVITATION_DECLINED, confId, userInfo, reason));
	}

	public void channelOpened(ChannelEvent channelevent)
	{
	}

	public void channelClosed(ChannelEvent channelevent)
	{
		Channel channel = channelevent.getChannel();
		int reasonCode = channelevent.getReason();
		// confId is null when the channel was already taken out of the table, as destroyConference
		// and declineInvitation do. Only a still-registered conference produces
		// CONFERENCE_DESTROYED.
		java.lang.Integer confId = (java.lang.Integer)m_channels.removeValue(channel);
		if(confId != null)
			sendEvent(new ConfEvent(this, ConfEvent.CONFERENCE_DESTROYED, confId, reasonCode));
		// A service-unavailable reason also sends SERVICE_UNAVAILABLE and starts sensing the
		// service, whether or not a conference id was found.
		if(reasonCode == STError.ST_SERVICE_NONAVAIL)
		{
			sendEvent(new ConfEvent(this, ConfEvent.SERVICE_UNAVAILABLE));
			requestServiceUpNotification();
		}
	}

	public void start()
	{
		Debug.println(this + ": Start Called.");
	}

	// Server version 30.23 is treated as the old server without encryption support.
	private boolean isServerOld()
	{
		int version = m_commService.getLogin().getServerVersion();
		// The high 16 bits are compared as the major number and the low 16 bits as the minor. For
		// example, 0x001E0017 gives 30 and 23 and counts as old.
		if((short)(version >> 16) == 0x1e && (short)(version & 0xffff) == 23)
			return true;
		else
			return false;
	}

	public void joinToConference(java.lang.Integer confId)
	{
		Channel channel = (Channel)m_channels.getValue(confId);
		// Besides the assert, the CHAT_ENTER message is sent only when the channel is open; it has
		// no payload and is unencrypted.
		Debug.stAssert(channel != null && channel.isOpen());
		if(channel != null && channel.isOpen())
			channel.sendMsg(CHAT_ENTER, null, false);
	}

	public void declineInvitation(java.lang.Integer confId, int reason)
	{
		// The entry is removed before the close, and the caller's reason becomes the close reason
		// seen by the inviter.
		Channel channel = (Channel)m_channels.removeKey(confId);
		if(channel == null || !channel.isOpen())
		{
			Debug.stAssert(false);
			return;
		} else
		{
			channel.close(reason, null);
			return;
		}
	}

	public void processSTEvent(STEvent event)
	{
		// Only ConfEvents are handled here; any other event goes to STCompImpl.
		if(event instanceof ConfEvent)
			processConfEvent((ConfEvent)event);
		else
			super.processSTEvent(event);
	}

	public void channelOpenFailed(ChannelEvent channelevent)
	{
		Channel channel = channelevent.getChannel();
		int reasonCode = channelevent.getReason();
		// A channel that failed to open maps to CONFERENCE_DENIED, for example after
		// createConference.
		java.lang.Integer confId = (java.lang.Integer)m_channels.removeValue(channel);
		if(confId != null)
			sendEvent(new ConfEvent(this, ConfEvent.CONFERENCE_DENIED, confId, reasonCode));
		if(reasonCode == STError.ST_SERVICE_NONAVAIL)
		{
			sendEvent(new ConfEvent(this, ConfEvent.SERVICE_UNAVAILABLE));
			requestServiceUpNotification();
		}
	}

	public void channelMsgReceived(ChannelEvent channelevent)
	{
		Channel channel = channelevent.getChannel();
		NdrInputStream in = new NdrInputStream(channelevent.getData());
		// Looked up once for every handler except the snapshot one, which finds the id from the
		// channel itself; types with no case here are ignored.
		java.lang.Integer confId = (java.lang.Integer)m_channels.getKey(channel);
		try
		{
			switch(channelevent.getMessageType())
			{
			case CHAT_SNAPSHOT:
				handleSnapshotMessage(in, channel);
				break;

			case CHAT_ENTER:
				handleEnterMessage(in, confId);
				break;

			case CHAT_LEAVE:
				handleLeaveMessage(in, confId);
				break;

			case CHAT_SAY:
				handleSayMessage(in, confId, channelevent.isEncrypted());
				break;

			case CHAT_INTRUDE:
				short intrudeCode = in.readShort();
				sendEvent(new ConfEvent(this, ConfEvent.CONFERENCE_INTRUDED, confId, intrudeCode));
				break;

			case CHAT_WHISPER:
				handleWhisperMessage(in, confId);
				break;
			}
		}
		catch(IOException ex)
		{
			// A malformed message is logged and dropped; each handler sends its event only after
			// all its reads, so a failed message produces no event.
			Debug.println("CONF: Failed to unpack the sent message");
			ex.printStackTrace();
			return;
		}
	}

	public void channelReceived(ChannelEvent channelevent)
	{
		Channel channel = channelevent.getChannel();
		int serviceType = channel.getServiceType();
		int protocolType = channel.getProtocolType();
		// This protocol type matches the one createConference uses.
		if(serviceType == SvcTypes.ST_SVC_TYPE_CONF && protocolType == SvcTypes.ST_PROT_TYPE_CONF)
		{
			// While the user's status is Do Not Disturb, incoming conferences are refused with
			// ST_USER_DO_NOT_DISTURB before any table entry is made.
			if(m_commService.getLogin().getMyStatus().isStatus(STUserStatus.ST_USER_STATUS_DND))
			{
				channel.close(STError.ST_USER_DO_NOT_DISTURB, null);
				return;
			}
			// Channels at protocol version 3 are refused with ST_ENCRYPTION_FAILED when the login
			// is to the old server.
			if(isServerOld() && channel.getProtocolVersion() == 3)
			{
				Debug.println("CONF: Got an encrypted invitation while working with 1.0 server. DECLINING");
				channel.close(STError.ST_ENCRYPTION_FAILED, null);
				return;
			}
			// A fresh unique id names the incoming conference, and the channel is registered and
			// listened to before it is accepted, so its messages can find the id.
			java.lang.Integer confId = STCompPart.getUniqueId();
			m_channels.put(confId, channel);
			channel.addChannelListener(this);
			byte data[] = channel.getCreateData();
			EncLevel encLevel = channel.getEncLevel();
			// Accepts at the channel's own encryption level, handing back the create data it
			// arrived with.
			channel.accept(encLevel, data);
			NdrInputStream in = new NdrInputStream(data);
			try
			{
				// Create data holds four skipped bytes, then the conference info, the inviter's
				// user record, the option flags and the invitation text.
				in.skip(4);
				ConfInfo confInfo = ConfInfo.readConfInfo(in);
				STUserInstance userInfo = new STUserInstance(in);
				int flags = in.readInt();
				String invitation = in.readUTF();
				sendEvent(new ConfEvent(this, ConfEvent.INVITED_TO_CONFERENCE, confId, confInfo, userInfo, encLevel, flags == CHAT_INVITE_OPT_AUTO, invitation));
				// With the auto flag, the client enters right after reporting the invitation,
				// without a joinToConference call.
				if(flags == CHAT_INVITE_OPT_AUTO)
					channel.sendMsg(CHAT_ENTER, null, false);
			}
			catch(IOException e)
			{
				Debug.println("CONF: Failed to create accept message");
				e.printStackTrace();
				return;
			}
		}
	}

	public void componentLoaded(STCompApi stcompapi)
	{
		// Handles the base component loading after this one. Each service is set and listened to
		// only while it is still null, so listeners are never added twice.
		if(m_channelService == null && (stcompapi instanceof ChannelService))
		{
			m_channelService = (ChannelService)stcompapi;
			m_channelService.addChannelServiceListener(this);
		}
		if(m_commService == null && (stcompapi instanceof CommunityService))
		{
			m_commService = (CommunityService)stcompapi;
			m_commService.addLoginListener(this);
			m_commService.addServiceListener(this);
		}
	}

	protected void processConfEvent(ConfEvent evt)
	{
		// Only request ids 1 to 7 are handled and marked consumed; notification ids fall through
		// unconsumed.
		switch(evt.getId())
		{
		case ConfEvent.INVITE_TO_CONFERENCE:
			if(evt.getAuto())
				autoInviteToConference(evt.getConfId(), evt.getUserId(), evt.getUserName(), evt.getLoginId(), evt.getInvitation());
			else
				inviteToConference(evt.getConfId(), evt.getUserId(), evt.getUserName(), evt.getLoginId(), evt.getInvitation());
			evt.setConsumed(true);
			break;

		case ConfEvent.SEND_TEXT:
			sendText(evt.getConfId(), evt.getEncrypted(), evt.getText());
			evt.setConsumed(true);
			break;

		case ConfEvent.DESTROY_CONFERENCE:
			destroyConference(evt.getConfId());
			evt.setConsumed(true);
			break;

		case ConfEvent.JOIN_TO_CONFERENCE:
			joinToConference(evt.getConfId());
			evt.setConsumed(true);
			break;

		case ConfEvent.CREATE_CONFERENCE:
			createConference(evt.getConfId(), evt.getConfInfo(), evt.getEncLevel());
			evt.setConsumed(true);
			break;

		case ConfEvent.DECLINE_INVITATION:
			declineInvitation(evt.getConfId(), evt.getReason());
			evt.setConsumed(true);
			break;

		case ConfEvent.SEND_DATA:
			sendData(evt.getConfId(), evt.getEncrypted(), evt.getDataType(), evt.getDataSubType(), evt.getData());
			evt.setConsumed(true);
			break;
		}
	}

	public void serviceAvailable(ServiceEvent se)
	{
		// Availability of other service types is ignored.
		if(se.getServiceType() != SvcTypes.ST_SVC_TYPE_CONF)
		{
			return;
		} else
		{
			sendEvent(new ConfEvent(this, ConfEvent.SERVICE_AVAILABLE));
			return;
		}
	}

	public void createConference(java.lang.Integer confId, ConfInfo confInfo, com.pelrara.sametime.core.constants.EncLevel encLevel)
	{
		// Create data is the conference info followed by an int 0. The channel uses the conference
		// service and protocol types that channelReceived checks on the receiving side.
		NdrOutputStream out = new NdrOutputStream();
		try
		{
			confInfo.writeConfInfo(out);
			out.writeInt(0);
			Channel channel = m_channelService.createChannel(SvcTypes.ST_SVC_TYPE_CONF, SvcTypes.ST_PROT_TYPE_CONF, SvcTypes.ST_PROT_VERSION_CONF, encLevel, out.toByteArray(), null);
			// The listener is attached before open so that open results and later messages reach
			// this component.
			channel.addChannelListener(this);
			channel.open();
			m_channels.put(confId, channel);
		}
		catch(IOException e)
		{
			Debug.println("CONF: Failed to create channel");
			e.printStackTrace();
			return;
		}
	}
}
