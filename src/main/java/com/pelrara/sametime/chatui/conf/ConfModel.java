/*
 * Defines what a conference chat view needs from its model: listener registration, transcript
 * access, sending messages and typing notices, invitations, closing, upgrading to a meeting, and
 * queries about encryption and available tools.
 */
package com.pelrara.sametime.chatui.conf;

import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.places.Place;

import java.util.Vector;

public interface ConfModel {

   /**
    * A shared conference encryption level, fixed at the RC2 40-bit setting.
    */
   EncLevel CONF_ENC_LEVEL = EncLevel.ENC_LEVEL_RC2_40;

   /**
    * Listeners registered here receive the ConfModelListener callbacks.
    */
   void addConfModelListener(ConfModelListener listener);

   void removeConfModelListener(ConfModelListener listener);

   boolean isEncrypted();

   ChatMessage[] getChatTranscript();

   void addToTranscript(ChatMessage[] messages);

   void sendMessage(String s);

   void sendResponseStarted();

   void sendResponseCleared();

   void inviteToConference(STUser[] users, String s);

   void autoInviteToConference(STUser user);

   void closeChat();

   STUser[] getPeople();

   void upgradeToMeeting(Vector people, boolean enableQna);

   void requestToFront();

   void requestShowView(boolean viewEnabled);

   void acceptInvitation();

   void declineInvitation();

   STSession getSession();

   boolean isAudioEnabled();

   boolean isAudioBridgeEnabled();

   boolean isViewEnabled();

   boolean isVideoEnabled();

   boolean isMeetingEnabled();

   MeetingInfo getConfInfo();

   Place getPlace();
}
