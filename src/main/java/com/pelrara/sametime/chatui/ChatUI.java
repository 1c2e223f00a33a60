package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.places.Place;

import java.util.Vector;

/**
 * Base component interface for a UI that provides the ability to send and
 * receive instant messages (IMs).
 * 
 * You can open a chat window programmatically with <code>create1On1Chat</code>
 * or <code>create1On1ChatById</code>, and you can also create a conference
 * or a meeting.
 * 
 * The GUI used in chat windows can be customized through a ChatFactory set
 * with <code>setChatFactory</code>.
 */
public interface ChatUI extends STCompApi {

	public static final String COMP_VERSION = "2.0.0";
	
	/**
	 * Key under which the session's getCompApi returns this component.
	 */
	public static final String COMP_NAME = "com.pelrara.sametime.chatui.ChatUIComp";

	/**
	 * Values accepted by setCascadingDirection and returned by getCascadingDirection.
	 */
	public static final int CASCADE_LEFT = 0;
	public static final int CASCADE_RIGHT = 1;

	public void removeUrlClickListener(UrlClickListener urlListener);
	
	/**
	 * continuePreviousChat chooses whether the earlier chat carries into the conference.
	 */
	public void createConferenceChat(String conferenceName, String firstPartyMsg,
			boolean continuePreviousChat, STUser[] guests);

    public boolean isAudioBridgeEnabled();
    public boolean isMeetingEnabled();
    public boolean isVideoEnabled();

	// meeting support methods
	public void createMeeting(MeetingTypes type, String firstPartyMsg,
			String meetingDescription, boolean keepChatLog, STUser[] guests);
	
	public void createMeeting (String type, Vector namedForms, String meetingName,
			STUser[] users, EncLevel encryptionLevel);
	
	public void addUrlClickListener(UrlClickListener urlListener);
	
	public void create1On1Chat(String displayName);

	/**
	 * @return true if application sharing is enabled
	 */
    public boolean isAppShareEnabled();
    public boolean isWhiteBoardEnabled();
    
	public void inviteToMeeting(MeetingInfo mi, Place place, String subject,
			STUser[] guests, boolean setSettings, boolean maxSettings);

	public void setChatFactory(ChatFactory factory);

	public ChatFactory getChatFactory();

	public int getSSLPort();

	public void create1On1ChatById(STUser user);

	public String getMeetingURL();

	public void setCascadingDirection(int dir);

	public void setBeepOnMessage(boolean beep);

	public void removeMeetingListener(MeetingListener lsnr);

	public boolean getBeepOnMessage();

	public void setBlinkOnMessage(boolean beep);

	public boolean getBlinkOnMessage();

	public void setToFrontOnMessage(boolean opt);

	public boolean getToFrontOnMessage();

	public void addMeetingListener(MeetingListener meetingListener);
	public boolean isAudioEnabled();

	public int getCascadingDirection();
}
