package com.pelrara.sametime.chatui;

/**
 * Keeps track of tool availability for online servers.
 */
public class ServerAttributes {
   boolean audioBridgeEnabled = false;
   boolean audioEnabled = false;
   boolean videoEnabled = false;
   boolean meetingEnabled = false;
   boolean urlPushEnabled = false;
   boolean questionsAndAnswersEnabled = false ;
   int     sslPort = 0;
   boolean appShareEnabled = false;
   boolean wbEnabled = false;
   String meetingURL = "";

   public boolean isAudioBridgeEnabled() {
      return audioBridgeEnabled;
   }
   public boolean isMeetingEnabled() {
      return meetingEnabled;
   }
   ServerAttributes() {}

   /** 
    * 
    * @return true if server has video enabled.
    */
   public boolean isVideoEnabled() {
      return videoEnabled;
   }

   public boolean isUrlPushEnabled() {
      return urlPushEnabled;
   }


   public boolean isAppShareEnabled() {
      return appShareEnabled;
   }
   public boolean isWhiteBoardEnabled() {
      return wbEnabled;
   }
   public int getSSLPort() {
      return sslPort;
   }
   public String getMeetingURL() {
      return meetingURL;
   }
   /** 
    *
    * @return true if server has audio enabled.
    */
   public boolean isAudioEnabled() {
      return audioEnabled;
   }

   /** return true if QA is enabled on the given server.
    */
   public boolean isQuestionsAndAnswersEnabled() {
      return questionsAndAnswersEnabled;
   }
}
