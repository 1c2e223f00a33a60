/*
 * Holds what is needed to join a meeting: type, display name, encryption level, place name,
 * password, server, HTTPS port, URL, conference id and chat flag. dump and load move the type,
 * 1-on-1 flag, encryption, place name, password and server through NDR streams in that order.
 * Display name, port, URL, conference id and chat flag are not written, so an instance built from
 * a stream has an empty URL, port 0, and null display name and conference id.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

public class MeetingInfo
{	
	MeetingTypes	m_meetingType;
	String			m_displayName;
	EncLevel m_encLevel;
	String			m_placeName;
	String			m_password;
	String			m_serverName;
	String			m_meetingURL = "";
	int				m_sslPort;
	boolean			m_is1on1;
	Integer			m_confId;
	boolean 			m_hasChat;
	
	public MeetingInfo(MeetingTypes meetingType, String displayName, EncLevel encLevel,
					   String placeName, String password, String serverName)
	{
		// Delegates with HTTPS port 0 and an empty URL, the values for which MeetingLauncher
		// builds a plain http URL from the server name.
		this(meetingType, displayName, encLevel, placeName, password, serverName, 0, "");
	}

	public MeetingInfo(MeetingTypes meetingType, String displayName, EncLevel encLevel,
					   String placeName, String password, String serverName, int sslPort, String url)
	{
		m_meetingType = meetingType;
		m_displayName = displayName;
		m_encLevel      = encLevel;
		m_placeName   = placeName;
		m_password    = password;
		m_serverName  = serverName;
		m_sslPort = sslPort;
		m_meetingURL  = url;
	}

	/**
	 * Conference-id form: password and 1-on-1 flag stay unset, the URL keeps its empty default,
	 * and the port is 0.
	 */
	public MeetingInfo(MeetingTypes meetingType, String placeName, String displayName,
					   EncLevel encLevel, String serverName, Integer confId)
	{
		m_meetingType = meetingType;
		m_placeName   = placeName;
		m_displayName = displayName;
		m_encLevel      = encLevel;
		m_serverName  = serverName;
		m_confId      = confId;
		m_sslPort = 0;
	}

	public MeetingInfo(NdrInputStream in) throws IOException
	{
		load(in);
	}
	
	public String getPassword() { return m_password; }
	public String getPlaceName() { return m_placeName; }

	void setHasChat(boolean hasChat)
	{
		m_hasChat = hasChat;
	}
	
	/**
	 * Overwrites only those six fields; display name, port, URL, conference id and chat flag keep
	 * their current values.
	 */
	public void load(NdrInputStream in) throws IOException
	{
		m_meetingType = new MeetingTypes(in);
		m_is1on1 = in.readBoolean();
		// encryption is read as a short flag: 0 means none, anything else RC2-40
		m_encLevel      = (in.readShort() == 0) ? EncLevel.ENC_LEVEL_NONE : EncLevel.ENC_LEVEL_RC2_40;
		
		m_placeName   = in.readUTF();
		m_password    = in.readUTF();
		m_serverName  = in.readUTF();
	}
	
	public int getSSLPort()
	{
		return m_sslPort;
	}
	
	/**
	 * True only when the flag is set and the type is not ST_CHAT_MEETING. The type is compared by
	 * value.
	 */
	public boolean is1on1()
	{
		if(m_is1on1 && !MeetingTypes.ST_CHAT_MEETING.equals(m_meetingType))
			return true;
		return false;
	}
	
	public void setSSLPort(int port)
	{
		m_sslPort = port;
	}
	
	/**
	 * Writes the is1on1 argument rather than m_is1on1, so the caller chooses the flag that is
	 * sent.
	 */
	public void dump(NdrOutputStream out, boolean is1on1) throws IOException
	{
		m_meetingType.dump(out);
		out.writeBoolean(is1on1);
		m_encLevel.dump(out);
		out.writeUTF(m_placeName);
		out.writeUTF(m_password);
		out.writeUTF(m_serverName);
	}

	public String getURL()
	{
		return m_meetingURL;
	}

	public MeetingTypes getType()
	{
		return m_meetingType;
	}
	
	public String getDisplayName()
	{
		return m_displayName;
	}
	
	public void setDisplayName(String displayName)
	{
		m_displayName = displayName;
	}
	
	public String getServerName()
	{
		return m_serverName;
	}
	
	public void setServerName(String s)
	{
		m_serverName = s;
	}
	
	/**
	 * Falls back to the display name when the place name is null or empty: place "" with display
	 * "Team" gives "Team".
	 */
	public String getName()
	{
		String name = getPlaceName();
		if(name==null || name.equalsIgnoreCase(""))
			return getDisplayName();
		else
			return name;
	}
	
	public Integer getConfId()
	{
		return m_confId;
	}
	
	public EncLevel getEncLevel()
	{
		return m_encLevel;
	}
	
	public void setURL(String url)
	{
		m_meetingURL = url;
	}

	public boolean hasChat()
	{
		return m_hasChat;
	}
};
