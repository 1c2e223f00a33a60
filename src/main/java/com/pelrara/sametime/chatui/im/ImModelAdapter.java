/*
 * Empty ImModelListener implementation, so a view can subclass it and override only the callbacks
 * it needs.
 */
package com.pelrara.sametime.chatui.im;

import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.core.types.STUser;

public class ImModelAdapter implements ImModelListener
{
	public void messageReceived(ChatMessage message)
	{
	}
	public void encryptionModeChanged(boolean decrypted)
	{
	}
	public void setVisible(boolean visible)
	{
	}
	public void toFront()
	{
	}
	public void responseStarted(STUser partner) 
	{
	}
	public void responseCleared(STUser partner)
	{
	}
	public void enableSendMessage(boolean enabled) 
	{
	}
    /**
     * The error passed here is the reason code taken from a failed Im open.
     */
    public void sendFailed(int error)
    {
    }
}
