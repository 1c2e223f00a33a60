/*
 * Defines integer codes for meeting activities and meeting data, and converts between a set of
 * activity codes and a MeetingTypes value. getMeetingType sorts an activity list into a meeting
 * type. getActivities builds the activity list for a given type, optionally with chat added.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.constants.MeetingTypes;

import java.util.Vector;

/**
 * Holds constants for chat meetings and their activities.
 */
public class ChatConstants {
    // Activities
    public static final int ST_AUDIOBRIDGE_ACTIVITY 		= 38101; 
    public static final int ST_CHAT_ACTIVITY 				= 37126;
    public static final int ST_AUDIO_ACTIVITY 				= 37123;
   	public static final int ST_VIDEO_ACTIVITY 				= 37124;
   	public static final int ST_SCREEN_SHARE_ACTIVITY 		= 37122;
	public static final int ST_WHITEBOARD_ACTIVITY 			= 37121;
	public static final int ST_URL_PUSH_ACTIVITY			= 37129; 
	public static final int ST_QUESTION_AND_ANSWER_ACTIVITY = 37130;

	// Meeting data
	public static final int MEETING_NAME 			= 9001;
	public static final int REQUESTED_ACTIVITIES 	= 9002;
	public static final int MEETING_KIND 			= 9004;
	public static final int MODERATOR				= 9005;
	public static final int STARTING_TIME			= 9006;
	public static final int VISIBLE_DATA_ACTIVITY 	= 9007;

   	public static final int INSTANT = 1;
	public static final int SCHEDULED = 2;

	public static final int T120_MEETING_ID = 9010;

	public static final int DB_SERVER_PORT = 8081;
	
	public static final int USER_STARTED_RESPONSE = 8;
	

	/**
	 * Return a <code>MeetingTypes</code> given a Vector of
	 * ST activities
	 */
	public static MeetingTypes getMeetingType(Vector activities) {
		// First, determine the MeetingType
		MeetingTypes meetingType = null;
		
		// Ignore the chat activity when it is paired with one other activity
		Vector act = (Vector)activities.clone();
		// Works on a clone so that removing chat does not change the caller's Vector. Chat is
		// dropped only when it is one of exactly two entries, so {chat, audio} is treated as a
		// lone audio activity. Integer values are matched with equals, so new Integer objects
		// still match.
		if (act.size()==2 && act.contains(new Integer(ChatConstants.ST_CHAT_ACTIVITY))) {
			act.removeElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
		}

		// A lone activity maps straight to a type, and chat alone gives a chat meeting. A lone
		// activity not listed here, such as URL push, leaves the result null.
		if (act.size()==1) {
			int activity = ((Integer)act.firstElement()).intValue();
			if (activity == ChatConstants.ST_CHAT_ACTIVITY) {
				meetingType = MeetingTypes.ST_CHAT_MEETING;
			}
			
			if(activity == ChatConstants.ST_AUDIOBRIDGE_ACTIVITY) {
				meetingType = MeetingTypes.ST_AUDIOBRIDGE_MEETING;
			}
			
			else if(activity == ChatConstants.ST_AUDIO_ACTIVITY) {
				meetingType = MeetingTypes.ST_AUDIO_MEETING;	
			}
			
			else if(activity == ChatConstants.ST_VIDEO_ACTIVITY) {
				meetingType = MeetingTypes.ST_VIDEO_MEETING;	
			}
			
			else if((activity == ChatConstants.ST_WHITEBOARD_ACTIVITY) || 
					(activity == ChatConstants.ST_SCREEN_SHARE_ACTIVITY)) {
				meetingType = MeetingTypes.ST_SHARE_MEETING;	
			}
		}
		else {
			// This branch is reached with zero, two or more activities. Example: {audio, video}
			// gives a video meeting, and {screen share, whiteboard} gives a share meeting. {chat,
			// audio, video} keeps chat because it has three entries, so the size check below makes
			// it a collaboration meeting. An empty list matches nothing and ends up as
			// collaboration through the null fallback.
			boolean isVideoMeeting = false;
			boolean isShareMeeting = false;
			
			if(act.contains(new Integer(ChatConstants.ST_AUDIO_ACTIVITY)) && 
			   act.contains(new Integer(ChatConstants.ST_VIDEO_ACTIVITY))) {
				isVideoMeeting = true;
				meetingType = MeetingTypes.ST_VIDEO_MEETING;
			}
			
			if(act.contains(new Integer(ChatConstants.ST_SCREEN_SHARE_ACTIVITY)) && 
			   act.contains(new Integer(ChatConstants.ST_WHITEBOARD_ACTIVITY))) {
				isShareMeeting = true;
				meetingType = MeetingTypes.ST_SHARE_MEETING;
			}
			
			if(isVideoMeeting && isShareMeeting)
				meetingType = MeetingTypes.ST_COLLABORATION_MEETING;
			
			// If there are more than two activities
			if(act.size() >= 3)
				meetingType = MeetingTypes.ST_COLLABORATION_MEETING;
			
			// Otherwise, if it was not detected to be one of the pre-defined types
			// e.g: share, video, then it is a collaboration type
			if(meetingType == null)
				meetingType = MeetingTypes.ST_COLLABORATION_MEETING;
		}
		return meetingType;
	}

	/**
	 * Chat is added first when addChatActivity is set, except that chat meetings and collaboration
	 * meetings include chat whatever the flag says. A type not handled here returns an empty
	 * Vector. For example, a video meeting without chat gives {audio, video}, and getMeetingType
	 * maps that back to a video meeting.
	 */
	public static Vector getActivities(MeetingTypes meetingType, boolean addChatActivity) {
		// Determine the activities desired in a meeting of this type
		Vector activities = new Vector();
		if (meetingType.equals(MeetingTypes.ST_CHAT_MEETING)) {
			activities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
		}
		else if (meetingType.equals(MeetingTypes.ST_AUDIO_MEETING)) {
			if(addChatActivity) {
				activities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
			}
			activities.addElement(new Integer(ChatConstants.ST_AUDIO_ACTIVITY));
		}
		else if (meetingType.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING)) {
			if(addChatActivity) {
				activities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
			}
			activities.addElement(new Integer(ChatConstants.ST_AUDIOBRIDGE_ACTIVITY));
		}
		else if (meetingType.equals(MeetingTypes.ST_VIDEO_MEETING)) {
			if(addChatActivity) {
				activities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
			}
			activities.addElement(new Integer(ChatConstants.ST_AUDIO_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_VIDEO_ACTIVITY));
		}
		else if (meetingType.equals(MeetingTypes.ST_SHARE_MEETING)) {
			if(addChatActivity) {
				activities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
			}
			activities.addElement(new Integer(ChatConstants.ST_SCREEN_SHARE_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_WHITEBOARD_ACTIVITY));
			// Share meetings also ask for the Q&A and URL push activities, which getMeetingType
			// does not test for on its own.
			activities.addElement(new Integer(ChatConstants.ST_QUESTION_AND_ANSWER_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_URL_PUSH_ACTIVITY));
		}
		else if (meetingType.equals(MeetingTypes.ST_COLLABORATION_MEETING)) {
			// Collaboration asks for every activity code defined above except the audio bridge.
			activities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_AUDIO_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_VIDEO_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_SCREEN_SHARE_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_WHITEBOARD_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_QUESTION_AND_ANSWER_ACTIVITY));
			activities.addElement(new Integer(ChatConstants.ST_URL_PUSH_ACTIVITY));
		}
		
		return activities;
	}
}
