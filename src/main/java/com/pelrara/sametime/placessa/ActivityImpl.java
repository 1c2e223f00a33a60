/*
 * Runs the places side of activity channels: it takes incoming activity channels, keeps the
 * accepted ones keyed by channel, decodes server messages on them into section, place-member and
 * message events, and turns client places events into payloads sent on each place's master
 * channel. channelReceived builds a Place and a MyActivity and fires ACTIVITY_REQUESTED. The
 * client's ACCEPT_ACTIVITY or DECLINE_ACTIVITY event comes back through processSTEvent. After
 * acceptance, channelMsgReceived finds the activity by channel and passes each message to a
 * handler by message type. Member subscriptions and messages from members not yet loaded are
 * tracked in the Place, which the handlers and the senders share.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.ChannelServiceListener;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Plays three listener roles: as ChannelServiceListener it gets channelReceived for new channels,
 * as ChannelListener it hears only the channels registered in acceptActivity, and its
 * LoginListener callbacks do nothing.
 */
public class ActivityImpl extends STCompImpl implements ChannelListener, ChannelServiceListener, LoginListener
{
    /**
     * Maps each accepted Channel to its MyActivity. Entries are put only in acceptActivity and
     * removed in channelClosed; channelMsgReceived reads the map to route messages and getPlace
     * scans its values.
     */
    private Hashtable m_myActivities;   //Variable to keep track of your activities.

    //Information about the Sametime compIds this class interacts with.
    private ChannelService m_cnlService;    //Channel Service component.
    /**
     * Both service fields come from the same component name in the constructor; when that lookup
     * gives null, componentLoaded fills the field in later.
     */
    private CommunityService m_commService; //Community Service component.

