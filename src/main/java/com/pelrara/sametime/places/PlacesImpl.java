/*
 * Runs the places component of a session. It opens one channel per place, sends requests as
 * NDR-encoded channel messages, and turns the replies and pushed updates into place, section,
 * member and myself events. A place starts in m_waitingPlaces, keyed by its channel, from
 * enterPlace. channelOpened moves it to m_places and sends the enter request. The enter reply
 * records myself and my section and then subscribes to member 0; the snapshot that answers it
 * loads the members. Outgoing requests arrive as PlacesEvents through processSTEvent. Login and
 * service listeners keep m_serviceUp current.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.community.ServiceEvent;
import com.pelrara.sametime.community.ServiceListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//-----------------------------------------------------------------------------

class PlacesImpl extends STCompImpl
   implements ChannelListener, ServiceListener, LoginListener
{

   /**
    * Set of places.
    */
   private Hashtable m_places = new Hashtable();

   /**
    * Places waiting to be opened.
    */
   private Hashtable m_waitingPlaces = new Hashtable();

   /**
    * Channel service API.
    */
   private ChannelService m_cnlService;

   /**
    * Community service API.
    */
   private CommunityService m_commService;

   /**
    * Service flag.
    */
   private boolean m_serviceUp = false;

   /**
    * Set by stop, which removes the service and login listeners, so start adds them back.
    */
   private boolean m_stopped = false;

   //--------------------------------------------------------------------------

   public void changeSection(Integer placeId, Integer sectionId)
   {
      // getPlace searches only m_places, so a place whose channel has not opened yet, or has
      // already closed, is not found and the call does nothing.
      Place place = getPlace(placeId);
      if (place == null) return;

      // The request body is just the target section id. The reply comes back as message type 1 and
      // goes to handleNavigate, which updates my section only on success.
      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeInt(sectionId.intValue());
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // Send the navigate message
      place.getChannel().sendMsg((short) 1, out.toByteArray(), false);

   }

   //--------------------------------------------------------------------------

   public void stop()
   {
      // Only the listeners are removed here; the channel and community service references stay
      // set, so a later start can re-register without waiting for componentLoaded.
      Debug.println(this + ": Stop Called.");
      m_commService.removeServiceListener(this);
      m_commService.removeLoginListener(this);
      // start re-adds the listeners only when this flag is set, so calling start without a prior
      // stop does not register this object twice.
      m_stopped = true;
   }

   //--------------------------------------------------------------------------

   private void sendToMember(Place place, Integer memberId, byte[] data)
   {
      // Body layout is the recipient member id followed by the bytes that buildTextMessage or
      // buildDataMessage produced. Both sendText and sendData go through here.
      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeInt(memberId.intValue());
         out.writeBytes(data);
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // Sent as type 3. A failed delivery comes back as a type 3 message, which channelMsgReceived
      // routes to handleSendToMember.
      place.getChannel().sendMsg((short) 3, out.toByteArray(), true);
   }

   //--------------------------------------------------------------------------

   private void handleSetAttr(Place place, NdrInputStream in)
   {
      // Reply to a setAttribute request (type 10). Fields are read in wire order: member id, then
      // key, then flags. The PlaceMemberEvent constructor takes flags before key.
      Integer memberId = null;
      int     flags    = 0;
      int     key      = 0;

      try {
         memberId = new Integer(in.readInt());
         key      = in.readInt();
         flags    = in.readInt();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // The reply may name a member that has already been removed from the place; in that case it
      // is logged and dropped.
      PlaceMember member = place.getMember(memberId);
      if (member == null) {
         Debug.println("Places: Attr change failed on an unknown member");
         return;
      }

      // The flags are not tested here, so any type 10 reply that names a known member reaches
      // listeners as CHANGE_ATTR_FAILED.
      member.processPlacesEvent(new PlaceMemberEvent(member, PlaceMemberEvent.CHANGE_ATTR_FAILED, flags, key));
   }

   //--------------------------------------------------------------------------

   private void handleSnapshot(Place place, NdrInputStream in)
   {
      // Snapshot header: the id of the member that was subscribed to, then the cookie that
      // subscribeOnMember stored for it.
      Integer snapshotId = null;
      int uniqueId = -1;
      try {
         // We presumed that we will read all the fields related to the sub place
         // so we "mark" the buffer in case something goes wrong and when loads
         // we skip the marks so we can if something goes wrong the next thing
         // in the buffer is the next SubPlace
         in.loadMark();
         snapshotId = new Integer(in.readInt());
         uniqueId = in.readInt();
         in.skipMarks();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // The cookie must match the one still pending. Example: subscribeOnMember stored cookie 42
      // for member 7. A snapshot for member 7 carrying 42 is accepted; one carrying any other
      // value is dropped and the request stays pending.
      if (place.getWaitingSubscriber(snapshotId) != uniqueId) {
         // We sent more than one subscribe request.
         return;
      }

      // Mark the place as a full subscriber.
      place.removeWaitingSubscriber(snapshotId);
      // From here on, isSubscribed is true for this member, so handleEventOnSubscribedMember
      // starts accepting pushed events for it, and subscribeOnMember will not subscribe to it
      // again.
      place.addSubscriber(snapshotId, uniqueId);

      // Body layout: the member count and attribute count, then that many member records, then
      // that many attributes. Each group sits in its own mark, so a short read of one group does
      // not misalign the next.
      int totalSubPlace=0, totalAttrs=0;
      Vector usersVect = new Vector();

      // Attribute events and the combined USERS_ENTERED event are fired on this member, the one
      // the snapshot belongs to.
      PlaceMember sectionRefreshed = place.getMember(snapshotId);

      try {
         in.loadMark();

         // Read both array sizes
         totalSubPlace = in.readInt();
         totalAttrs = in.readInt();
         in.skipMarks();
         in.loadMark();

         // Load the members
         for (int i=0; i<totalSubPlace; i++) {
            // loadMember also adds the member to the place. Users are held back so that they can
            // be announced together. Sections and activities are announced one at a time through
            // memberAdded. A null result (a read error, the place record itself, or an unknown
            // class) only produces a log line there.
            PlaceMember member = loadMember(place, in, snapshotId);

            if ((member != null) && (member instanceof UserInPlace))
               usersVect.addElement(member);
            else
               memberAdded(place, member);
         }
         in.skipMarks();
         in.loadMark(); // the attributes

         // Read each attribute
         for (int i = 0; i < totalAttrs; i++) {
            // Each attribute in the snapshot reaches the subscribed member as an ATTR_CHANGED
            // event, the same id used for pushed attribute changes and for fetched attribute
            // content.
            STExtendedAttribute attr = new STExtendedAttribute(in);
            sectionRefreshed.processPlacesEvent(new PlaceMemberEvent(sectionRefreshed,PlaceMemberEvent.ATTR_CHANGED,attr));
         }
         in.skipMarks();
      } catch (IOException ex) {
         // An exception part way through returns at once. Members already loaded stay in the
         // place, and the users collected so far are never announced.
         ex.printStackTrace();
         return;
      }

      // If we have users send them to the section that we are subscribing
      if (usersVect.size() != 0) {
         // Example: a snapshot with two sections and three users fires SECTION_ADDED twice while
         // loading. It then fires one USERS_ENTERED event carrying an array of the three users.
         UserInPlace[] users = new UserInPlace[usersVect.size()];
         usersVect.copyInto(users);

         sectionRefreshed.processPlacesEvent(
            new SectionEvent(sectionRefreshed,SectionEvent.USERS_ENTERED, users));
      }
   }

   //--------------------------------------------------------------------------

   private void handleAddActivity(Place place, NdrInputStream in)
   {
      // Reply to addActivity (type 30). The body holds a cookie and a flags word.
      int flags      = 0;
      int cookie     = 0;
      try {
         cookie     = in.readInt();
         flags      = in.readInt();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // Only a failing flags value produces an event. A successful add is silent in this handler.
      if (STError.VpkFailed(flags)) {
         place.processPlacesEvent(new PlaceEvent(place, PlaceEvent.ADD_ACTIVITY_FAILED, cookie, flags));
      }
   }

   //--------------------------------------------------------------------------

   private void handleSubscribe(Place place, NdrInputStream in)
   {
      // Subscribe reply (type 20, sub-type 2). Fields: member id, the cookie that
      // subscribeOnMember sent, and the flags.
      Integer memberId = null;
      int uniqueId = -1;
      int flags = 0;
      try {
         memberId = new Integer(in.readInt());
         uniqueId = in.readInt();
         flags = in.readInt();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // removeWaitingSubscriber is called before the comparison, whatever its result. Even a reply
      // to an old request therefore ends the pending state for that member.
      if (place.removeWaitingSubscriber(memberId) != uniqueId) {
         // We sent more than one subscribe request, this is a response to an old request.
         return;
      }

      // The pending entry has already been cleared above, so a reply for an unknown member still
      // allows a later subscribeOnMember to retry.
      PlaceMember member = place.getMember(memberId);
      if (member == null) {
         Debug.println("Places: Subscribe failed on an unknown member");
         return;
      }

      // A matching subscribe reply is always treated as a failure. A successful subscription is
      // recorded only when handleSnapshot receives the snapshot.
      member.processPlacesEvent(new PlaceMemberEvent(member, PlaceMemberEvent.SUBSCRIBE_FAILED, flags));
   }

   //--------------------------------------------------------------------------

   private void handleUnsubscribe(Place place, NdrInputStream in)
   {
      // Unsubscribe notice from the server (type 20, sub-type 3). It carries only the member id.
      Integer memberId = null;
      try {
         memberId = new Integer(in.readInt());
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // The subscription is dropped before the member record, so that no pushed event for this id
      // is accepted afterwards.
      place.removeSubscriber(memberId);
      // Get  the deleted member.
      PlaceMember member = place.removeMember(memberId);

      if (member == null) {
         Debug.println("Places: unsubscribe failed on an unknown member");
         return;
      }

      // A departing user is reported on the section stored in the user object. A removed section
      // or activity is reported on the place.
      if (member instanceof UserInPlace) {
         UserInPlace user = (UserInPlace) member;
         PlaceMember sec = user.getSection();
         sec.processPlacesEvent(new SectionEvent(sec, SectionEvent.USER_LEFT, user));
      } else {
         if (member instanceof Section) {
            place.processPlacesEvent(new PlaceEvent(place, PlaceEvent.SECTION_REMOVED, (Section) member));
         } else {
            if (member instanceof Activity) {
               place.processPlacesEvent(new PlaceEvent(place, PlaceEvent.ACTIVITY_REMOVED, (Activity) member));
            } else {
               Debug.println("Places: Unknown member unsubscribed");
            }
         }
      }

   }

   //--------------------------------------------------------------------------

   private void handleEventActivity(Place place, NdrInputStream in)
   {
      // The activity event is read and ignored.
      try {
         // Activity events (type 21) consist of a short and two ints. They are read and discarded,
         // and no listener is notified.
         in.readShort();
         in.readInt();
         in.readInt();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;

      }
   }

   //--------------------------------------------------------------------------

   public void loggedOut(LoginEvent e)
   {
      // The flag is cleared without sending SERVICE_UNAVAILABLE. The next loggedIn senses the
      // service again, and serviceAvailable sets the flag back.
      m_serviceUp = false;
   }

   //--------------------------------------------------------------------------

   public void getAttributeContent(
      Integer placeId, Integer memberId, int key)
   {
      // Body: the member id and the attribute key. The answer arrives as type 12 and is handled by
      // handleGetAttrContent.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();
      try {
         out.writeInt(memberId.intValue());
         out.writeInt(key);
      } catch (IOException ex) {
         ex.printStackTrace();
         // fall through
      }

      place.getChannel().sendMsg(
         (short) 12, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   private void memberAdded(Place place, PlaceMember member)
   {
      // A null member here comes from loadMember, which returns null on a read error, on an
      // unrecognised member class, and for the record describing the place itself.
      if (member == null) {
         Debug.println("Places: OnAddMember with a null member.");
         return;
      }

      if (member instanceof UserInPlace) {
         // Notify all place members about the user's arrival.
         UserInPlace user = (UserInPlace) member;

         // A single user is wrapped in a one-element array so that listeners receive the same
         // USERS_ENTERED shape that handleSnapshot uses for many users.
         UserInPlace[] users = new UserInPlace[1];
         users[0] = user;

         PlaceMember sub = user.getSection();
         sub.processPlacesEvent(new SectionEvent(sub, SectionEvent.USERS_ENTERED, users));
      } else if (member instanceof Activity) {
         Activity activity = (Activity) member;
         place.processPlacesEvent(new PlaceEvent(place, PlaceEvent.ACTIVITY_ADDED, activity));
      } else if (member instanceof Section) {
         place.processPlacesEvent(new PlaceEvent(place, PlaceEvent.SECTION_ADDED, (Section) member));
      }

   }

   //--------------------------------------------------------------------------

   /**
    * Creates a new places channel.
    */
   private Channel createPlacesChannel(Place place)
   {

      // Invite body: the place name, the display name, and the place type. It is passed to
      // createChannel together with the place service and protocol constants and the requested
      // encryption level.
      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeUTF(place.getName());
         out.writeUTF(place.getDisplayName());
         out.writeInt(place.getPlaceType());
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }

      // Build the component specific header.
      byte[] inviteBody = out.toByteArray();
      // Create a new places channel.
      Channel channel = m_cnlService.createChannel(
         SvcTypes.ST_SVC_TYPE_PLACE, SvcTypes.ST_PROT_TYPE_PLACE, SvcTypes.ST_PROT_VERSION_PLACE,
         place.getRequestedEncLevel(), inviteBody, null);

      // The listener is attached before open, so that channelOpened or channelOpenFailed for this
      // channel reaches this object.
      channel.addChannelListener(this);
      channel.open();
      return channel;
   }

   //--------------------------------------------------------------------------

   protected void processPlaceMemberEvent(PlaceMemberEvent event)
   {
      // Translates member-level requests into channel messages. Each id that is handled is marked
      // consumed; ids not listed here are left unconsumed.
      switch (event.getId()) {

         case PlaceMemberEvent.SUBSCRIBE: {
            subscribeOnMember(event.getPlaceId(), event.getMemberId());
            event.setConsumed(true);
            return;
         }

         case PlaceMemberEvent.UNSUBSCRIBE: {
            unsubscribeOnMember(event.getPlaceId(), event.getMemberId());
            event.setConsumed(true);
            return;
         }

         case PlaceMemberEvent.SEND_TEXT: {
            sendText(event.getPlaceId(), event.getMemberId(), event.getText());
            event.setConsumed(true);
            return;
         }

         case PlaceMemberEvent.SEND_DATA: {
            sendData(event.getPlaceId(), event.getMemberId(), event.getType(), event.getData());
            event.setConsumed(true);
            return;
         }

         case PlaceMemberEvent.CHANGE_ATTR: {
            setAttribute(event.getPlaceId(), event.getMemberId(), event.getAttribute());
            event.setConsumed(true);
            return;
         }

         case PlaceMemberEvent.DELETE_ATTR: {
            removeAttribute(event.getPlaceId(), event.getMemberId(), event.getAttributeKey());
            event.setConsumed(true);
            return;
         }

         case PlaceMemberEvent.GET_ATTR: {
            getAttributeContent(event.getPlaceId(), event.getMemberId(), event.getAttributeKey());
            event.setConsumed(true);
            return;
         }

         // A snapshot request sends nothing over the channel. It is answered by firing
         // FIRE_SNAPSHOT, carrying the requesting listener, on the member itself.
         case PlaceMemberEvent.REQUEST_SNAPSHOT: {
            PlaceMember member = event.getMember();
            member.processPlacesEvent(
               new PlaceMemberEvent(
                  member, PlaceMemberEvent.FIRE_SNAPSHOT,
                  event.getListener()));
            event.setConsumed(true);
            return;
         }

         default: // do nothing
      }
   }

   //--------------------------------------------------------------------------

   protected void processMyselfEvent(MyselfEvent event)
   {
      // CHANGE_SECTION is the only myself request handled here. Any other myself event is left
      // unconsumed.
      switch (event.getId()) {

         case MyselfEvent.CHANGE_SECTION: {
            changeSection(event.getPlaceId(), event.getSectionId());
            event.setConsumed(true);
            return;
         }

         default: // do nothing
      }
   }

   //--------------------------------------------------------------------------

   public void loggedIn(LoginEvent e)
   {
      // Sensing the place service is what eventually triggers serviceAvailable, which sets
      // m_serviceUp and sends SERVICE_AVAILABLE.
      m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
   }

   //--------------------------------------------------------------------------

   private byte[] buildTextMessage(String text)
   {

      // The leading int 1 tags the buffer as text. dispatchIncomingMessage on the receiving side
      // reads the same tag before the UTF string.
      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeInt(1);
         out.writeUTF(text);
      } catch (IOException ex) {
         ex.printStackTrace();
         return null; // fail
      }
      return out.toByteArray();
   }

   //--------------------------------------------------------------------------

   private byte[] buildDataMessage(int type, byte[] data)
   {

      // The leading int 2 tags the buffer as client data. It is followed by the caller's data type
      // and bytes, in the order that case 2 of dispatchIncomingMessage reads them.
      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeInt(2);
         out.writeInt(type);
         out.writeBytes(data);
      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }

      return out.toByteArray();
   }

   //--------------------------------------------------------------------------

   public void sendData(Integer placeId, Integer memberId, int type, byte[] data)
   {
      // The member id is not checked locally. The server reports a bad destination through a type
      // 3 reply, which handleSendToMember turns into SEND_FAILED.
      Place place = getPlace(placeId);
      if (place == null) return;

      byte[] messageBuffer = buildDataMessage(type, data);

      sendToMember(place, memberId, messageBuffer);
   }

   //--------------------------------------------------------------------------

   protected void processPlacesEvent(PlacesEvent event)
   {
      // Routes by the runtime class of the event. An event that is none of the four classes
      // produces no action.
      if (event instanceof PlaceEvent) {
         processPlaceEvent((PlaceEvent)event);
         return;
      }

      if (event instanceof PlaceMemberEvent) {
         processPlaceMemberEvent((PlaceMemberEvent)event);
         return;
      }

      if (event instanceof SectionEvent) {
         processSectionEvent((SectionEvent)event);
         return;
      }

      if (event instanceof MyselfEvent) {
         processMyselfEvent((MyselfEvent)event);
         return;
      }
   }

   //--------------------------------------------------------------------------

   public void channelOpened(ChannelEvent eventArg)
   {
      // Every channel opened in the session reaches this listener, so channels of other services
      // are filtered out first.
      Channel channel = eventArg.getChannel();
      // Only channels with the service type and protocol type that createPlacesChannel uses are
      // handled here.
      if ((channel.getServiceType() != SvcTypes.ST_SVC_TYPE_PLACE) ||
          (channel.getProtocolType() != SvcTypes.ST_PROT_TYPE_PLACE)) {
         return;
      }

      // The place moves from the waiting table to m_places under the same channel key. From now on
      // getPlace finds it, and channelMsgReceived decodes its messages.
      Place place = (Place) m_waitingPlaces.remove(channel);
      // The encryption level actually granted by the channel is stored; it is later reported in
      // the ENTERED event that loadMember fires.
      place.setEncLevel(channel.getEncLevel());

      // Move place to the entered list.
      m_places.put(channel, place);

      // Enter request body: the password, the stage flag, the publish mode and the creation mode
      // (the two modes narrowed to shorts). It is sent as type 0; the reply of type 0 goes to
      // handleEntered.
      NdrOutputStream out = new NdrOutputStream();
      try {
         out.writeUTF(place.getPassword());
         out.writeBoolean(place.getToStage());
         out.writeShort((short)place.getPublishMode());
         out.writeShort((short)place.getCreationMode());
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // Enter the Place
      place.getChannel().sendMsg((short) 0,out.toByteArray(), true);
   }

   //--------------------------------------------------------------------------

   private void handleEntered(Place place, NdrInputStream in)
   {
      Integer memberId = null;
      Integer sectionId = null;
      try {
         memberId = new Integer(in.readInt());
         sectionId = new Integer(in.readInt());
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // Both values are stored before subscribing, because loadMember compares incoming member ids
      // against my section and myself to reuse those objects rather than create duplicates.
      place.setMySection(sectionId);
      place.setMyself(memberId);

      // Become a subscriber in Place.
      subscribeOnMember(place.getPlaceId(), new Integer(0));
   }

   //--------------------------------------------------------------------------

   private void handleAddAllowedUsersFailed(Place place, NdrInputStream in)
   {
      // Reply to addAllowedUsers (type 50): the section id, then the flags.
      Integer sectionId = null;
      int flags = 0;

      // read the message
      try {
         sectionId = new Integer(in.readInt());
         flags = in.readInt();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // Section id 0 addresses the place itself, matching the 0 that processPlaceEvent passes for
      // place-wide allowed users. Any other id must name a known section.
      if (STError.VpkFailed(flags)) {
         PlaceMember sec; //subplace.
         PlacesEvent event;
         if (sectionId.intValue() == 0) { //the Place
            sec = place;
            event = new PlaceEvent(place, PlaceEvent.ADD_ALLOWED_USERS_FAILED, flags);
         } else {
            sec = place.getMember(sectionId);
            if (sec == null) {
               Debug.println("Places: Add allowed users failed on an unknown section");
               return;
            }
            event = new SectionEvent(sec, SectionEvent.ADD_ALLOWED_USERS_FAILED, flags);
         }
         sec.processPlacesEvent(event);
      }
   }

   //--------------------------------------------------------------------------

   protected void processSectionEvent(SectionEvent event)
   {
      // what is the event type?
      switch (event.getId()) {

         // Section requests are turned into allowed-user updates for that section. Other section
         // event ids are left unconsumed.
         case SectionEvent.ADD_ALLOWED_USERS: {
            addAllowedUsers(event.getPlaceId(), event.getSectionId(), event.getAllowedUsers());
            event.setConsumed(true);
            return;
         }

         case SectionEvent.REMOVE_ALLOWED_USERS: {
            removeAllowedUsers(event.getPlaceId(), event.getSectionId(), event.getAllowedUsers());
            event.setConsumed(true);
            return;
         }

         default: // do nothing
      }
   }

   //--------------------------------------------------------------------------

   public void start()
   {
      // start assumes the channel service was already found, either by the constructor or by
      // componentLoaded.
      Debug.println(this + ": Start Called.");

      Debug.stAssert(m_cnlService != null);

      // A start after stop adds back the listeners that stop removed.
      if (m_stopped) {
         m_stopped = false;
         m_commService.addServiceListener(this);
         m_commService.addLoginListener(this);
         // If the user is already logged in while the place service is marked down, the service is
         // sensed at once instead of waiting for the next loggedIn.
         if (m_serviceUp == false && m_commService.isLoggedIn()) {
            m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
         }
      }
   }

   //--------------------------------------------------------------------------

   /**
    * Subscribes to a place member.
    * @param placeId the place id
    * @param memberId the id of the place member
    */
   private void subscribeOnMember(Integer placeId, Integer memberId)
   {
      // Requests are dropped for a place that is not entered. Duplicate requests are suppressed
      // while a subscription is active or still pending.
      Place place = getPlace(placeId);
      if (place == null) return;

      if (place.isSubscribed(memberId) || place.isWaitingSubscriber(memberId))
         return;

      // A fresh cookie is stored as pending. handleSnapshot and handleSubscribe compare the cookie
      // echoed back with this stored value to tell current replies from stale ones.
      int cookie = STCompPart.getUniqueId();
      place.addWaitingSubscriber(memberId, cookie);

      NdrOutputStream out = new NdrOutputStream();
      try {
         // Body: the short 2, the member id, false, and the cookie. The value 2 is also the
         // sub-type under which handleEventMembers routes subscribe replies.
         out.writeShort(2);
         out.writeInt(memberId.intValue());
         out.writeBoolean(false);
         out.writeInt(cookie);
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      place.getChannel().sendMsg((short) 20, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   private void handleSendToMember(Place place, NdrInputStream in)
   {
      // Reply to sendToMember (type 3): the member the message was addressed to, then a result
      // code.
      Integer senderId = null;
      int  code = 0;
      try {
         senderId = new Integer(in.readInt());
         code = in.readInt();

      } catch(IOException ex) {
         ex.printStackTrace();
         return;
      }
      PlaceMember member = place.getMember(senderId);
      if (member == null) {
         Debug.println("Places: Send result on an unknown member");
         return;
      }
      // The code is not tested, so every type 3 reply that names a known member is delivered as
      // SEND_FAILED with that code.
      member.processPlacesEvent(new PlaceMemberEvent(member,PlaceMemberEvent.SEND_FAILED, code));
   }

   //--------------------------------------------------------------------------

   public void addActivity(Integer placeId, int type, byte[] data)
   {
      // Body: the activity type followed by its data. It is sent as type 30; only a failing reply
      // reaches listeners, through handleAddActivity.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();
      try {
         out.writeInt(type);
         out.writeBytes(data);
      } catch (IOException ex) {
         ex.printStackTrace();
         return; // fail;
      }

      place.getChannel().sendMsg(
         (short) 30,out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   public void componentLoaded(STCompApi comp)
   {
      // Services may load after this component. Each reference is taken only while still null, so
      // a service already found by the constructor is not replaced.
      if (m_cnlService == null && comp instanceof ChannelService) {
         m_cnlService = (ChannelService) comp;
      }

      if (m_commService == null && comp instanceof CommunityService) {
         m_commService = (CommunityService) comp;
         // Listeners are registered once, when the community service is first captured. If the
         // user is already logged in, the service is sensed immediately.
         m_commService.addServiceListener(this);
         m_commService.addLoginListener(this);

         if (m_serviceUp == false && m_commService.isLoggedIn()) {
            m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
         }
      }
   }

   //--------------------------------------------------------------------------

   public void enterPlace(Place place)
   {
      // The channel is stored on the place and used as the key in the waiting table. The channel
      // callbacks later look the place up by that channel.
      Channel channel = createPlacesChannel(place);
      place.setChannel(channel);
      m_waitingPlaces.put(channel, place);
   }

   //--------------------------------------------------------------------------

   public void leavePlace(Integer placeId, int reason)
   {
      // Closing the channel is the only step. channelClosed then removes the place from m_places
      // and fires LEFT with the close reason.
      Place place = getPlace(placeId);
      if (place == null) return;

      place.getChannel().close(reason, null);
   }

   //--------------------------------------------------------------------------

   private Place getPlace(Integer placeId)
   {
      // This is a linear search by place id. It iterates a shallow copy, so a put or remove made
      // by a channel callback does not change the set being enumerated. It returns null for
      // waiting or unknown places.
      Hashtable places = (Hashtable)m_places.clone();
      for (Enumeration en = places.elements(); en.hasMoreElements();) {
         Place target = (Place) en.nextElement();

         if (target.getPlaceId().equals(placeId)) {
            return target;
         }
      }

      return null;
   }

   //--------------------------------------------------------------------------

   public void setAttribute(
      Integer placeId, Integer memberId, STExtendedAttribute attr)
   {
      // Body: the member id, then the key and the value wrapped in a mark, like the marked groups
      // that the read side consumes with loadMark and skipMarks. It is sent as type 10; replies go
      // to handleSetAttr.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeInt(memberId.intValue());
         out.startMark();
         out.writeInt(attr.getKey()); // id
         out.writeBytes(attr.getValue());
         out.dumpMarks();
      } catch (IOException ex) {
         ex.printStackTrace();
         // fall through
      }

      place.getChannel().sendMsg(
         (short) 10, out.toByteArray(), true);
   }

   //--------------------------------------------------------------------------

   public PlacesImpl(STSession session)
      throws DuplicateObjectException
   {
      // The services are looked up from the session. If either is not loaded yet it stays null,
      // and componentLoaded fills it in later.
      super("com.pelrara.sametime.places.PlacesComp", session);

      String APIrole = "com.pelrara.sametime.community.STBase";
      m_cnlService =
         (ChannelService) session.getCompApi(APIrole);

      m_commService =
         (CommunityService) session.getCompApi(APIrole);

      // Listeners are added here only when the community service was found. Otherwise
      // componentLoaded registers them when that service appears.
      if (m_commService != null) {
         m_commService.addServiceListener(this);
         m_commService.addLoginListener(this);
       }
   }

   //--------------------------------------------------------------------------

   public void removeAttribute(Integer placeId, Integer memberId, int key)
   {
      // Body: the member id and the key. It is sent as type 11, and replies are handled by
      // handleRemoveAttr.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeInt(memberId.intValue());
         out.writeInt(key);
      } catch (IOException ex) {
         ex.printStackTrace();
         // fall through
      }

      place.getChannel().sendMsg(
         (short) 11, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   public void invite15Client(Integer placeId, STUser user, String invText, boolean auto)
   {
      // Body: the user's id, name and login id, the invitation text, and the auto flag. It is sent
      // as type 5; a declined invitation returns as type 5 and reaches handleInviteDeclined.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();

      try {
         user.getId().dump(out);
         out.writeUTF(user.getName());

         // The login id field is written for a plain STUser as well, so the order of the later
         // fields is the same in both cases.
         if (user instanceof STUserInstance) {
            STUserInstance uInst = (STUserInstance) user;

            out.writeUTF(uInst.getLoginId().getId());
         } else {
            out.writeUTF("");
         }

         out.writeUTF(invText);
         out.writeBoolean(auto);
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      place.getChannel().sendMsg((short) 5, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   public boolean isServiceUp()
   {
      return m_serviceUp;
   }

   //--------------------------------------------------------------------------

   private void handleGetAttrContent(Place place, NdrInputStream in)
   {
      // Reply to getAttributeContent (type 12): the member id, an error code, then the attribute
      // id. The value follows only when the code reports success.
      Integer memberId = null;
      int attrId = 0;
      int errCode = 0;

      try {
         memberId = new Integer(in.readInt());
         errCode = in.readInt(); // error code
         attrId = in.readInt();
      } catch(IOException ex) {
         ex.printStackTrace();
         return;
      }

      PlaceMember member = place.getMember(memberId);
      if (member == null) {
         Debug.println("PLACES:Got attribute content on an unknown member");
         return;
      }

      // A server-side failure is passed on with the server's own code.
      if (STError.VpkFailed(errCode)) {
         member.processPlacesEvent( new PlaceMemberEvent(member, PlaceMemberEvent.GET_ATTR_FAILED, attrId, errCode));
         return;
      }

      // Read the attribute value
      byte[] value;
      // A value that cannot be read is reported as GET_ATTR_FAILED with ST_INVALID_DATA, so the
      // caller always receives either a value or a failure.
      try {
         value = in.readBytes();
      } catch(IOException ex) {
         // Can't read the value
         member.processPlacesEvent(new PlaceMemberEvent(member, PlaceMemberEvent.GET_ATTR_FAILED, attrId, STError.ST_INVALID_DATA));
         return;
      }

      // A fetched value is delivered as ATTR_CHANGED, so listeners handle fetched and pushed
      // attribute values the same way.
      STExtendedAttribute attr = new STExtendedAttribute(attrId, value);
      member.processPlacesEvent(new PlaceMemberEvent(member,PlaceMemberEvent.ATTR_CHANGED,attr));
   }

   //--------------------------------------------------------------------------

   private int getScope(Place place, Integer destId)
   {
      // Maps a destination to a scope number: 0 (the place) gives 3, a section gives 2, a user
      // gives 1. An unknown id or any other member kind gives -1. Example: text addressed to a
      // known section id gives scope 2.
      if (destId.intValue() == 0) {
         return 3;
      }

      PlaceMember destMember = place.getMember(destId);
      if (destMember == null) {
         Debug.println("Places: Got a message to an unknown destination");
         return -1;
      }

      // Determine member type
      if (destMember instanceof Section) {
         return 2;
      }

      if (destMember instanceof UserInPlace) {
         return 1;
      }

      Debug.println("Places: can't get the message scope.");
      return -1;
   }

   //--------------------------------------------------------------------------

   private void unsubscribeOnMember(Integer placeId, Integer memberId)
   {
      // Only an active subscription is cancelled. A request still pending in the waiting table is
      // not touched.
      Place place = getPlace(placeId);
      if (place == null) return;

      if (!place.isSubscribed(memberId)) return;

      // Local state is cleared before sending, so events that arrive for this member in the
      // meantime are already ignored by handleEventOnSubscribedMember.
      place.removeSubscriber(memberId);

      NdrOutputStream out = new NdrOutputStream();

      try {
         // Body: the short 3, the member id, and false. No cookie is sent, because unsubscribe
         // replies are not matched to requests.
         out.writeShort(3);
         out.writeInt(memberId.intValue());
         out.writeBoolean(false);
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      place.getChannel().sendMsg((short) 20, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   private void handleGetProperties(Place place, NdrInputStream in)
   {
      // Reply to getProperties (type 2): the sender id and an error code, in a mark, then a member
      // record in the format that loadMember reads.
      Integer senderId = null;
      int errCode = 0;

      try {
         in.loadMark();
         senderId = new Integer(in.readInt());
         errCode = in.readInt();
         in.skipMarks();
      } catch(IOException ex) {
         ex.printStackTrace();
         return;
      }

      // On failure, the messages queued for this sender are left where they are and no event is
      // fired.
      if (STError.VpkFailed(errCode)) {
         // If get properties failed there is nothing we can do about it.
         return;
      }

      // loadMember adds the sender to the place, so later messages from it are dispatched directly
      // by handleMsgFromMember.
      PlaceMember member = loadMember(place, in, senderId);
      if (member == null) {
         return;
      }

      // GetProperties succeeded. Dump all the stalled messages to the listeners.
      Vector messages = place.getMessages(member.getMemberId());

      for (Enumeration en = messages.elements(); en.hasMoreElements();) {
         IncomingMessage message = (IncomingMessage) en.nextElement();
         dispatchIncomingMessage(
            place, member, message.getReceiverId(), message.getMessage());
      }
   }

   //--------------------------------------------------------------------------

   public void setMyIdInActivity(Integer placeId, Integer activityId, String id)
   {
      // Body: the id string, then the activity id. It is sent as type 60, which channelMsgReceived
      // has no case for, so no reply is decoded.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();

      try {
         out.writeUTF(id);
         out.writeInt(activityId.intValue());
      } catch (IOException ex) {
         ex.printStackTrace();
         // fall through
      }

      place.getChannel().sendMsg((short) 60, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   private void dispatchIncomingMessage(
      Place place, PlaceMember member, Integer receiverId, byte[] msgBuf)
   {
      // Decodes the inner buffer built by buildTextMessage or buildDataMessage. The first int
      // selects text (1) or client data (2); any other tag is ignored.
      NdrInputStream in = new NdrInputStream(msgBuf);

      int type = 0;
      String text = null;

      try {
         type = in.readInt();
         switch (type) {
            case 1: // text message
               text = in.readUTF();
               textMessageReceived(place, member, receiverId, text);
               break;

            case 2: // client data
               int clientDataType = in.readInt();
               byte[] clientData = in.readBytes();
               dataMessageReceived(place, member, receiverId, clientDataType, clientData);
               break;
         }
      } catch (IOException ex) {
         ex.printStackTrace();
      }

   }

   //--------------------------------------------------------------------------

   public void channelClosed(ChannelEvent eventArg)
   {
      // Only entered places are in m_places. A channel that is still waiting, or that belongs to
      // another service, is ignored here.
      Channel channel = eventArg.getChannel();

      // if places does not contain the channel is not a places channel.
      if (!m_places.containsKey(channel)) {
         return;
      }
      // Get the Place.
      Place place = (Place) m_places.remove(channel);

      // A place that never got in is reported with ENTER_FAILED, the same id channelOpenFailed
      // uses, so listeners see one id for a failed enter either way.
      PlaceEvent evt = new PlaceEvent(place,(place.isInPlace() ? PlaceEvent.LEFT : PlaceEvent.ENTER_FAILED), eventArg.getReason());
      place.processPlacesEvent(evt);

      // A close with ST_SERVICE_NONAVAIL while the service is marked up flips the flag, sends the
      // service-down event and senses the service again, so serviceAvailable fires once it comes
      // back. The m_serviceUp check means that several channels closing this way produce only one
      // down event.
      if (eventArg.getReason() == STError.ST_SERVICE_NONAVAIL && m_serviceUp) {
         //Send the service down event.
         m_serviceUp = false;
         sendEvent(new PlacesServiceEvent(this, PlacesServiceEvent.SERVICE_UNAVAILABLE));
         m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
      }

   }

   //--------------------------------------------------------------------------

   public void removeAllowedUsers(Integer placeId, Integer sectionId, STUser[] users)
   {
      // Body: the section id (0 for the place), the user count, and each user's id in array order.
      // It is sent as type 51; replies go to handleRemoveAllowedUsersFailed.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();
      try {
         out.writeInt(sectionId.intValue());
         out.writeInt(users.length);

         for (int i=0; i<users.length; i++) {
            users[i].getId().dump(out);
         }
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      place.getChannel().sendMsg(
         (short) 51, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   private void handleRemoveAttr(Place place,  NdrInputStream in)
   {
      // Reply to removeAttribute (type 11): the member id, the key, and the flags.
      Integer memberId = null;
      int  key = 0;
      int  flags = 0;

      try {
         memberId = new Integer(in.readInt());
         key = in.readInt(); // read the key
         flags = in.readInt();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      PlaceMember member = place.getMember(memberId);
      if (member ==  null) {
         Debug.println("Places: Attr remove failed on an unknown member");
         return;
      }

      // As in handleSetAttr, the flags are not tested, so every reply that names a known member is
      // reported as DELETE_ATTR_FAILED.
      member.processPlacesEvent(new PlaceMemberEvent(member, PlaceMemberEvent.DELETE_ATTR_FAILED, flags, key));
   }

   //--------------------------------------------------------------------------

   private void getProperties(Place place, Integer memberId)
   {
      // Asks the server for one member's record. The answer of type 2 is decoded by
      // handleGetProperties, which also replays any queued messages from that member.
      NdrOutputStream out = new NdrOutputStream();
      try {
         out.writeInt(memberId.intValue());
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      place.getChannel().sendMsg((short) 2, out.toByteArray(), false);
   }

   //--------------------------------------------------------------------------

   private void handleMsgFromMember(Place place, NdrInputStream in)
   {
      // Message from a member (type 4): the sender id, the receiver id, and the inner message
      // buffer.
      Integer senderId = null;
      Integer receiverId = null;
      byte[] msgbuf;

      try {
         senderId = new Integer(in.readInt());
         receiverId = new Integer(in.readInt());
         msgbuf = in.readBytes();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      // The sender must be known in order to build the event, so a message from an unknown sender
      // is held until its properties arrive.
      PlaceMember senderMember = place.getMember(senderId);

      // Retrieve the sender's info
      if (senderMember == null) {
         IncomingMessage message = new IncomingMessage(senderId, receiverId, msgbuf);

         // The properties request is sent only when addMessage returns false, so further messages
         // from the same unknown sender do not each trigger another request.
         if (!place.addMessage(message)) {
            // Get the sender
            getProperties(place, senderId);
            return;
         }
      } else {
         // Sender is known, dispatch the message.
         dispatchIncomingMessage(place, senderMember, receiverId, msgbuf);
      }
   }

   //--------------------------------------------------------------------------

   private void handleEventOnSubscribedMember(Place place, NdrInputStream in)
   {
      // Pushed event (type 20, sub-type 1): an event type, then the id of the subscribed member it
      // came from, then fields that depend on the type.
      Integer evOriginatorId = null;
      short type = -1; // event type

      try {
         type = in.readShort();
         evOriginatorId = new Integer(in.readInt());
      } catch (IOException ex) {
         ex.printStackTrace();
          return;
      }

      // Events from members this client is not subscribed to are dropped without reading the rest
      // of the body.
      if (!place.isSubscribed(evOriginatorId)) {
         return;
      }

      PlaceMember destPlaceMember = place.getMember(evOriginatorId);

      // Type 0 adds a member. The originator id is passed to loadMember, which uses it as the
      // user's section for protocol versions below 5.
      if (type == 0) { // add member
         PlaceMember member = loadMember(place, in, evOriginatorId);
         if (member == null) {
            Debug.println("Places: Type mismatch on add member");
            return;
         }
         memberAdded(place, member);
         return;
      }

      if (type == 1) { // remove member
         Integer removedId = null;

         try {
            removedId = new Integer(in.readInt());
         } catch (IOException ex) {
            ex.printStackTrace();
            return;
         }

         // Type 1 removes a member. An id that was not in the place is ignored.
         PlaceMember removedMember = place.removeMember(removedId);

         if (removedMember == null) {
            return;
         }

         // "Pack" the removed member into an event and process it
         PlacesEvent puEvent;

         if (removedMember instanceof UserInPlace) {
            UserInPlace userInPlace = (UserInPlace) removedMember;
            // A departing user is reported on the originating member, cast to a section. Removed
            // sections and activities are reported as place events, still fired through the
            // originator.
            puEvent = new SectionEvent((Section) destPlaceMember, SectionEvent.USER_LEFT, userInPlace);

         } else if (removedMember instanceof Section) {
            puEvent = new PlaceEvent(place, PlaceEvent.SECTION_REMOVED, (Section) removedMember );

         } else if (removedMember instanceof Activity) {
            puEvent = new PlaceEvent(place, PlaceEvent.ACTIVITY_REMOVED, (Activity) removedMember);

         } else {
            Debug.println("Places: Unknown member on delete member");
            return;
         }

         destPlaceMember.processPlacesEvent(puEvent);
         return;
      }

      // Type 4 carries a new attribute value followed by the modifier's id. The id is read only to
      // consume it.
      if (type == 4) { // attribute content
         STExtendedAttribute attr;
         try {
            attr = new STExtendedAttribute(in);
            new Integer(in.readInt()); // modifier
         } catch( IOException ex) {
            ex.printStackTrace();
            return;
         }
         destPlaceMember.processPlacesEvent(new PlaceMemberEvent(destPlaceMember, PlaceMemberEvent.ATTR_CHANGED, attr));
         return;
      }

      // Type 3 is a deleted attribute: the flags are passed on and the modifier id is consumed.
      // Event types other than 0, 1, 3 and 4 are ignored.
      if (type == 3) {
         int flags = 0;

         try {
            flags = in.readInt();
            new Integer(in.readInt()); // modifier
         } catch (IOException ex) {
            ex.printStackTrace();
            return;
         }
         destPlaceMember.processPlacesEvent(new PlaceMemberEvent(destPlaceMember, PlaceMemberEvent.ATTR_DELETED, flags));
         return;
      }
   }

   //--------------------------------------------------------------------------

   private PlaceMember loadMember(Place place, NdrInputStream in, Integer memberId)
   {
      // Record layout: the member id, a class short, then class-specific fields. The whole record
      // is in a mark, so skipMarks moves past any trailing fields this code does not read.
      PlaceMember member = null;

      try {
         // Mark because we don't know compatibility
         in.loadMark();

         // Load common part
         Integer puId = new Integer(in.readInt());
         short memberClass = in.readShort();

         switch (memberClass)
         {
            // The place's own record does not create a member. It fires ENTERED using my section
            // and the encryption level stored earlier, and leaves the result null.
            case 1: // the place itself
               String placeName = in.readUTF();
               boolean toStage = in.readBoolean();
               boolean pub = in.readBoolean();
               int type = in.readInt();

               String plName = in.readUTF();
               place.processPlacesEvent(new PlaceEvent(place, PlaceEvent.ENTERED, placeName,
                  place.getMySection(), place.getEncLevel(), pub, toStage, type, plName));
               break;

            case 2: // section

               int subPlaceType = in.readInt();
               // Compare puId with My section id
               PlaceMemberImpl mySec = place.getMySection();

               // The record for my own section reuses the existing section object, so the object
               // that listeners already hold stays current instead of being replaced by a copy.
               if (puId.equals(mySec.getMemberId())) {
                  // MySection found. Associate
                  member = mySec;
               } else {
                  member = new Section(getSession(), place, puId,subPlaceType);
               }
               break;

            case 3: // user in place
               STId stid = new STId(in);
               STLoginId lid = new STLoginId(in.readUTF(), stid.getCommunityName());
               String moodText = in.readUTF();
               short fmlyId = in.readShort();
               int extInfo = in.readInt();
               Integer puInSec;

               // Protocol version 5 and later carry the user's section id. Older versions do not,
               // so the id of the member the record arrived for is used. Example: a snapshot for
               // section 9 on version 4 puts every user in section 9.
               if ( place.getChannel().getProtocolVersion() >= 5 ) {
                  puInSec = new Integer(in.readInt());
               } else {
                  puInSec = memberId;
               }

               Section sec = (Section) place.getMember(puInSec);
               UserInPlace myInplace = place.getMyselfInPlace();

               // My own record updates the section of the existing myself object instead of
               // creating a second UserInPlace for me.
               if (puId.equals(myInplace.getMemberId())) {
                  myInplace.m_section = sec;
                  member = myInplace;
               } else {
                  member = new UserInPlace(getSession(), puId, place, sec, stid, moodText, lid, fmlyId, extInfo);
               }
               break;

            case 4: // activity

               int aType =  in.readInt();
               byte[] actInfo = in.readBytes();
               Integer snapShotId = new Integer(in.readInt());
               boolean followStage = in.readBoolean();

               // The activity counts as mine when its snapshot id equals my member id in the
               // place.
               boolean myActivity =  place.getMyselfInPlace().getMemberId().equals(snapShotId);

               member = new Activity(getSession(), place, puId, aType, actInfo, myActivity, followStage);
               break;
         }

         // An unrecognised member class leaves the result null, and the mark still skips its
         // fields.
         in.skipMarks();

      } catch (IOException ex) {
         ex.printStackTrace();
         return null;
      }

      // Add the member to the place
      if (member != null) {
         // Every member that is created or reused is added to the place here, so callers such as
         // handleSnapshot and handleGetProperties need not add it themselves.
         place.addMember(member);
      }

      return member;
   }

   //--------------------------------------------------------------------------

   public void addAllowedUsers(Integer placeId, Integer sectionId, STUser[] users)
   {
      // Same layout as removeAllowedUsers, sent as type 50. Section id 0 means the whole place; a
      // failing reply is handled by handleAddAllowedUsersFailed.
      Place place = getPlace(placeId);
      if (place == null) return;

      NdrOutputStream out = new NdrOutputStream();
      try {
         out.writeInt(sectionId.intValue());
         out.writeInt(users.length);

         for (int i=0; i<users.length; i++) {
            users[i].getId().dump(out);
         }
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      place.getChannel().sendMsg((short) 50, out.toByteArray(), false);
   }

   //---------------------------------------------------------------------------

   private void handleNavigate(Place place, NdrInputStream in)
   {
      // Navigate reply (type 1): the flags first, then the section id.
      int flags = 0;
      Integer sectionId = null;
      try {
         flags = in.readInt();
         sectionId = new Integer(in.readInt());
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }

      MyselfInPlace myself = place.getMyselfInPlace();
      if ( STError.VpkFailed(flags) ) {
         myself.processPlacesEvent(
            new MyselfEvent(myself, MyselfEvent.CHANGE_SECTION_FAILED,flags));
         return;
      }

      // On success the new section id is stored before the event is built, so SECTION_CHANGED
      // carries the section object that getMySection now returns.
      place.setMySection(sectionId);
      myself.processPlacesEvent(
         new MyselfEvent(myself, MyselfEvent.SECTION_CHANGED, place.getMySection()));
   }

   //--------------------------------------------------------------------------

   public void channelOpenFailed(ChannelEvent eventArg)
   {

      // Only channels still in the waiting table belong to a pending enter. Any other failed
      // channel is ignored.
      Channel channel = eventArg.getChannel();
      if (!m_waitingPlaces.containsKey(channel)) {
         return;
      }

      // Get the waiting place.
      Place place = (Place)m_waitingPlaces.remove(channel);
      place.processPlacesEvent(
         new PlaceEvent(place,
            PlaceEvent.ENTER_FAILED, eventArg.getReason()));
   }

   //--------------------------------------------------------------------------

   public void channelMsgReceived(ChannelEvent eventArg)
   {

      // Messages are decoded only for entered places. Messages for waiting places, or on channels
      // of other services, are dropped.
      Channel channel = eventArg.getChannel();

      // Get the Place.
      Place place = (Place)m_places.get(channel);

      if (place == null) {
         // Not an entered places channel.
         return;
      }

      NdrInputStream in = new NdrInputStream(eventArg.getData());

      // The reply types match the request types sent by this class: 0 enter, 1 navigate, 2
      // properties, 3 send, 5 invite, 10 to 12 attributes, 20 member events, 30 activity, 50 and
      // 51 allowed users. Type 4 and type 21 only arrive. Unlisted types are dropped.
      switch (eventArg.getMessageType()) {
         case 0:
            handleEntered(place,in);
            break;


         case 20:
            handleEventMembers(place, in);
            break;

         case 21:
            handleEventActivity(place, in);
            break;

         case 2:
            handleGetProperties(place, in);
            break;

         case 3:
            handleSendToMember(place,in);
            break;

         case 30:
            handleAddActivity(place,in);
            break;

         case 1:
            handleNavigate(place,in);
            break;

         case 50:
            handleAddAllowedUsersFailed(place,in);
            break;

         case 51:
            handleRemoveAllowedUsersFailed(place,in);
            break;

         case 4:
            handleMsgFromMember(place,in);
            break;

         case 10:
            handleSetAttr(place,in);
            break;

         case 11:
            handleRemoveAttr(place,in);
            break;

         case 12:
            handleGetAttrContent(place,in);
            break;

         case 5:
            handleInviteDeclined(place,in);
            break;
      }
   }

   //--------------------------------------------------------------------------

   private void handleInviteDeclined(Place place, NdrInputStream in)
   {
      // Declined invitation (type 5): the declining user instance, then a reason code, both passed
      // on as INVITE_15_USER_FAILED.
      STUserInstance inviter = null;
      int reason = 0;
      try {
         inviter = new STUserInstance(in);
         reason = in.readInt();

      } catch( IOException ex) {
         ex.printStackTrace();
         return;
      }

      place.processPlacesEvent(new PlaceEvent(place,PlaceEvent.INVITE_15_USER_FAILED, inviter,reason));
   }

   //--------------------------------------------------------------------------

   private void handleRemoveAllowedUsersFailed(Place place, NdrInputStream in)
   {
      // Reply to removeAllowedUsers (type 51), handled like handleAddAllowedUsersFailed: section 0
      // means the place, and only failing flags produce an event.
      Integer sectionId = null;
      int flags = 0;

      // read the message
      try {
         sectionId = new Integer(in.readInt());
         flags = in.readInt();
      } catch(IOException ex) {
         ex.printStackTrace();
         return;
      }

      if (STError.VpkFailed(flags)) {
         PlaceMember pm; //subplace.
         PlacesEvent event;
         if (sectionId.intValue() == 0) { //the Place
            pm = place;
            event = new PlaceEvent(place, PlaceEvent.REMOVE_ALLOWED_USERS_FAILED, flags);
         } else {
            pm = place.getMember(sectionId); // subplace.
            if (pm == null) {
               Debug.println("Places: Remove allowed users failed on an unknown section");
               return;
            }
            event  = new SectionEvent(pm, SectionEvent.REMOVE_ALLOWED_USERS_FAILED, flags);
         }
         pm.processPlacesEvent(event);
      }
   }

   //--------------------------------------------------------------------------

   private void textMessageReceived(Place place,
                                    PlaceMember member,
                                    Integer destId,
                                    String text)
   {
      // All incoming text is reported on myself with the sender and the scope. A scope of -1 means
      // getScope could not classify the destination; the event is still fired.
      int scope = getScope(place, destId);
      MyselfInPlace myself = place.getMyselfInPlace();
      myself.processPlacesEvent(
         new MyselfEvent(myself, MyselfEvent.TEXT_RECEIVED,
                         member, scope, text));
   }

   //--------------------------------------------------------------------------

   private void dataMessageReceived(Place place,
                                    PlaceMember sourceMember,
                                    Integer destId,
                                    int type,
                                    byte[] data)
   {
      // Same as textMessageReceived but for client data: the sender's data type and bytes are
      // passed on with the scope.
      int scope = getScope(place,destId);
      MyselfInPlace me = place.getMyselfInPlace();
      me.processPlacesEvent(
         new MyselfEvent(me, MyselfEvent.DATA_RECEIVED,
                         sourceMember, scope, type, data));
   }

   //--------------------------------------------------------------------------

   private void handleEventMembers(Place place, NdrInputStream in)
   {

      // Second-level dispatch for type 20 messages. The leading short selects snapshot (0), pushed
      // member event (1), subscribe reply (2) or unsubscribe notice (3).
      short type = 0;
      try {
         type = in.readShort();
      } catch (IOException ex) {
         ex.printStackTrace();
         return;
      }
      switch (type) {
         case 0:
            handleSnapshot(place, in);
            break;

         case 1:
            handleEventOnSubscribedMember(place, in);
            break;

         case 2:
            handleSubscribe(place, in);
            break;

         case 3:
            handleUnsubscribe(place, in);
            break;

         default:
            Debug.println("Places: Got an unknown eventMembers event.");
      }

   }

   //--------------------------------------------------------------------------

   public void processSTEvent(STEvent event)
   {
      // Places events are handled entirely here and never reach the superclass. All other events
      // go to the default handling in the superclass.
      if (event instanceof PlacesEvent) {
         processPlacesEvent((PlacesEvent)event);
         return;
      }

      super.processSTEvent(event);
   }

   //--------------------------------------------------------------------------

   protected void processPlaceEvent(PlaceEvent event)
   {
      switch (event.getId()) {

         case PlaceEvent.ENTER: {
            // The place is taken from the event source rather than looked up by id, because it is
            // not yet in m_places when entering.
            enterPlace((Place) event.getSource());
            event.setConsumed(true);
            return;
         }

         case PlaceEvent.LEAVE: {
            leavePlace(event.getPlaceId(), event.getReason());
            event.setConsumed(true);
            return;
         }

         case PlaceEvent.ADD_ACTIVITY: {
            addActivity(event.getPlaceId(), event.getType(), event.getData());
            event.setConsumed(true);
            return;
         }

         case PlaceEvent.INVITE_15_USER: {
            invite15Client(event.getPlaceId(), event.getUser(),
               event.getInviteText(), event.getAutoInvite());
            event.setConsumed(true);
            return;
         }

         case PlaceEvent.ADD_ALLOWED_USERS: {
            // Place-wide allowed users use section id 0, which the failure handlers map back to
            // the place.
            addAllowedUsers(event.getPlaceId(), new Integer(0), event.getAllowedUsers());
            event.setConsumed(true);
            return;
         }

         case PlaceEvent.REMOVE_ALLOWED_USERS: {
            removeAllowedUsers(event.getPlaceId(), new Integer(0), event.getAllowedUsers());
            event.setConsumed(true);
            return;
         }

         case PlaceEvent.SET_MY_ID_IN_ACTIVITY: {
            setMyIdInActivity(event.getPlaceId(), event.getActivityId(),
                              event.getIdInActivity());
            event.setConsumed(true);
            return;
         }

         default: // do nothing
      }
   }

   //--------------------------------------------------------------------------

   public void sendText(Integer placeId, Integer memberId, String text)
   {
      // The text is wrapped by buildTextMessage, so receivers can tell it apart from client data
      // by its tag.
      Place place = getPlace(placeId);
      if (place == null) return;

      byte[] msgBuf = buildTextMessage(text);

      sendToMember(place, memberId, msgBuf);
   }

   //--------------------------------------------------------------------------

   public void serviceAvailable(ServiceEvent event)
   {
      // Notifications for other services are ignored. Each matching notification sends
      // SERVICE_AVAILABLE, even if the flag was already set.
      if (event.getServiceType() != SvcTypes.ST_SVC_TYPE_PLACE) {
         return;
      }

      m_serviceUp = true;
      sendEvent(new PlacesServiceEvent(this, PlacesServiceEvent.SERVICE_AVAILABLE));
   }

}

//-----------------------------------------------------------------------------
