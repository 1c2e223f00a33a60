/*
 * Carries one conference request or notification between the conference component and its users,
 * told apart by the id passed to STEvent. Ids 1 to 7 are requests that ConfImpl.processConfEvent
 * turns into channel calls, and ids with the high bit set are notifications that ConfImpl sends
 * out. Each constructor fills only the fields its kind of event uses and asserts, through
 * Debug.stAssert, which ids it accepts. Fields a constructor does not set keep their Java defaults
 * of null, zero or false. Getters return the stored references, so the data and participant arrays
 * are the objects the creator passed in.
 */
package com.pelrara.sametime.conf;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;

public class ConfEvent extends STEvent
{
	/**
	 * Request ids, handled by ConfImpl.processConfEvent. Each is asserted by exactly one
	 * constructor, except DESTROY_CONFERENCE and DECLINE_INVITATION, which share the reason
	 * constructor.
	 */
	public static final int INVITE_TO_CONFERENCE = 1;
	public static final int SEND_TEXT = 2;
	public static final int DESTROY_CONFERENCE = 3;
	public static final int JOIN_TO_CONFERENCE = 4;
	public static final int CREATE_CONFERENCE = 5;
	public static final int DECLINE_INVITATION = 6;
	public static final int SEND_DATA = 7;

	/**
	 * Notification ids have the high bit set, so as ints they are negative.
	 */
	public static final int USER_ENTERED = 0x80000001;
	public static final int USER_LEFT = 0x80000002;
	public static final int TEXT_RECEIVED = 0x80000003;
	public static final int CONFERENCE_INTRUDED = 0x80000004;

	/**
	 * CONFERENCE_DENIED is 6 and INVITED_TO_CONFERENCE is 7 despite their order here; only the
	 * values matter to the constructors' asserts.
	 */
	public static final int CONFERENCE_DESTROYED = 0x80000005;
	public static final int INVITED_TO_CONFERENCE = 0x80000007;
	public static final int CONFERENCE_DENIED = 0x80000006;

	public static final int INVITATION_DECLINED = 0x80000008;
	public static final int CONFERENCE_CREATED = 0x80000009;
	public static final int DATA_RECEIVED = 0x8000000a;

	/**
	 * Service availability notifications carry no conference id and use the two-argument
	 * constructor.
	 */
	public static final int SERVICE_AVAILABLE = 0x8000000b;
	public static final int SERVICE_UNAVAILABLE = 0x8000000c;
	/**
	 * Conference id; ConfImpl uses it as the key for the conference's channel in its id-to-channel
	 * table.
	 */
	private java.lang.Integer m_confId;
	private ConfInfo m_confInfo;
	private com.pelrara.sametime.core.constants.EncLevel m_encLevel;
	private STUserInstance m_userInfo;
	private STUserInstance m_participants[];
	private STId m_userId;
	private STLoginId m_loginId;
	private java.lang.String m_userName;
	private java.lang.String m_invitation;
	private boolean m_auto;
	private boolean m_encrypted;
	private java.lang.String m_text;
	/**
	 * Data type and subtype are carried through unchanged by SEND_DATA on the way out and
	 * DATA_RECEIVED on the way in.
	 */
	private int m_dataType;
	private int m_dataSubType;
	private byte m_data[];
	/**
	 * Code read as a short from a CHAT_INTRUDE message.
	 */
	private short m_intrudeCode;
	/**
	 * For DECLINE_INVITATION this is passed to Channel.close. For CONFERENCE_DENIED and
	 * CONFERENCE_DESTROYED it is the channel event's reason. For INVITATION_DECLINED it is read
	 * from the whisper message.
	 */
	private int m_reason;

	public java.lang.String getUserName()
	{
		return m_userName;
	}

	public com.pelrara.sametime.core.constants.EncLevel getEncLevel()
	{
		return m_encLevel;
	}

	public boolean getAuto()
	{
		return m_auto;
	}

