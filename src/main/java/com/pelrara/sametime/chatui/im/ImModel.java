/*
 * Operations a chat view calls on a one-to-one conversation: sending text and typing notices,
 * reading partner, session and encryption state, closing, and handing the chat to a meeting.
 * Outcomes reach views through registered ImModelListener callbacks.
 */
package com.pelrara.sametime.chatui.im;

import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;

import java.util.Vector;

public interface ImModel
{
	STUserStatus getPartnerStatus();
	void addImModelListener(ImModelListener listener);
	void removeImModelListener(ImModelListener listener);
	void sendMessage(String message);
	void sendResponseStarted();
	void sendResponseCleared();
	void requestShowView(boolean show);
	void requestToFront();
	void closeChat();
	boolean isEncrypted();
	boolean isViewEnabled();
	boolean isOmActive();
	STUser getPartner();
	void upgradeToMeeting(Vector components, boolean openRemote);
	String getPartnerName();
	STSession getSession();
	ChatMessage[] getChatTranscript();
}
