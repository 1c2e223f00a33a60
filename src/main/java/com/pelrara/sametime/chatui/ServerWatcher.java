/*
 * Tracks which conference tools each server offers by listening to awareness attribute events.
 * getServerAttributes or addServer stores a default ServerAttributes for a server in
 * m_watchedServers. It then puts that server on the watch list, plus a copy qualified with the
 * user's community name. attrChanged and attrRemoved rebuild the event's server with an empty
 * community name, find its entry, and set or clear one field per attribute key. Callers must
 * accept a null first result from getServerAttributes, because values arrive only through later
 * events.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AttributeListener;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.Login;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;

import java.util.Hashtable;

public class ServerWatcher implements AttributeListener {
   /**
    * Maps each watched STServer to the ServerAttributes that the listener methods update in place;
    * getServerAttributes hands out that same object, so callers see later changes.
    */
   Hashtable m_watchedServers = new Hashtable();
   WatchList m_watchList;
   private CommunityService m_comm;

   public void attrChanged(AttributeEvent ev) {
      Login login = m_comm.getLogin();
      // Without a login or user instance the event is dropped and the stored attributes stay as
      // they were.
      if (login == null) {
         return;
      }
      STUserInstance u_inst = login.getMyUserInstance();
      if (u_inst == null) {
         return;
      }
      u_inst.getCommunityName();
      STObjectImpl server = (STServer)ev.getWatchedObject();
      // Strip the community name so the id matches the watched key.
      if (!server.getId().getCommunityName().equals("")) {
         STId id = new STId(server.getId().getId(), "");
         server = new STServer(id, server.getName(), server.getDesc());
      }

      // An event for a server that was never stored by addServer is logged and ignored.
      Object att_obj = m_watchedServers.get(server);
      if (att_obj == null) {
         Debug.println("Server watcher got a changed event on an unwatched server");
	 return;
      }
      ServerAttributes attributes = (ServerAttributes)att_obj;
      STExtendedAttribute[] attList = ev.getAttributeList();
      // Every listed key switches its field on no matter what value the attribute carries; only
      // SSL_ENABLED copies an int port and URL_MEETING a string. Example: a list holding
      // VIDEO_ENABLED and SSL_ENABLED with int 443 sets videoEnabled true and sslPort 443 and
      // leaves the other fields unchanged.
      for (int i=0; i<attList.length; i++) {
	 // AUDIOBRIDGE_ENABLED is tested outside the else-if chain below, so it is checked for every
	 // entry on its own.
	 if (attList[i].getKey() == AwarenessConstants.AUDIOBRIDGE_ENABLED) {
	    attributes.audioBridgeEnabled = true;
	 }
	 if (attList[i].getKey() == AwarenessConstants.AUDIO_ENABLED) {
	    attributes.audioEnabled = true;
	 } else if (attList[i].getKey() == AwarenessConstants.VIDEO_ENABLED) {
	    attributes.videoEnabled = true;
	 } else if (attList[i].getKey() == AwarenessConstants.MEETING_SERVICES_ENABLED) {
	    attributes.meetingEnabled = true;
	 } else if (attList[i].getKey() == AwarenessConstants.SSL_ENABLED) {
	    attributes.sslPort = attList[i].getInt();
	 } else if (attList[i].getKey() == AwarenessConstants.URL_PUSH_ENABLED) {
	    attributes.urlPushEnabled = true;
	 } else if (attList[i].getKey() == AwarenessConstants.QUESTION_AND_ANSWER_ENABLED) {
            attributes.questionsAndAnswersEnabled = true;
         } else if (attList[i].getKey() == AwarenessConstants.APPSHARE_ENABLED) {
            attributes.appShareEnabled = true;
         }  else if (attList[i].getKey() == AwarenessConstants.WB_ENABLED) {
            attributes.wbEnabled = true;
         } else if (attList[i].getKey() == AwarenessConstants.URL_MEETING) {
            attributes.meetingURL = attList[i].getString();
         }
      }
   }

   /**
    * Ignored: only attribute changes and removals affect the stored attributes.
    */
   public void queryAttrContentFailed(AttributeEvent ev) {
   }

   /**
    * Resets the one attribute named by ev.getAttributeKey() to its default: false, port 0 or an
    * empty meeting URL.
    */
   public void attrRemoved(AttributeEvent ev) {
      STObjectImpl server = (STServer)ev.getWatchedObject();

      // Cannonicalize (strip out community name) as needed
      String server_communityName = server.getId().getCommunityName();
      m_comm.getLogin().getMyUserInstance().getCommunityName();
      if (!server_communityName.equals("")) {
	 STId id = new STId(server.getId().getId(), "");
	 server = new STServer(id, server.getName(), server.getDesc());
      }

      Object att_obj = m_watchedServers.get(server);
      if (att_obj == null) {
         Debug.println("Server watcher got a removed event on an unwatched server");
	 return;
      }
      ServerAttributes attributes = (ServerAttributes)att_obj;
      // Each branch returns after resetting its field; a key outside these ten leaves the entry
      // untouched.
      int key = ev.getAttributeKey();
      if (key == AwarenessConstants.AUDIOBRIDGE_ENABLED) {
	 attributes.audioBridgeEnabled = false;
	 return;
      }
      if (key == AwarenessConstants.AUDIO_ENABLED) {
	 attributes.audioEnabled = false;
	 return;
      } else if (key == AwarenessConstants.VIDEO_ENABLED) {
	 attributes.videoEnabled = false;
	 return;
      } else if (key == AwarenessConstants.MEETING_SERVICES_ENABLED) {
	 attributes.meetingEnabled = false;
	 return;
      } else if (key == AwarenessConstants.SSL_ENABLED) {
	 attributes.sslPort = 0;
	 return;
      } else if (key == AwarenessConstants.URL_PUSH_ENABLED) {
	 attributes.urlPushEnabled = false;
	 return;
      } else if (key == AwarenessConstants.QUESTION_AND_ANSWER_ENABLED) {
	 attributes.questionsAndAnswersEnabled = false ;
	 return;
      } else if (key == AwarenessConstants.WB_ENABLED) {
	 attributes.wbEnabled = false ;
	 return;
      } else if (key == AwarenessConstants.APPSHARE_ENABLED) {
	 attributes.appShareEnabled = false ;
	 return;
      } else if (key == AwarenessConstants.URL_MEETING) {
	 attributes.meetingURL = "";
	 return;
      }
   }

   public void attrContentQueried(AttributeEvent ev) {
   }


   /**
    * Looks up the awareness and community components from the session and asserts that the
    * awareness one exists. The filter lists the same ten keys that attrChanged and attrRemoved
    * handle. A watch list is then created with this object as its attribute listener.
    */
   public ServerWatcher(STSession session) {
      AwarenessService server_watching_comp =
	 (AwarenessService)session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
      Debug.stAssert(server_watching_comp != null);
      m_comm = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");

      server_watching_comp.addToAttrFilter(new int[] {
	 AwarenessConstants.AUDIO_ENABLED,
	 AwarenessConstants.VIDEO_ENABLED,
	 AwarenessConstants.MEETING_SERVICES_ENABLED,
	 AwarenessConstants.SSL_ENABLED,
	 AwarenessConstants.URL_PUSH_ENABLED,
	 AwarenessConstants.QUESTION_AND_ANSWER_ENABLED,
	 AwarenessConstants.WB_ENABLED,
	 AwarenessConstants.APPSHARE_ENABLED,
	 AwarenessConstants.URL_MEETING,
	 AwarenessConstants.AUDIOBRIDGE_ENABLED});
      m_watchList = server_watching_comp.createWatchList();
      m_watchList.addAttrListener(this);
   }

   // Returns null if the server was not watched yet; watching starts now
   
   public ServerAttributes getServerAttributes(STServer server) {
      // Example: the first call for a new server stores a default entry and returns null; a later
      // call returns that entry, all false with port 0, until attrChanged fills it in.
      Object att_obj = m_watchedServers.get(server);
      if (att_obj == null) {
	 // If we are starting to watch the server now, we need to wait for an attribute change
	 addServer(server);
	 return null;
      }
      return (ServerAttributes)att_obj;
   }

  /**
   * Calling this again for a stored server does nothing, so no duplicate watch items are added. It
   * reads the community name through the login and the user instance, so it expects an active
   * login.
   */
  public void addServer(STServer server) {
     if (m_watchedServers.get(server) == null) {
	m_watchedServers.put(server, new ServerAttributes());
	m_watchList.addItem(server);
	// Also watch the server id qualified with our community name
        String my_commName = m_comm.getLogin().getMyUserInstance().getCommunityName();
	// With an empty community name only the plain server is watched.
	if (!my_commName.equals("")) {
	   STId id = new STId(server.getId().getId(), my_commName);
	   STServer ext_server = new STServer(id, server.getName(), server.getDesc());
	   m_watchList.addItem(ext_server);
	}
     }
  }

}
