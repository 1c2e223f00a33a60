package com.pelrara.sametime.chatui;

import com.pelrara.sametime.chatui.invitation.InviteDialogListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STUser;

import java.awt.Dialog;
import java.awt.Window;
import java.util.TooManyListenersException;

/** Public interface that allows access to a ChatUI factory */

public interface ChatFactory
{
	/** Closes all existing windows */	
	public void closeAllWindows();

	/** Shows a dialog that allows the user to enter meeting information */
	public void showMeetingInfoDialog(boolean showDialog);

	/** Shows and provides the user an interface to the Meeting Information dialog */
	public void showMeetingInfoDialog(boolean hidePrivacy, DialogListener dlgListener);
	
	/**
	 * Shows an invitation dialog
	 * @param invitor		The session of the user who is going to send the invite
	 * @param type			The type of meeting
	 * @param title			The title for the invite dialog
	 * @param instruction	A text description to instruct the user
	 * @param inviteList	The users to invite
	 * @param showMeetingInfo If true, then show the meeting info dialog before invite
	 * @param invListener	A callback listener to listen on invite actions
	 * @return Dialog		The invite dialog
	 */
	public Dialog doInviteDialog(STSession invitor,
						 		 MeetingTypes type,
						 		 String title, 
								 String instruction,
								 STUser[] inviteList,
								 boolean showMeetingInfo,
								 InviteDialogListener invListener);

	/**
	 * Create an instance of a client Chat view
	 * @param model			The model that drives this view
	 * @param viewTitle		The desired view title
	 * @param visible 		The initial visibility state
	 */
	public void createView(ChatModel model, String viewTitle, boolean visible);
	
	/**
	 * Shows a dialog that allows the user to join an ongoing meeting
	 * @param session		The ST Session
	 * @param meetingInfo	The MeetingInfo
	 * @param sender		The originator of the meeting invite
	 * @param reason		The invite reason
	 * @param listener 		A callback listener to join actions
	 */
	public void showJoinDialog(STSession session, MeetingInfo meetingInfo, STUser sender, String reason, JoinMeetingListener listener);

	/** 
	 * Adds a listener to be notified when a user clicks on the "Add to List" button for
	 * a user that doesn't exist on the buddy list.
     * @param listener The listener
	 */
	public void addAddToListListener(AddToListListener listener) throws TooManyListenersException;

	/** Removes a listener registered for "Add To List" events
	 * @param listener The listener to remove
	 */
	public void removeAddToListListener(AddToListListener listener);
	
	/** Adds a listener for Url click callbacks
     * @param listener The listener
	 */
	public void addUrlClickListener(UrlClickListener listener);

	/** Removes a listener registered for "Url Click" events
	 * @param listener The listener to remove
	 */
	public void removeUrlClickListener(UrlClickListener listener);

	/** Accessor to return the AddToListListener installed */	
	public AddToListListener getAddToListListener();
	
	/** Set the default direction for cascading windows */
	public void setCascadingDirection(int direction);
	
	/** Returns the default direction for cascading windows */
	public int getCascadingDirection();

	/** Utility method that allows user to position a window using the indicated positioning scheme */
	public void position(Window window);
	
	/** Utility method that displays the indicated error message */
	public void displayErrorMessage(STSession session, int errorcode, boolean modal);
}
