/*
 * Sets up an instant meeting in a Places place and hands it to the chat UI to send invitations and
 * open the meeting in a browser. The two creating constructors create a moderated place and enter
 * it; the entered callback then records the server name, writes the meeting attributes and
 * activities, and calls finish. The constructor given an existing place skips entering and calls
 * finish at once, and the joining constructor has no place and only runs finish. finish invites
 * m_users when set, shows the meeting info dialog, and launches the browser for the initiator; a
 * non-initiator launches it when the dialog closes with OK.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.places.Place;
import com.pelrara.sametime.places.PlaceEvent;
import com.pelrara.sametime.places.PlaceListener;
import com.pelrara.sametime.places.PlaceMemberEvent;
import com.pelrara.sametime.places.Section;
import com.pelrara.sametime.places.SectionAdapter;
import com.pelrara.sametime.places.SectionEvent;
import com.pelrara.sametime.places.UserInPlace;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class MeetingHandler implements PlaceListener
{
	Place m_place;
	ChatUI m_chat;
	MeetingInfo m_meetingInfo;
	/**
	 * Users to invite; when null, finish sends no invitation and launchBrowser closes the place
	 * after launching.
	 */
	STUser  m_users[];
	String	m_inviteText;
	Vector	m_activities = new Vector();
	/**
	 * Decides whether setPlaceParams runs for a given place, who launches the browser in finish,
	 * and the flag passed to launchMeeting.
	 */
	boolean	m_initiator;
	/**
	 * Set true by the constructor taking an initial user and by the joining constructor; finish
	 * then invites with an empty text and m_autoInvite instead of m_inviteText.
	 */
	boolean	m_omUpgrade;
	boolean m_autoInvite = false;
	ChatMessage[] m_transcript;
	/**
	 * Records a move to the back section requested before any back section was known; sectionAdded
	 * performs it once a non-stage section arrives.
	 */
	boolean	m_moveToSection;
	Section	m_backSection;
	STSession	m_session;
	private ServerWatcher m_serverWatcher;


	/**
	 * Place type passed to createPlace for every place created here.
	 */
	static final int MEETING_PLACE_TYPE = 0;
	static final int SEND_TRANSCRIPT_DATA_TYPE = 9051;

	/**
	 * Filters m_activities against the login server's attributes: URL push and
	 * questions-and-answers activities stay only when that server enables them, every other
	 * activity stays, and order is kept. The result is a new Vector assigned to m_activities, so
	 * the Vector handed to a constructor is not changed. Example: URL push followed by another
	 * activity, on a server without URL push, leaves just the other activity.
	 */
	void removeActivities()
	{
		ChatUIComp compApi = (ChatUIComp)m_session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		ServerWatcher serverWatcher = compApi.getServerWatcher();

		CommunityService communityService = (CommunityService)m_session.getCompApi("com.pelrara.sametime.community.STBase");

		ServerAttributes serverAttributes = serverWatcher.getServerAttributes(communityService.getLogin().getServer());

		Vector tmpActivities = new Vector();

		Enumeration e = m_activities.elements();
		while(e.hasMoreElements())
		{
			Integer nextObject = (Integer)e.nextElement();
			// URL push activity
			if(nextObject.intValue() == ChatConstants.ST_URL_PUSH_ACTIVITY)
			{
                if(serverAttributes.isUrlPushEnabled())
                    tmpActivities.addElement(nextObject);
			}
			// questions and answers activity
			else if(nextObject.intValue() == ChatConstants.ST_QUESTION_AND_ANSWER_ACTIVITY)
			{
				if(serverAttributes.isQuestionsAndAnswersEnabled())
					tmpActivities.addElement(nextObject);
			}
			else
			{
				tmpActivities.addElement(nextObject);
			}
		}
		m_activities = tmpActivities;

	}


	private void showRelaxDialog(boolean initiator)
	{
		DialogHandler handler = new DialogHandler();
		m_chat.getChatFactory().showMeetingInfoDialog(initiator,handler);
	}

	/**
	 * Only a non-initiator launches the browser here, and only when the dialog returns OK (1); the
	 * initiator already launched it in finish.
	 */
	class DialogHandler implements DialogListener
	{
		int OK=1;

		public void dialogClosed(int cmd)
		{

			if(!m_initiator)
			{
				if(cmd==OK)
				{
					launchBrowser();
				}
			}
		}
	}

	public void removeAllowedUsersFailed(PlaceEvent placeEvent) {}
	public void removeAttributeFailed(PlaceMemberEvent placeMemberEvent) {}

	/**
	 * Creates a new moderated place as initiator. The place name is the name's hash code plus the
	 * current time in milliseconds, added as a long: hash 5 at time 1000 gives "1005". Attributes,
	 * invitations and the browser follow in the entered callback, and a failure goes to
	 * enterFailed.
	 */
	MeetingHandler(MeetingTypes type, String name, Vector activities,
				  String message, STUser users[], EncLevel encLevel, STSession session)
	{
		m_session = session;
		m_users = users;
		m_inviteText = message;

		m_initiator = true;
		m_omUpgrade = false;

		m_activities = activities;

		m_chat = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		com.pelrara.sametime.places.PlacesService pservice = (com.pelrara.sametime.places.PlacesService)session.getCompApi("com.pelrara.sametime.places.PlacesComp");
		String placeName = String.valueOf(name.hashCode() + System.currentTimeMillis());

		m_place = pservice.createPlace(placeName, name, encLevel, MeetingHandler.MEETING_PLACE_TYPE, (short) 2);
		Debug.println("Place Name : " + m_place.getName());
		Debug.println("Number of activities in place: " + m_place.getActivitiesNum() + "place type: " + m_place.getPlaceType());

		// Password and server name start empty; entered fills in the server name before finish
		// passes this info on.
		m_meetingInfo = new MeetingInfo(type, name, encLevel, placeName, "", "", m_chat.getSSLPort(), m_chat.getMeetingURL());

		// The listener is added before enter so the entered or enterFailed callback reaches this
		// handler.
		m_place.addPlaceListener(this);

		boolean moderated = true;
		m_place.enter("", (short) 0, moderated);
	}


	public void activityAdded(PlaceEvent placeEvent) {
		Debug.println("activity Added: " + placeEvent.getActivityType());
	}
	/**
	 * Stage sections only get a listener that forwards entering users to handleUsersEntered; any
	 * other section becomes the back section, the latest one replacing earlier ones, and completes
	 * a move requested before it arrived.
	 */
	public void sectionAdded(PlaceEvent placeEvent)
	{
		final Section section = placeEvent.getSection();
		if(section.isStage())
		{
			SectionAdapter myEventHandler = new SectionAdapter()
			{
				public void usersEntered(SectionEvent event)
				{
					handleUsersEntered(event.getUsers());
				}
			};
			section.addSectionListener(myEventHandler);
			return;
		}

		// set as back section
		m_backSection = section;

		if(m_moveToSection)
		{
			m_moveToSection = false;
			moveToBackSection();
		}
	}

	public void invite15UserFailed(PlaceEvent placeEvent) {}
	public void addAllowedUsersFailed(PlaceEvent placeEvent) {}


	/**
	 * Wraps an existing place: attributes and activities are written only by the initiator, and
	 * finish runs immediately since no enter is awaited.
	 */
	public MeetingHandler(MeetingInfo meetingInfo, STSession session, Place place, ChatMessage[] transcript, Vector activities,boolean initiator)
	{
		m_session = session;
		m_initiator = initiator;
		m_omUpgrade = false;
		m_meetingInfo = meetingInfo;
		m_activities = activities;
		m_transcript = transcript;

		m_chat = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");

		// use proxy place
		m_place = place;
		m_place.addPlaceListener(this);

		if(m_initiator)
			setPlaceParams();
		finish();
	}


	/**
	 * Upgrade as initiator: same place creation as the first constructor, with the single initial
	 * user as invitee and m_autoInvite passed to the invitation in finish.
	 */
	public MeetingHandler(MeetingTypes type, String name, Vector activities, EncLevel encLevel, STSession session, STUser initialUser, boolean autoInvite, ChatMessage[] transcript)
	{
		m_session = session;

 		m_initiator = true;
		m_omUpgrade = true;
		m_transcript = transcript;

		m_autoInvite = autoInvite;

		m_activities = activities;

		m_chat = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		com.pelrara.sametime.places.PlacesService pservice = (com.pelrara.sametime.places.PlacesService)session.getCompApi("com.pelrara.sametime.places.PlacesComp");
		String placeName = String.valueOf(name.hashCode() + System.currentTimeMillis());

		m_place = pservice.createPlace(placeName, name, encLevel, MeetingHandler.MEETING_PLACE_TYPE, (short) 2);

		m_meetingInfo = new MeetingInfo(type, name, encLevel, placeName, "", "", m_chat.getSSLPort(), m_chat.getMeetingURL());
		m_users = new STUser[1];
		m_users[0] = initialUser;
		m_place.addPlaceListener(this);

		boolean moderated = true;

		m_place.enter("", (short) 0, moderated);
	}


	/**
	 * Joins as a non-initiator without a place: m_users stays null so finish invites nobody, and
	 * the browser opens only when the info dialog returns OK.
	 */
	public MeetingHandler(MeetingInfo meetingInfo, STSession session, ChatMessage[] transcript)
	{
		m_session = session;

		m_initiator = false;
		m_omUpgrade = true;

		m_transcript = transcript;
		m_meetingInfo = meetingInfo;

		m_chat = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
		com.pelrara.sametime.places.PlacesService pservice = (com.pelrara.sametime.places.PlacesService)session.getCompApi("com.pelrara.sametime.places.PlacesComp");
		finish();
	}


	/**
	 * Builds one line per message as display name, three spaces, text and newline; an empty
	 * transcript gives an empty string, and m_transcript must not be null.
	 */
	private String createTranscriptString()
	{
		String transcript = "";
		for(int i=0; i<m_transcript.length;i++)
		{
			transcript += m_transcript[i].getUser().getDisplayName() + "   ";
			transcript += m_transcript[i].getText() + "\n";
		}

		return transcript;
	}

	/**
	 * Moves the local member to the back section, or, if none is known yet, sets m_moveToSection
	 * so sectionAdded moves later.
	 */
	private void moveToBackSection()
	{
		if(m_backSection != null)
		{
			m_place.getMyselfInPlace().changeSection(m_backSection);
		}
		else
		{
			m_moveToSection = true;
		}
	}

	/**
	 * The server is only known after entering, so its name is stored before setPlaceParams and
	 * finish hand the meeting info on.
	 */
	public void entered(PlaceEvent placeEvent)
	{
		m_meetingInfo.setServerName(placeEvent.getPlace().getServer().getName()) ;
		setPlaceParams();
		finish();
	}

	public void addActivityFailed(PlaceEvent placeEvent)
	{
		Debug.println("CHATUI: Add Activity Failed " + placeEvent.getActivityType());
	}
	public void attributeChanged(PlaceMemberEvent placeMemberEvent) {}
	public void attributeRemoved(PlaceMemberEvent placeMemberEvent) {}
	public void queryAttrContentFailed(PlaceMemberEvent placeMemberEvent) {}

	void handleUsersEntered(UserInPlace[] entered)
	{
	}

	public void left(PlaceEvent placeEvent)
	{
		Debug.println("CHATUI: Place Left");
	}

	/**
	 * Appends a comma after each activity type, so [3, 7] gives "3,7," and an empty list gives "".
	 */
	private String getRequestedActivities()
	{
		StringBuffer retVal = new StringBuffer();
		Enumeration e = m_activities.elements();

		while(e.hasMoreElements())
		{
			retVal.append(((Integer)e.nextElement()).intValue());
			retVal.append(",");
		}

		return retVal.toString();
	}

	/**
	 * The place is closed only when no invitees are set and a place exists; the joining
	 * constructor has no place, so nothing is closed there.
	 */
	void launchBrowser()
	{
		((ChatUIComp)m_chat).launchMeeting(m_meetingInfo, false, m_initiator);

		if (m_users == null && m_place != null)
		{
			// m_users != null if we are inviting someone
			// we don't want to leave the meeting at this point
			m_place.close();
		}
	}

	/**
	 * Passes the failure reason on to ChatUIComp.sendFailed; no invitation or browser launch
	 * follows.
	 */
	public void enterFailed(PlaceEvent placeEvent)
	{
		Debug.println("CHATUI: Can't enter the place");
		((ChatUIComp)m_chat).sendFailed(placeEvent.getReason(), true);
	}

	public void activityRemoved(PlaceEvent placeEvent) {}
	public void sectionRemoved(PlaceEvent placeEvent) {}
	public void sendFailed(PlaceMemberEvent placeMemberEvent) {}

	public void changeAttributeFailed(PlaceMemberEvent placeMemberEvent)
	{
		Debug.println("Meeting handler was unabled to set attribute "+placeMemberEvent.getAttributeKey());
	}

	/**
	 * Writes the meeting setup in order: default m_activities from the meeting type when null or
	 * empty, filter it by server support, publish the requested-activities list, display name,
	 * instant kind, this member's id as moderator and the current time as start time, then add
	 * each remaining activity. Filtering comes first so the published list and the added
	 * activities match.
	 */
	private void setPlaceParams()
	{
		if (m_activities == null || m_activities.size() == 0)
		{
			m_activities = ChatConstants.getActivities(m_meetingInfo.getType(), false);
		}

		removeActivities();


		String activities = getRequestedActivities();
		STExtendedAttribute av = new STExtendedAttribute(ChatConstants.REQUESTED_ACTIVITIES, activities);
		m_place.changeAttribute(av);

		STExtendedAttribute dnav = new STExtendedAttribute(ChatConstants.MEETING_NAME, m_meetingInfo.getDisplayName());
		m_place.changeAttribute(dnav);

		STExtendedAttribute mtav = new STExtendedAttribute(ChatConstants.MEETING_KIND, ChatConstants.INSTANT);
		m_place.changeAttribute(mtav);

		// The moderator value is this member's id serialized by its dump into an NdrOutputStream
		// and sent as bytes.
		NdrOutputStream nout = new NdrOutputStream();
		try
		{
			m_place.getMyselfInPlace().getId().dump(nout);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		STExtendedAttribute imOwnerAttr = new STExtendedAttribute(ChatConstants.MODERATOR,
																			nout.toByteArray());
		m_place.changeAttribute(imOwnerAttr);

		long currentTime = System.currentTimeMillis();
		STExtendedAttribute imOwnerTsAttr = new STExtendedAttribute(ChatConstants.STARTING_TIME,
																	currentTime);
		m_place.changeAttribute(imOwnerTsAttr);

		Enumeration e = m_activities.elements();
		while(e.hasMoreElements())
		{
			int nType = ((Integer)e.nextElement()).intValue();
			m_place.addActivity(nType, null);
		}
	}

	/**
	 * Invites m_users when set: a normal meeting sends m_inviteText without auto-invite, an
	 * upgrade sends an empty text with m_autoInvite. Then the info dialog is shown, and the
	 * initiator launches the browser right away without waiting for the dialog.
	 */
	private void finish()
	{
		// User was selected for invite first thing
		// else we have to wait for initial user
		if(m_users != null)
		{
			if(!m_omUpgrade)
				((ChatUIComp)m_chat).inviteToMeeting(m_meetingInfo, m_place, m_inviteText, m_users, false, false, true);
			else
				((ChatUIComp)m_chat).inviteToMeeting(m_meetingInfo, m_place, "", m_users, false, m_autoInvite, true);
		}

		showRelaxDialog(m_initiator);
		if(m_initiator)
		{
			launchBrowser();
		}
	}
}
