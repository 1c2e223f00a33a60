/*
 * Callbacks the chat model fires to its views: messages in both directions, encryption changes,
 * show, raise and enable requests, partner typing notices and failed opens.
 */
package com.pelrara.sametime.chatui.im;

import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.core.types.STUser;

public interface ImModelListener
{
	public void messageReceived(ChatMessage message);
	public void encryptionModeChanged(boolean decrypted);
	public void setVisible(boolean visible);
	public void toFront();
	public void enableSendMessage(boolean enable);
	public void responseStarted(STUser user);
	public void responseCleared(STUser user);
    public void sendFailed(int error);
}