    /**
     * Handles sub-type 3 of message type 20. It reads one member id, drops that member's
     * subscription and the member itself from the place, and fires USER_LEFT only when the removed
     * member is a UserInPlace; other member types are only logged.
     */
    protected void handleUnsubscribe(Place place, NdrInputStream nis)
    {
        Integer memberId;
        try{
            memberId = new Integer(nis.readInt());
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Remove the listener of that place member, we don't want events from it anymore.
        place.removeSubscriber(memberId);

        PlaceMember member = place.removeMember(memberId);
        if(member == null)
        {
            Debug.println("Places: unsubscribe failed on an unknown member");
            return;
        }

        //According to the type of the member, dispatch the corresponding event.
        if (member instanceof UserInPlace)
        {
            UserInPlace inPlace = (UserInPlace)member;
            Section section = inPlace.getSection();
            // The event goes to the user's own section rather than to the user, so the section's
            // listeners learn of the departure.
            SectionEvent event = new SectionEvent(section, SectionEvent.USER_LEFT, inPlace);
            dispatchEvent(section, event);
        }
        else Debug.println("Places: Unknown member unsubscribed");
    }

    public void stop(){ Debug.println(this + ": Stop Called."); }

    /**
     * Payload is the member id followed by the encoded message from buildTextMessage or
     * buildDataMessage, sent as message type 3. Its reply comes back as type 3 to
     * handleSendToMember. This is the only sender here that passes true as the last sendMsg
     * argument. Without a master channel the message is dropped with no event.
     */
    protected void sendToMember(Place place, Integer memberId, byte[] message)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeInt(memberId);
            nos.writeBytes(message);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 3, nos.toByteArray(), true);
        }
    }

    /**
     * Handles the type 10 reply to setAttribute. Fields are read in wire order: member id, error
     * code, attribute key. For a known member it fires CHANGE_ATTR_FAILED with that key and code;
     * the code is not tested here.
     */
    protected void handleSetAttr(Place place, NdrInputStream nis)
    {
        Integer memberId;
        int attrKey, errorCode;
        try{
            memberId = new Integer(nis.readInt());
            errorCode = nis.readInt();
            attrKey = nis.readInt();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        PlaceMember member = place.getMember(memberId);
        if(member == null)
        {
            Debug.println("Places: Attr change failed on an unknown member");
            return;
        }

        PlaceMemberEvent event = new PlaceMemberEvent(member, PlaceMemberEvent.CHANGE_ATTR_FAILED, attrKey, errorCode);

        dispatchEvent(member, event);
    }

    /**
     * Handles sub-type 0 of type 20, the snapshot that completes subscribeOnMember. The body has
     * four blocks, each bracketed by loadMark and skipMarks: a header, the counts, the member
     * records and the attributes. Non-user members are announced one by one through memberAdded.
     * Users are collected and sent as one USERS_ENTERED event after the attributes. For example, 3
     * records holding two users and one activity give one ACTIVITY_ADDED, then one ATTR_CHANGED
     * per attribute, then a USERS_ENTERED event carrying two users.
     */
    protected void handleSnapshot(Place place, NdrInputStream nis)
    {
        Integer memberId;
        int subId = -1, errorCode, membersCnt, attrsCnt;
        try{
            nis.loadMark();
            memberId = new Integer(nis.readInt());
            errorCode = nis.readInt();
            nis.skipMarks();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Verify that this is a snapshot event from this action.
        if(place.getWaitingSubscriber(memberId) != errorCode) return;
        //Remove this from the list of waiting subscribers and add it to the permanent list.
        place.removeWaitingSubscriber(memberId);
        // The same id is kept with the confirmed subscriber, which moves the member from waiting
        // to subscribed before any record is parsed.
        place.addSubscriber(memberId, errorCode);

        int totalUsers = 0, totalUsersOnStage = 0;
        Vector userVector = new Vector();
        // If the subscribed member is not in the place, this is null and dispatchEvent later drops
        // the attribute and user events, because null fails every instanceof test.
        PlaceMember member = place.getMember(memberId);
        try{
            nis.loadMark();
            membersCnt = nis.readInt();
            attrsCnt = nis.readInt();
            nis.skipMarks();

            nis.loadMark();
            for (int i = 0; i < membersCnt; i++) {
                // loadMember also adds the record to the place. A null result, from an unknown
                // record type or a read error, is only logged by memberAdded.
                PlaceMember pm = loadMember(place, nis, memberId);
                if (pm == null || !(pm instanceof UserInPlace)) {
                    memberAdded(place, pm);
                }
                else {
                    userVector.addElement(pm);
                }
            }
            nis.skipMarks();

            nis.loadMark();
            for (int i = 0; i < attrsCnt; i++) {
                STExtendedAttribute extAttr = new STExtendedAttribute(nis);
                PlaceMemberEvent ev = new PlaceMemberEvent(member, PlaceMemberEvent.ATTR_CHANGED, extAttr);
                dispatchEvent(member, ev);
            }
            nis.skipMarks();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // An empty list means the snapshot held no users, so no USERS_ENTERED event is sent.
        if(userVector.size() != 0)
        {
            //Add the users in the section.
            UserInPlace[] users = new UserInPlace[userVector.size()];
            userVector.copyInto(users);

            // Unlike memberAdded, which targets each user's own section, this event goes to the
            // subscribed member as a whole.
            SectionEvent sectionEvent = new SectionEvent(member, SectionEvent.USERS_ENTERED, users);
            dispatchEvent(member, sectionEvent);
        }
    }

    public void loggedOut(LoginEvent evt){ }

    /**
     * Asks for one attribute's content with message type 12, sending the member id and then the
     * key. The answer is handled by handleGetAttrContent.
     */
    protected void getAttributeContent(Place place, Integer memberId, int attrKey)
    {
        NdrOutputStream nos = new NdrOutputStream();   //Create Sametime NdrOutputStream object

        try{
            nos.writeInt(memberId);
            nos.writeInt(attrKey);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 12, nos.toByteArray(), false);
        }
    }

    /**
     * Same layout as subscribeOnEvent, a leading short and then the event id on message type 22,
     * but it leads with 3 where subscribe uses 2, the same 2 and 3 pair used by subscribeOnMember
     * and unsubscribeOnMember.
     */
    protected void unsubscribeOnEvent(Place place, short eventId)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try {
            nos.writeShort(3);
            nos.writeShort(eventId);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 22, nos.toByteArray(), false);
        }
    }

    /**
     * Routes a newly known member by its type. A user goes to its own section as USERS_ENTERED
     * with a one-element array. An Activity or a Section goes to the place as ACTIVITY_ADDED or
     * SECTION_ADDED. Any other type gets no event, and null is only logged.
     */
    protected void memberAdded(Place place, PlaceMember member)
    {
        if(member == null)
        {
            Debug.println("Places: OnAddMember with a null member.");
            return;
        }

        //An new member was added, the Add member event will be dispatched accordingly to the member's type.
        PlacesServerEvent evt;
        if(member instanceof UserInPlace)
        {
            UserInPlace inPlace = (UserInPlace)member;
            UserInPlace[] users= new UserInPlace[] { inPlace };
            Section section = inPlace.getSection();
            evt = new SectionEvent(section, SectionEvent.USERS_ENTERED, users);
            dispatchEvent(section, evt);
        }
        else if(member instanceof Activity)
        {
            Activity activity = (Activity)member;
            evt = new PlaceEvent(place, PlaceEvent.ACTIVITY_ADDED, activity);
            dispatchEvent(place, evt);
        }
        else if(member instanceof Section)
        {
            Section section = (Section)member;
            evt = new PlaceEvent(place, PlaceEvent.SECTION_ADDED, section);
            dispatchEvent(place, evt);
        }
    }

    public void loggedIn(LoginEvent evt){ }

    protected void handleDeleteUser(Place place, NdrInputStream nis)
    {
        Integer channelId;
        int errorCode;
        try{
            channelId = new Integer(nis.readInt());
            errorCode = nis.readInt();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Builds the text envelope that dispatchIncomingMessage and dispatchOutgoingMessage decode
     * under case 1: the int 1, then the string. Returns null if writing fails, and sendText passes
     * that null on.
     */
    private byte[] buildTextMessage(String msg)
    {
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeInt(1);
            nos.writeUTF(msg);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return nos.toByteArray();
    }

    /**
     * Builds the data envelope for case 2 of the message decoders: the int 2, the caller's type
     * int, then the data bytes.
     */
    private byte[] buildDataMessage(int type, byte[] data)
    {
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeInt(2);
            nos.writeInt(type);
            nos.writeBytes(data);
        }
        catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return nos.toByteArray();
    }

    /**
     * Handles the type 1 reply to moveToSection. The section key follows the error code only when
     * STError.VpkFailed reports success, so it is read only on that branch. A key that does not
     * resolve to a Section ends the call with a log line. A user key that is unknown or not a
     * UserInPlace is only logged.
     */
    protected void handleMoveToSection(Place place, NdrInputStream nis)
    {
        Integer userKey;
        int errorCode;
        try{
            userKey = new Integer(nis.readInt());
            errorCode = nis.readInt();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        PlaceMember user = place.getMember(userKey);
        if(user != null && (user instanceof UserInPlace))
        {
            UserInPlace userInPlace = (UserInPlace)user;
            UserInPlaceEvent evt;
            if(!STError.VpkFailed(errorCode))
            {
                Integer sectionKey;
                try{
                    sectionKey = new Integer(nis.readInt());
                }
                catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                PlaceMember section = place.getMember(sectionKey);
                if(section == null || !(section instanceof Section))
                {
                    Debug.println("Places: Move to section on an unknown section");
                    return;
                }
                evt = new UserInPlaceEvent(userInPlace, UserInPlaceEvent.MOVED_TO_SECTION, (Section)section);
            }
            else{
                evt = new UserInPlaceEvent(userInPlace, UserInPlaceEvent.MOVE_TO_SECTION_FAILED, errorCode);
            }
            dispatchEvent(user, evt);
        }
        else Debug.println("Places: Move to section on an unknown member");
    }

    /**
     * Text and data share message type 3 on the wire; the leading envelope int set here, 2, lets
     * the receiving side tell them apart.
     */
    protected void sendData(Place place, Integer memberId, int dataType, byte[] dataToSend)
    {
        //Build the message of type data.
        byte message[] = buildDataMessage(dataType, dataToSend);
        //Send the message to the member.
        sendToMember(place, memberId, message);
    }

    //Events related to some places, ActivityServiceEvents and all PlaceEvents, PlaceMemberEvents or UserInPlaceEvents.
    protected void processPlacesEvent(PlacesServerEvent event)
    {
        // The instanceof tests run in this order and the first match wins; a PlacesServerEvent of
        // any other kind is ignored.
        if(event instanceof ActivityServiceEvent)
            processActivityEvent((ActivityServiceEvent)event);
        else if(event instanceof PlaceEvent)
            processPlaceEvent((PlaceEvent)event);
        else if(event instanceof PlaceMemberEvent)
            processPlaceMemberEvent((PlaceMemberEvent)event);
        else if(event instanceof UserInPlaceEvent)
            processUserEvent((UserInPlaceEvent)event);
    }

    public void channelOpened(ChannelEvent cEvent){}

    public void start(){ Debug.println(this + ": Start Called."); }

    /**
     * Sent for REMOVE_EXT_USER as message type 41 with only the member id; its reply goes to
     * handleDeleteUser.
     */
    protected void removeUser(Place place, Integer memberId)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{ nos.writeInt(memberId); }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 41, nos.toByteArray(), false);
        }
    }

    /**
     * Does nothing while the member is subscribed or already waiting, so repeated SUBSCRIBE events
     * send one request. The fresh unique id is stored as a waiting subscriber before sending.
     * handleSnapshot and handleSubscribe accept a server answer only when it carries this same id.
     * Payload: short 2, member id, false, unique id, on message type 20.
     */
    protected void subscribeOnMember(Place place, Integer memberId)
    {
        if(place.isSubscribed(memberId) || place.isWaitingSubscriber(memberId)) return;

        int ruid = STCompPart.getUniqueId();
        place.addWaitingSubscriber(memberId, ruid);

        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeShort(2);
            nos.writeInt(memberId);
            nos.writeBoolean(false);
            nos.writeInt(ruid);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 20, nos.toByteArray(), false);
        }
    }

    /**
     * Handles the type 3 reply to sendToMember and fires SEND_FAILED with the returned error code
     * for whatever member the id resolves to.
     */
    protected void handleSendToMember(Place place, NdrInputStream nis)
    {
        Integer memberId;
        int errorCode;
        try{
            memberId = new Integer(nis.readInt());
            errorCode = nis.readInt();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Was the Send to Member successful?.
        PlaceMember member = place.getMember(memberId);
        PlaceMemberEvent evt = new PlaceMemberEvent(member, PlaceMemberEvent.SEND_FAILED, errorCode);

        dispatchEvent(member, evt);
    }

    /**
     * Decodes an envelope from buildTextMessage or buildDataMessage and fires TEXT_SENT or
     * DATA_SENT on the sender, so the sender's outgoing listeners are notified. For example, bytes
     * from buildTextMessage("hi") read back as type 1 and give TEXT_SENT carrying "hi". Any other
     * leading int is logged and dropped.
     */
    protected void dispatchOutgoingMessage(Place place, PlaceMember from, PlaceMember sendTo, byte[] msg)
    {
        int msgType = 0;
        NdrInputStream nis = new NdrInputStream(msg);

        try{
            MessageEvent evt;
            msgType = nis.readInt();
            switch(msgType)
            {
                case 1:
                    String message = nis.readUTF();
                    evt = new MessageEvent(from, MessageEvent.TEXT_SENT, from, sendTo, message);
                    break;
                case 2:
                    int type = nis.readInt();
                    byte data[] = nis.readBytes();
                    evt = new MessageEvent(from, MessageEvent.DATA_SENT, from, sendTo, type, data);
                    break;
                default:
                    Debug.println("Places: Message with an unknown message type");
                    return;
            }
            dispatchEvent(from, evt);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Fills a service field only while it is still null, so a field set in the constructor is
     * never replaced. One api object that implements both interfaces fills both fields and gets
     * both listener registrations.
     */
    public void componentLoaded(STCompApi api)
    {
        //Add this component as a listener of the supporting components if they become available.
        if ((null == m_cnlService) && (api instanceof ChannelService)) {
            m_cnlService = (ChannelService) api;
            m_cnlService.addChannelServiceListener(this);
        }
        if ((null == m_commService) && (api instanceof CommunityService)) {
            m_commService = (CommunityService) api;
            m_commService.addLoginListener(this);
        }
    }

    /**
     * Reads the fields of the type 40 reply to addUser in wire order: external id, channel id,
     * error code, stage channel.
     */
    protected void handleAddUser(Place place, NdrInputStream nis)
    {
        Integer cnlId;
        try{
            String extId = nis.readUTF();
            cnlId = new Integer(nis.readInt());
            int errorCode = nis.readInt();
            Integer stageCnl = new Integer(nis.readInt());
        }catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Handles message type 22. A leading short of 2 marks a message seen between members and goes
     * to handleSubscribedMessage; any other value is logged.
     */
    protected void handleEventMessages(Place place, NdrInputStream nis)
    {
        short msgType;
        try {
            msgType = nis.readShort();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        switch(msgType)
        {
            case 2:
                handleSubscribedMessage(place, nis);
                break;
            default:
                Debug.println("Places: Got an unknown eventMessages event.");
                break;
        }
    }

    /**
     * Sends the user's and the section's member ids as message type 1; handleMoveToSection
     * receives the reply.
     */
    protected void moveToSection(Place place, UserInPlace user, Section section)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            Integer userId = user.getMemberId();
            Integer sectionId = section.getMemberId();

            nos.writeInt(userId);
            nos.writeInt(sectionId);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 1, nos.toByteArray(), false);
        }
    }

    /**
     * Linear scan over accepted activities only. A place whose activities are requested but not
     * yet accepted is not found, so channelReceived makes a new Place for it. Both name and type
     * must match, so the same name with a different type is a different place.
     */
    Place getPlace(String placeName, int type)
    {
        Enumeration em = m_myActivities.elements();
        while(em.hasMoreElements())
        {
            Activity activity = (Activity)em.nextElement();
            Place place = activity.getPlace();
            if(place.getName().equals(placeName) && place.getType() == type) return place;
        }
        return null;
    }

    /**
     * Sends the member id followed by the attribute's own dump as message type 10; failures come
     * back to handleSetAttr.
     */
    protected void setAttribute(Place place, Integer memberId, STAttribute attr)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeInt(memberId);
            attr.dump(nos);
        }
        catch (IOException e){
            e.printStackTrace();
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl){
            cnl.sendMsg((short) 10, nos.toByteArray(), false);
        }
    }

    /**Creates the activity component and registers it with the channel and community services.
    *
    *  @param session STSession the session which this component will be part of
    */
    public ActivityImpl(STSession session) throws DuplicateObjectException
    {
        // Both fields are looked up under the same component name and cast. A null result stays
        // null until componentLoaded, while a non-null api that lacks the interface throws
        // ClassCastException.
        super("com.pelrara.sametime.placessa.ActivityComp", session);

        // The table exists before this object registers as a listener, so channel callbacks never
        // find it null.
        m_myActivities = new Hashtable();

        //For the Channel Service
        m_cnlService = (ChannelService) session.getCompApi("com.pelrara.sametime.community.STBase");

        //For the Community Service
        m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");

        //Wire ourself as a listener of the login and channel service events.
        if (null != m_commService) {
            m_commService.addLoginListener(this);
        }
        if (null != m_cnlService) {
            m_cnlService.addChannelServiceListener(this);
        }
    }

    /**
     * Sends the member id and the attribute key as message type 11; failures come back to
     * handleRemoveAttr.
     */
    protected void removeAttribute(Place place, Integer memberId, int attributeKey)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeInt(memberId);
            nos.writeInt(attributeKey);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 11, nos.toByteArray(), false);
        }
    }

    /**
     * Sends a short 2 and the event id as message type 22; processPlaceEvent uses event id 1.
     * Incoming type 22 messages are handled by handleEventMessages.
     */
    protected void subscribeOnEvent(Place place, short eventId)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeShort(2);
            nos.writeShort(eventId);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 22, nos.toByteArray(), false);
        }
    }

    /**
     * Handles the type 12 reply to getAttributeContent, reading member id, status vid and key. A
     * failed vid fires GET_ATTR_FAILED with that vid, and a failed content read fires it with
     * ST_INVALID_DATA. On success the content arrives as ATTR_CHANGED, so listeners see a fetched
     * attribute the same way as a changed one.
     */
    protected void handleGetAttrContent(Place place, NdrInputStream nis)
    {
        Integer memberId;
        int vid, attrKey;
        try{
            memberId = new Integer(nis.readInt());
            vid = nis.readInt();
            attrKey = nis.readInt();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
        PlaceMember member = place.getMember(memberId);
        if(member == null)
        {
            Debug.println("PLACES: Got attribute content on an unknown member");
            return;
        }
        if(STError.VpkFailed(vid))
        {
            //We couldn't fetch the attribute contents for the given attrKey
            PlaceMemberEvent attrEvt = new PlaceMemberEvent(member, PlaceMemberEvent.GET_ATTR_FAILED, attrKey, vid);
            dispatchEvent(member, attrEvt);
            return;
        }
        byte content[];
        try{ content = nis.readBytes(); }
        catch (IOException e) {
            //We couldn't fetch the attribute contents for the given attrKey
            PlaceMemberEvent attrEvt = new PlaceMemberEvent(member, PlaceMemberEvent.GET_ATTR_FAILED, attrKey, STError.ST_INVALID_DATA);
            dispatchEvent(member, attrEvt);
            return;
        }
        STExtendedAttribute attr = new STExtendedAttribute(attrKey, content);
        PlaceMemberEvent evt = new PlaceMemberEvent(member, PlaceMemberEvent.ATTR_CHANGED, attr);
        dispatchEvent(member, evt);
    }

    /**
     * Delivers synchronously to the member's own processEvent, with PlaceMemberImpl tested first.
     * Other types and null are dropped without a log.
     */
    void dispatchEvent(PlaceMember member, PlacesServerEvent evt)
    {
        if (member instanceof PlaceMemberImpl) {
            ((PlaceMemberImpl)member).processEvent(evt);
        }
        else if(member instanceof UserInPlace){
            ((UserInPlace)member).processEvent(evt);
        }
    }

    /**
     * Handles a client's answer to ACTIVITY_REQUESTED; only accept and decline are consumed, and
     * other ids stay unconsumed.
     */
    protected void processActivityEvent(ActivityServiceEvent event)
    {
        switch(event.getId())
        {
            case ActivityServiceEvent.ACCEPT_ACTIVITY:
                acceptActivity(event.getMyActivity(), event.getData());
                event.setConsumed(true);
                break;
            case ActivityServiceEvent.DECLINE_ACTIVITY:
                declineActivity(event.getMyActivity(), event.getReason());
                event.setConsumed(true);
                break;
        }
    }

    /**
     * Only MOVE_TO_SECTION is handled; it becomes a type 1 request through moveToSection.
     */
    protected void processUserEvent(UserInPlaceEvent event)
    {
        switch(event.getId())
        {
            case UserInPlaceEvent.MOVE_TO_SECTION:
                moveToSection(event.getPlace(), event.getUserToMove(), event.getSection());
                event.setConsumed(true);
                break;
        }
    }

    /**
     * Acts only for confirmed subscribers; a member still waiting for its snapshot is left alone.
     * The local entry is removed before sending, so it goes even when there is no master channel.
     * The payload is short 3, member id, false on type 20, with no unique id, unlike subscribe.
     */
    protected void unsubscribeOnMember(Place place, Integer memberId)
    {
        if(!place.isSubscribed(memberId)) return;

        place.removeSubscriber(memberId);

        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeShort(3);
            nos.writeInt(memberId);
            nos.writeBoolean(false);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 20, nos.toByteArray(), false);
        }
    }

    /**
     * Handles the type 2 reply to getProperties, which is sent when a message involves an unknown
     * member. On success the member record that follows is loaded into the place. Each buffered
     * message is then replayed in its first direction. An incoming buffer entry was keyed by its
     * unknown sender, so it replays from the loaded member to the known party. An outgoing entry
     * replays from the known party to the loaded member. A failed code returns before loading, and
     * nothing is replayed.
     */
    protected void handleGetProperties(Place place, NdrInputStream nis)
    {
        Integer userKey;
        int errorCode;
        try{
            nis.loadMark();
            userKey = new Integer(nis.readInt());
            errorCode = nis.readInt();
            nis.skipMarks();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Stop if the get properties request failed.
        if(STError.VpkFailed(errorCode)) return;

        //Load the member and deliver the messages buffered for it.
        PlaceMember userInPlace = loadMember(place, nis, userKey);
        if(userInPlace != null)
        {
            Enumeration em = place.getMessages((userInPlace.getMemberId())).elements();
            while (em.hasMoreElements())
            {
                BufferedMessage bMessage = (BufferedMessage)em.nextElement();
                if(bMessage.isIncoming())
                {
                    dispatchIncomingMessage(place, userInPlace, bMessage.getKnownParty(), bMessage.getMessage());
                }
                else{
                    dispatchOutgoingMessage(place, bMessage.getKnownParty(), userInPlace, bMessage.getMessage());
                }
            }
        }
    }

    /**
     * The payload is the client's data followed by protocol version 2. The channel is mapped to
     * the activity before accept, so channelMsgReceived finds it for any message that follows.
     * Without the map entry, those messages would be dropped at its null check. The channel is
     * accepted at its own encryption level and then added to the place.
     */
    protected void acceptActivity(MyActivity activity, byte[] data)
    {
        //Set the protocol version.
        int protocolVersion = 2;

        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeBytes(data);
            nos.writeInt(protocolVersion);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Channel cnl = activity.getChannel();
        m_myActivities.put(cnl, activity);

        cnl.addChannelListener(this);
        cnl.accept(cnl.getEncLevel(), nos.toByteArray());

        activity.getPlace().addChannel(cnl);
    }

    /**
     * Closes the still pending channel with the client's reason. Nothing was put in m_myActivities
     * for it, and this object was never added as its channel listener.
     */
    protected void declineActivity(MyActivity activity, int reason)
    {
        Channel cnl = activity.getChannel();
        cnl.close(reason, null);
    }

    /**
     * Mirror of dispatchOutgoingMessage: the same envelope decoding, but it fires TEXT_RECEIVED or
     * DATA_RECEIVED on the recipient, so the recipient's incoming listeners are notified.
     */
    protected void dispatchIncomingMessage(Place place, PlaceMember from, PlaceMember sendTo, byte[] msg)
    {
        int msgType = 0;
        NdrInputStream nis = new NdrInputStream(msg);

        try{
            MessageEvent evt;
            msgType = nis.readInt();
            switch(msgType)
            {
                case 1:
                    String message = nis.readUTF();
                    evt = new MessageEvent(sendTo, MessageEvent.TEXT_RECEIVED, from, sendTo, message);
                    break;
                case 2:
                    int type = nis.readInt();
                    byte data[] = nis.readBytes();
                    evt = new MessageEvent(sendTo, MessageEvent.DATA_RECEIVED, from, sendTo, type, data);
                    break;
                default:
                    Debug.println("Places: Message with an unknown message type");
                    return;
            }

            dispatchEvent(sendTo, evt);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Handles a message seen between two members of a subscribed place; the outgoing and incoming
     * checks run separately, so one message can fire both. An unknown party is buffered in the
     * place under its id, and when addMessage returns false a properties request is sent. For
     * example, a known sender with outgoing listeners writing to an unknown id buffers an outgoing
     * entry under that id. handleGetProperties later replays it as TEXT_SENT.
     */
    protected void handleSubscribedMessage(Place place, NdrInputStream nis)
    {
        Integer fromId, sendToId;
        byte [] msg;
        try {
            fromId = new Integer(nis.readInt());
            sendToId = new Integer(nis.readInt());
            msg = nis.readBytes();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }


        //Got to check outgoing first.
        PlaceMember fromMember = place.getMember(fromId);
        PlaceMember sendToMember = place.getMember(sendToId);

        //If there are any outgoing listeners for this event, dispatch this appropriately.
        if(fromMember != null && hasOutgoingListeners(fromMember))
        {
            if(sendToMember != null)
            {
                dispatchOutgoingMessage(place, fromMember, sendToMember, msg);
            }
            else{
                if(!place.addMessage(new BufferedMessage(sendToId, fromMember, msg, false))) getProperties(place, sendToId);
            }
        }

        //If there are any incoming message listeners for this event, dispatch this appropriately.
        if(sendToMember != null && hasIncomingListeners(sendToMember))
        {
            // A Place or MyActivity recipient gets no incoming event; returning here ends only the
            // incoming half, since the outgoing half has already run.
            if((sendToMember instanceof Place) || (sendToMember instanceof MyActivity)) return;
            if(fromMember != null)
            {
                dispatchIncomingMessage(place, fromMember, sendToMember, msg);
            }
            else{
                if(!place.addMessage(new BufferedMessage(fromId, sendToMember, msg, true))) getProperties(place, fromId);
            }
        }
    }

    /**
     * Removes the closed channel from the map and delivers PLACE_LEFT with the close reason
     * straight to the place's processEvent.
     */
    public void channelClosed(ChannelEvent cEvent)
    {
        Channel cnl = cEvent.getChannel();
        Activity activity = (Activity)m_myActivities.remove(cnl);
        Place place = activity.getPlace();

        PlaceEvent place_evt = new PlaceEvent(place, PlaceEvent.PLACE_LEFT, cEvent.getReason());
        place.processEvent(place_evt);
    }

    /**
     * Same type routing as dispatchEvent; any other type, or null, reports no listeners.
     */
    boolean hasIncomingListeners(PlaceMember member)
    {
        if(member instanceof PlaceMemberImpl)
        {
            return ((PlaceMemberImpl)member).hasIncomingListeners();
        }
        else if(member instanceof UserInPlace)
        {
            return ((UserInPlace)member).hasIncomingListeners();
        }
        else return false;
    }

    /**
     * Handles the type 11 reply to removeAttribute, reading fields in the same order as
     * handleSetAttr, and fires DELETE_ATTR_FAILED for a known member.
     */
    protected void handleRemoveAttr(Place place, NdrInputStream nis)
    {
        Integer memberId;
        int attrKey, errorCode;
        try{
            memberId = new Integer(nis.readInt());
            errorCode = nis.readInt();
            attrKey = nis.readInt();
        }catch (IOException e) {
            e.printStackTrace();
            return;
        }

        PlaceMember member = place.getMember(memberId);
        if(member == null)
        {
            Debug.println("Places: Attr remove failed on an unknown member");
            return;
        }

        PlaceMemberEvent event = new PlaceMemberEvent(member, PlaceMemberEvent.DELETE_ATTR_FAILED, attrKey, errorCode);

        dispatchEvent(member, event);
    }

    /**
     * Requests one member's properties with message type 2. It is called only when a message names
     * a member the place does not yet hold, and the reply is handled by handleGetProperties.
     */
    private void getProperties(Place place, Integer memberId)
    {
        NdrOutputStream nos = new NdrOutputStream();   //Create Sametime NdrOutputStream object

        try{ nos.writeInt(memberId); }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 2, nos.toByteArray(), false);
        }
    }

    /**
     * Sends external id, external name, guest flag and on-stage flag as message type 40.
     * processPlaceEvent passes true for the guest flag.
     */
    protected void addUser(Place place, String extId, String extName, boolean bGuest, boolean bOnStage)
    {
        //Construct the payload to the Sametime server.
        NdrOutputStream nos = new NdrOutputStream();
        try{
            nos.writeUTF(extId);
            nos.writeUTF(extName);
            nos.writeBoolean(bGuest);
            nos.writeBoolean(bOnStage);
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Send the payload to the Sametime Place Server.
        Channel cnl = place.getMasterChannel();
        if (null != cnl) {
            cnl.sendMsg((short) 40, nos.toByteArray(), false);
        }
    }

    /**
     * Handles message type 4, a message addressed to a member, and needs a known recipient. Unlike
     * handleSubscribedMessage it does not check for listeners. An unknown sender is buffered as an
     * incoming entry keyed by its id, and addMessage returning false triggers a properties
     * request.
     */
    protected void handleMsgFromMember(Place place, NdrInputStream nis)
    {
        Integer from, sendTo;
        byte [] msg;
        try{
            from = new Integer(nis.readInt());
            sendTo = new Integer(nis.readInt());
            msg = nis.readBytes();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        PlaceMember sendToMember = place.getMember(sendTo);
        if(sendToMember == null)
        {
            Debug.println("PlacesActivity: Unknown message receiver.");
            return;
        }

        PlaceMember fromMember = place.getMember(from);

        if(fromMember == null)
        {
            if(!place.addMessage(new BufferedMessage(from, sendToMember, msg, true)))
            {
                getProperties(place, from);
            }
            return;
        }
        dispatchIncomingMessage(place, fromMember, sendToMember, msg);
    }

    /**
     * The event id is read before the member id, and events for members not confirmed as
     * subscribed are ignored. Event id 0 adds a new member record. Id 1 removes a member and fires
     * USER_LEFT or ACTIVITY_REMOVED on the subscribed member. Id 4 carries an attribute followed
     * by an int and fires ATTR_CHANGED. Id 3 reads two ints and fires ATTR_DELETED with the first.
     * Other ids do nothing.
     */
    protected void handleEventOnSubscribedMember(Place place, NdrInputStream nis)
    {
        Integer memberId;
        short eventId;
        try{
            eventId = nis.readShort();
            memberId = new Integer(nis.readInt());
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //If this is not a current subscriber.
        if(!place.isSubscribed(memberId)) return;

        PlacesServerEvent evt;
        PlaceMember member = place.getMember(memberId);

        if(eventId == 0)
        {
            PlaceMember pMember = loadMember(place, nis, memberId);
            if(pMember == null)
            {
                Debug.println("Places: Type mismatch on add member");
                return;
            }
            memberAdded(place, pMember);
            return;
        }
        if(eventId == 1)
        {
            Integer deletedId;
            try{ deletedId = new Integer(nis.readInt()); }
            catch (IOException e) {
                e.printStackTrace();
                return;
            }

            //Remove the deleted member.  If it doesn't exist there is nothing to do.
            PlaceMember deletedMember = place.removeMember(deletedId);
            // A deleted id the place does not hold produces no event.
            if(deletedMember == null){ return; }

            PlaceMember deleted = null;

            //Might be any of Activity, UserInPlace.
            if (deletedMember instanceof UserInPlace)
            {
                deleted = (UserInPlace)deletedMember;
                UserInPlace inPlace = (UserInPlace)deletedMember;
                evt = new SectionEvent((Section)member, SectionEvent.USER_LEFT, inPlace);
            }
            else if(deletedMember instanceof Activity)
            {
                deleted = (Activity)deletedMember;
                evt = new PlaceEvent(place, PlaceEvent.ACTIVITY_REMOVED, (Activity)deleted);
            }
            else{
                Debug.println("Places: Unknown member on delete member");
                return;
            }
            dispatchEvent(member, evt);
            return;
        }
        else if(eventId == 4)
        {
            STExtendedAttribute attr;
            try{
                attr = new STExtendedAttribute(nis);
                Integer vid = new Integer(nis.readInt());
            }
            catch (IOException e) {
                e.printStackTrace();
                return;
            }
            evt = new PlaceMemberEvent(member, PlaceMemberEvent.ATTR_CHANGED, attr);
            dispatchEvent(member, evt);
        }
        else if(eventId == 3)
        {
            int vid;
            try{
                vid = nis.readInt();
                Integer attrId = new Integer(nis.readInt());
            }
            catch (IOException e) {
                e.printStackTrace();
                return;
            }
            evt = new PlaceMemberEvent(member, PlaceMemberEvent.ATTR_DELETED, vid);
            dispatchEvent(member, evt);
        }
    }

    /**
     * Handles message type 20, whose leading short picks snapshot 0, member event 1, subscribe
     * reply 2 or unsubscribe 3; the remaining bytes go to that handler.
     */
    protected void handleEventMembers(Place place, NdrInputStream nis)
    {
        short eventType;
        try{
            eventType = nis.readShort();
        }catch (IOException e) {
            e.printStackTrace();
            return;
        }

        switch(eventType)
        {
            case 0:
                //Snapshot
                handleSnapshot(place, nis);
                break;
            case 1:
                //Event on Subscribed member
                handleEventOnSubscribedMember(place, nis);
                break;
            case 2:
                //Subscribe
                handleSubscribe(place, nis);
                break;
            case 3:
                //Unsubscribe
                handleUnsubscribe(place, nis);
                break;
            default:
                Debug.println("Places: Got an unknown eventMembers event.");
                break;
        }
    }

    /**
     * Reads one member record bracketed by loadMark and skipMarks: the id, then a type short that
     * selects the fields that follow. Type 2 is a Section, 3 a UserInPlace, and 4 an activity. An
     * unknown type leaves the member null, skipMarks passes over the record, and nothing is added.
     * Each non-null result is added to the place before it is returned.
     */
    protected PlaceMember loadMember(Place place, NdrInputStream nis, Integer defSect)
    {
        PlaceMember member = null;
        try{
            nis.loadMark();

            int cnlType;
            STId stId;
            STLoginId loginId;
            String name;
            short state;
            int blockTime;
            Integer sectionId;
            Section section;

            Integer id = new Integer(nis.readInt());    //Read in the memberId.
            short type = nis.readShort();               //Read in the member type.
            switch(type)
            {
                case 2:
                    cnlType = nis.readInt();
                    member = new Section(this.getSession(), place, id, cnlType);
                    break;
                case 3:
                    stId = new STId(nis);
                    String extId = nis.readUTF();
                    // The login id pairs the record's external id with the community name taken
                    // from the STId.
                    loginId = new STLoginId(extId, stId.getCommunityName());
                    name = nis.readUTF();
                    state = nis.readShort();
                    blockTime = nis.readInt();
                    sectionId = new Integer(nis.readInt());
                    // The user's section is resolved from members already in the place, so the
                    // section record must be loaded before the user record to be linked.
                    section = (Section)place.getMember(sectionId);
                    member = new UserInPlace(this.getSession(), id, place, section, stId, name, loginId, state, blockTime);
                    break;
                case 4:

                    cnlType = nis.readInt();
                    byte[] data = nis.readBytes();
                    Integer adderId = new Integer(nis.readInt());
                    boolean hasName = nis.readBoolean();

                    //Look up the adder; it may be null.
                    PlaceMember adder = place.getMember(adderId);
                    MyActivity myActivity = place.getMyActivity(cnlType);

                    // When this place manages a MyActivity for the same channel type, that object
                    // is reused with its adder updated. Listeners then see the locally managed
                    // activity rather than a duplicate.
                    if(myActivity == null)
                    {
                        member = new Activity(this.getSession(), place, id, cnlType, data, adder, hasName);
                    }else{
                        Activity activity = myActivity;
                        activity.setAdder(adder);
                        member = activity;
                    }
                    break;
            }
            nis.skipMarks();
        }catch(IOException e){
            e.printStackTrace();
            return null;
        }

        if(member != null)
        {
            place.addMember(member);
        }
        return member;
    }

    public void channelOpenFailed(ChannelEvent cEvent){}

    /**
     * Only channels put in m_myActivities by acceptActivity are handled; pending or unknown
     * channels and unlisted message types are ignored. Each handled type matches the one the
     * senders use: 1 moveToSection, 2 getProperties, 3 sendToMember, 10 setAttribute, 11
     * removeAttribute, 12 getAttributeContent, 20 member subscriptions, 22 event subscriptions, 40
     * addUser, 41 removeUser. Type 4 has no sender in this class.
     */
    public void channelMsgReceived(ChannelEvent cEvent)
    {
        Channel cnl = cEvent.getChannel();
        Activity activity = (Activity)m_myActivities.get(cnl);
        if(activity == null) return;

        //Switch according to the message type received.
        Place place = activity.getPlace();
        NdrInputStream nis = new NdrInputStream(cEvent.getData());

        switch(cEvent.getMessageType())
        {
            case 3:
                handleSendToMember(place, nis); break;
            case 4:
                handleMsgFromMember(place, nis); break;
            case 1:
                handleMoveToSection(place, nis); break;
            case 2:
                handleGetProperties(place, nis); break;
            case 10:
                handleSetAttr(place, nis); break;
            case 11:
                handleRemoveAttr(place, nis); break;
            case 12:
                handleGetAttrContent(place, nis); break;
            case 40:
                handleAddUser(place, nis); break;
            case 41:
                handleDeleteUser(place, nis); break;
            case 20:
                handleEventMembers(place, nis); break;
            case 22:
                handleEventMessages(place, nis); break;
        }
    }

    /**
     * Takes only channels of the activity protocol type. The create data holds place name,
     * activity id and data, and then type and identifying name only while bytes remain. With just
     * the three required fields, type stays -1 and getPlace searches for a place of type -1. The
     * new MyActivity is announced through ACTIVITY_REQUESTED and the channel is pended until
     * acceptActivity or declineActivity answers.
     */
    public void channelReceived(ChannelEvent cEvent)
    {
        Channel cnl = cEvent.getChannel();

        if(cnl.getProtocolType() != SvcTypes.ST_PROT_TYPE_ACTIVITY)
        {
            return;
        }
        int serviceType = cnl.getServiceType();

        Integer activityId;
        String placeName, identifyingName = "";
        int type = -1;

        byte[] data;

        try{
            NdrInputStream nis = new NdrInputStream(cnl.getCreateData());
            placeName = nis.readUTF();
            activityId = new Integer(nis.readInt());
            data = nis.readBytes();
            if(nis.available() != 0) type = nis.readInt();
            if(nis.available() != 0) identifyingName = nis.readUTF();
        }catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Place place = getPlace(placeName, type);
        if(place == null)
        {
            place = new Place(this.getSession(), placeName, type, identifyingName);
        }

        MyActivity incomingActivity = new MyActivity(this.getSession(), place, activityId, serviceType, data, cnl);
        place.addManagedActivity(incomingActivity);

        //Notify of incoming activity.
        sendEvent(new ActivityServiceEvent(this, ActivityServiceEvent.ACTIVITY_REQUESTED, incomingActivity, place));
        cnl.pend();
    }

    boolean hasOutgoingListeners(PlaceMember member)
    {
        if(member instanceof PlaceMemberImpl)
        {
            return ((PlaceMemberImpl)member).hasOutgoingListeners();
        }
        else if(member instanceof UserInPlace)
        {
            return ((UserInPlace)member).hasOutgoingListeners();
        }
        else return false;
    }

    /**
     * Places events are handled here, and every other event is passed to the superclass.
     */
    public void processSTEvent(STEvent event)
    {
        if(event instanceof PlacesServerEvent)
            processPlacesEvent((PlacesServerEvent)event);
        else super.processSTEvent(event);
    }

    /**
     * Maps client place requests to server messages: adding and removing an external user, and
     * message-event subscription, which uses event id 1 on message type 22. Ids not listed stay
     * unconsumed.
     */
    protected void processPlaceEvent(PlaceEvent event)
    {
        switch(event.getId())
        {
            //When a new user must be added.
            case PlaceEvent.ADD_EXT_USER:
                addUser( event.getPlace(), event.getExternalUserId(),
                                           event.getExternalUserName(),
                                           true,
                                           event.isOnStage() );
                event.setConsumed(true);
                break;

            case PlaceEvent.SUBSCRIBE_MSG:
                subscribeOnEvent(event.getPlace(), (short) 1);
                event.setConsumed(true);
                break;

            case PlaceEvent.UNSUBSCRIBE_MSG:
                unsubscribeOnEvent(event.getPlace(), (short) 1);
                event.setConsumed(true);
                break;

            case PlaceEvent.REMOVE_EXT_USER:
                removeUser(event.getPlace(), event.getExternalUser().getMemberId());
                event.setConsumed(true);
                break;
        }
    }

    /**
     * Each listed id is turned into the matching server request and consumed. REQUEST_SNAPSHOT is
     * the exception and never reaches the server: it is answered locally with FIRE_SNAPSHOT, sent
     * back to the same member with the requesting listener.
     */
    protected void processPlaceMemberEvent(PlaceMemberEvent event)
    {
        switch (event.getId())
        {
            //When listeners are added for messaging event.
            case PlaceMemberEvent.SUBSCRIBE:
                subscribeOnMember(event.getPlace(), event.getMemberId());
                event.setConsumed(true);
                break;
            case PlaceMemberEvent.UNSUBSCRIBE:
                unsubscribeOnMember(event.getPlace(), event.getMemberId());
                event.setConsumed(true);
                break;

            //When client is sending msgs to this user.
            case PlaceMemberEvent.SEND_TEXT:
                sendText(event.getPlace(), event.getMemberId(), event.getText());
                event.setConsumed(true);
                break;
            case PlaceMemberEvent.SEND_DATA:
                sendData(event.getPlace(), event.getMemberId(), event.getType(), event.getData());
                event.setConsumed(true);
                break;

            case PlaceMemberEvent.CHANGE_ATTR:
                setAttribute(event.getPlace(), event.getMemberId(), event.getAttributeToSet());
                event.setConsumed(true);
                break;
            case PlaceMemberEvent.DELETE_ATTR:
                removeAttribute(event.getPlace(), event.getMemberId(), event.getAttributeKey());
                event.setConsumed(true);
                break;
            case PlaceMemberEvent.GET_ATTR:
                getAttributeContent(event.getPlace(), event.getMemberId(), event.getAttributeKey());
                event.setConsumed(true);
                break;
            case PlaceMemberEvent.REQUEST_SNAPSHOT:
                {
                    PlaceMember thisMember = event.getMember();
                    PlaceMemberEvent newEvent = new PlaceMemberEvent(thisMember, PlaceMemberEvent.FIRE_SNAPSHOT, event.getListener());
                    dispatchEvent(thisMember, newEvent);
                    event.setConsumed(true);
                }
                break;
        }
    }

    /**
     * Wraps the text in the text envelope and sends it as a type 3 message to the member.
     */
    protected void sendText(Place place, Integer memberId, String text)
    {
        byte message[] = buildTextMessage(text);
        sendToMember(place, memberId, message);
    }

    /**
     * Handles sub-type 2 of type 20, the server's answer to subscribeOnMember, reading member id,
     * the echoed id and the error code. The waiting entry is removed before the comparison, so it
     * is cleared even when the ids differ. Only a matching answer for a known member fires
     * SUBSCRIBE_FAILED, and that event carries the error code.
     */
    protected void handleSubscribe(Place place, NdrInputStream nis)
    {
        Integer memberId;
        int subId = -1, errorCode;
        try{
            memberId = new Integer(nis.readInt());
            subId = nis.readInt();
            errorCode = nis.readInt();
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }

        //Remove this from the list of waiting subscribers.
        //Verify that this is a subscribe event from this action.
        if(place.removeWaitingSubscriber(memberId) != subId) return;

        PlaceMember member = place.getMember(memberId);
        if(member == null)
        {
            Debug.println("Places: Subscribe failed on an unknown member");
            return;
        }

        PlaceMemberEvent evt = new PlaceMemberEvent(member, PlaceMemberEvent.SUBSCRIBE_FAILED, errorCode);
        dispatchEvent(member, evt);
    }
}
