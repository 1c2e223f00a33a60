/*
 * Implements every ConfModelListener callback with an empty body, so a subclass overrides only the
 * events it needs, such as messageReceived or toolsEnabled.
 */
package com.pelrara.sametime.chatui.conf;

import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.chatui.ServerAttributes;
import com.pelrara.sametime.core.types.STUser;

public class ConfModelAdapter implements ConfModelListener {
   public void userEntered(STUser user) {}
   public void userLeft(STUser user) {}
   public void invitationDeclined(STUser user, int reason) {}
   public void responseStarted(STUser user) {}
   public void responseCleared(STUser user) {}
   public void messageReceived(ChatMessage m) {}
   public void encryptionModeChanged(boolean encrypted) {}
   public void toFront() {}
   public void setVisible(boolean visible) {}
   public void switchToMeeting(MeetingInfo info) {}
   /**
    * Receives the ServerAttributes that tell which tools the server offers.
    */
   public void toolsEnabled(ServerAttributes attributes) {}
   public void enableSendMessage(boolean enabled) {}
   public void sendFailed(int reason) {}
}