	/**
	 * CREATE_CONFERENCE (5): ConfImpl.createConference writes confInfo into the channel's create
	 * data and opens the channel at encLevel.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, 
			ConfInfo confInfo, com.pelrara.sametime.core.constants.EncLevel encLevel)
	{
		super(source, id);
		Debug.stAssert(id == 5);
		m_confId = confId;
		m_confInfo = confInfo;
		m_encLevel = encLevel;
	}

	/**
	 * JOIN_TO_CONFERENCE (4) needs only the conference id, since joining sends an empty CHAT_ENTER
	 * message.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId)
	{
		super(source, id);
		Debug.stAssert(id == 4);
		m_confId = confId;
	}

	/**
	 * INVITE_TO_CONFERENCE (1): auto selects ConfImpl.autoInviteToConference, and a null loginId
	 * is replaced there by an empty one.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, STId userId, 
			java.lang.String userName, STLoginId loginId, java.lang.String invitation, boolean auto)
	{
		super(source, id);
		Debug.stAssert(id == 1);
		m_confId = confId;
		m_userId = userId;
		m_userName = userName;
		m_loginId = loginId;
		m_invitation = invitation;
		m_auto = auto;
	}

	/**
	 * SEND_TEXT (2): encrypted is passed straight to Channel.sendMsg.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, boolean encrypted, java.lang.String text)
	{
		super(source, id);
		Debug.stAssert(id == 2);
		m_text = text;
		m_confId = confId;
		m_encrypted = encrypted;
	}

	/**
	 * SEND_DATA (7): null data is encoded by ConfImpl.sendData as a zero length with no bytes.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, boolean encrypted, 
			int dataType, int dataSubType, byte data[])
	{
		super(source, id);
		Debug.stAssert(id == 7);
		m_confId = confId;
		m_encrypted = encrypted;
		m_dataType = dataType;
		m_dataSubType = dataSubType;
		m_data = data;
	}

	/**
	 * Built from a snapshot message; participants holds one entry per user record in that
	 * snapshot.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, 
			ConfInfo confInfo, com.pelrara.sametime.core.constants.EncLevel encLevel, STUserInstance participants[])
	{
		super(source, id);
		Debug.stAssert(id == CONFERENCE_CREATED);
		m_confId = confId;
		m_confInfo = confInfo;
		m_encLevel = encLevel;
		m_participants = participants;
	}

	public ConfEvent(Object source, int id, java.lang.Integer confId, STUserInstance userInfo)
	{
		super(source, id);
		Debug.stAssert(id == USER_ENTERED);
		m_confId = confId;
		m_userInfo = userInfo;
	}

	/**
	 * Holds the login id that ConfsTable returned when the leaving user's entry was removed.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, STLoginId loginId)
	{
		super(source, id);
		Debug.stAssert(id == USER_LEFT);
		m_confId = confId;
		m_loginId = loginId;
	}

	public ConfEvent(Object source, int id, java.lang.Integer confId, boolean encrypted, 
			STLoginId loginId, java.lang.String text)
	{
		super(source, id);
		Debug.stAssert(id == TEXT_RECEIVED);
		m_text = text;
		m_confId = confId;
		m_encrypted = encrypted;
		m_loginId = loginId;
	}

	public ConfEvent(Object source, int id, java.lang.Integer confId, boolean encrypted, 
			STLoginId loginId, int dataType, int dataSubType, byte data[])
	{
		super(source, id);
		Debug.stAssert(id == DATA_RECEIVED);
		m_confId = confId;
		m_encrypted = encrypted;
		m_loginId = loginId;
		m_dataType = dataType;
		m_dataSubType = dataSubType;
		m_data = data;
	}

	public ConfEvent(Object source, int id, java.lang.Integer confId, short intrudeCode)
	{
		super(source, id);
		Debug.stAssert(id == CONFERENCE_INTRUDED);
		m_confId = confId;
		m_intrudeCode = intrudeCode;
	}

	/**
	 * Shared by four ids that each need only a conference id and an int reason.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, int reason)
	{
		super(source, id);
		Debug.stAssert(id == DESTROY_CONFERENCE || id == DECLINE_INVITATION || id == CONFERENCE_DENIED || id == CONFERENCE_DESTROYED);
		m_confId = confId;
		m_reason = reason;
	}

	/**
	 * auto is true when the invitation flags equal CHAT_INVITE_OPT_AUTO; ConfImpl then also sends
	 * CHAT_ENTER by itself.
	 */
	public ConfEvent(Object source, int id, java.lang.Integer confId, ConfInfo confInfo, 
			STUserInstance userInfo, com.pelrara.sametime.core.constants.EncLevel encLevel, boolean auto, java.lang.String invitation)
	{
		super(source, id);
		Debug.stAssert(id == INVITED_TO_CONFERENCE);
		m_confId = confId;
		m_confInfo = confInfo;
		m_invitation = invitation;
		m_userInfo = userInfo;
		m_encLevel = encLevel;
		m_auto = auto;
	}

	public ConfEvent(Object source, int id, java.lang.Integer confId, STUserInstance userInfo, int reason)
	{
		super(source, id);
		Debug.stAssert(id == INVITATION_DECLINED);
		m_confId = confId;
		m_userInfo = userInfo;
		m_reason = reason;
	}

	/**
	 * Only the two service notifications use this constructor.
	 */
	public ConfEvent(Object source, int id)
	{
		super(source, id);
		Debug.stAssert(id == SERVICE_AVAILABLE || id == SERVICE_UNAVAILABLE);
	}

	public ConfInfo getConfInfo()
	{
		return m_confInfo;
	}

	public int getDataSubType()
	{
		return m_dataSubType;
	}

	/**
	 * For DATA_RECEIVED this is null when the read hit end of stream.
	 */
	public byte[] getData()
	{
		return m_data;
	}

	public STId getUserId()
	{
		return m_userId;
	}

	public STLoginId getLoginId()
	{
		return m_loginId;
	}

	public int getReason()
	{
		return m_reason;
	}

	public short getIntrudeCode()
	{
		return m_intrudeCode;
	}

	public STUserInstance getUserInfo()
	{
		return m_userInfo;
	}

	public STUserInstance[] getParticipants()
	{
		return m_participants;
	}

	public java.lang.String getInvitation()
	{
		return m_invitation;
	}

	public java.lang.Integer getConfId()
	{
		return m_confId;
	}

	public boolean getEncrypted()
	{
		return m_encrypted;
	}

	public java.lang.String getText()
	{
		return m_text;
	}

	public int getDataType()
	{
		return m_dataType;
	}
}
