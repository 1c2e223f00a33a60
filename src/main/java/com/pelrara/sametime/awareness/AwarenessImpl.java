/*
 * Keeps client watch lists of users, servers and groups in a WioEntityTable and mirrors them to
 * the server over one WIO channel. The constructor registers for login and service events and
 * loads the optional attribute protocol by reflection. Login senses the service, serviceAvailable
 * opens the channel, and channelOpened marks the service up and re-sends every watched entity
 * after a reconnect. List operations arrive as StatusEvents and send add or remove messages only
 * for entities that no other list watched before or still watches. Incoming status records update
 * the table and go out as one StatusEvent per visible list, and a closed channel resets statuses
 * and requests the service again.
 */
package com.pelrara.sametime.awareness;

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
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.Dumpable;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Serves as its own channel, login and service listener, so all shared state lives in the fields
 * below and is changed from those callbacks.
 */
public class AwarenessImpl extends STCompImpl
    implements ChannelListener, LoginListener, ServiceListener
{
	// Messages sent to the server
	static final short REQUEST_NO_REQUEST  = 0;
	/**
	 * Both add and remove bodies come from generateWatchMessage: an int count followed by each
	 * entity's own dump.
	 */
	static final short REQUEST_ADD         = 104;
    static final short REQUEST_REMOVE      = 105;
	// messages sent by the server
	static final short RECIEVE_NO_EVENT    = 0;
	/**
	 * A snapshot starts with a user count, while an update carries exactly one record (see
	 * changeUsersStatus).
	 */
	static final short RECIEVE_SNAPSHOT    = 500;
    static final short RECIEVE_UPDATE      = 501;
    /**
     * Handled by clearGroup, which reads the group id after a leading short.
     */
    static final short CLEAR_GROUP_CONTENT = 502;

	/**
	 * Null until createWIOChannel runs and set back to null by channelDestroyed; loggedIn asserts
	 * it is null.
	 */
	Channel m_channel;

	/**
	 * Holds every list (session) and every watched entity, each entity recording the list ids that
	 * watch it.
	 */
	WioEntityTable m_watchedEntities;

	/**
	 * Refreshed from the community login on every loggedIn call.
	 */
	STUserInstance m_loginInfo;
    
    /**
     * Cached from the channel's remote info when the channel opens.
     */
    private String m_serverName = "";

    /**
     * Stops a second senseService call within one login; cleared on logout and when
     * destroyWIOChannel closes the channel.
     */
    private boolean m_serviceRequested = false;

    private ChannelService m_channelService;

    private CommunityService m_comm;

    /**
     * True only from channelOpened until channelDestroyed; this is what isServiceAvailable
     * reports.
     */
    private boolean m_serviceUp = false;

    /**
     * Read from the channel create data, only when the channel's protocol version is at least the
     * WIO version.
     */
    int m_maxAttributeSize;

    /**
     * Turns plain STObjects into watched copies and gives the type code stored in the table.
     */
    WatchedObjectsFactory m_objectFactory = new WatchedObjectsFactory();

    /**
     * Stays null when loadProtocolImpl fails, so every attribute path checks for null first.
     */
    private AttributeProtocol m_attribImpl;


    //////////////////////////////////////////////////////////////////////
    // the most basic logic is keeping our state ids syncronized
    // between objects and groups this is done by maintaining a single
    // list of id that can be watched (within any group too but that
    // is considered the same id) and a single list of group names.
    // The group entity will try to maintain this awkward
    // representation of the groups as much as possible, thus making
    // the core of the component fast and simple

	/**
     * Stops the component: removes the login and service listeners
     * and closes the WIO channel if there is one.
     */
	public void stop()
    {
		Debug.println(this + ": Stop Called.");

        m_comm.removeLoginListener(this);
        m_comm.removeServiceListener(this);

		// The channel is null when it never opened or has already been torn down, and then there
		// is nothing to close.
		if (m_channel != null)
        {
            destroyWIOChannel();
        }
	}

	/**
	 * Sends the whole table in one add message without the checks of submitList; channelOpened
	 * calls it only when the table is not empty.
	 */
	private void rewatchEntities()
    {
		Vector sessions = m_watchedEntities.getAllWatchedEntities();
		byte[] data = generateWatchMessage(sessions);
		m_channel.sendMsg(REQUEST_ADD, data, false);
	}

	/**
	 * Unknown list ids are ignored; resetting first makes the table drop this list's watches and
	 * sends removes for entities left unwatched before the session itself goes.
	 */
	public void destroyList(Integer listId)
    {
        if (!m_watchedEntities.isSessionExists(listId))
        {
            return;
        }
		resetList(listId);
		m_watchedEntities.removeSession(listId);
	}

	/**
	 * With no open channel or an empty list nothing is sent and only the table changes;
	 * rewatchEntities later sends the full set when a channel opens.
	 */
	private void submitList(Vector objectLists, short msgType)
    {
		if (m_channel != null &&
            m_channel.isOpen() &&
            objectLists.size() > 0)
        {
			byte[] data = generateWatchMessage(objectLists);
			m_channel.sendMsg(msgType, data, false);
		}
	}

    public void loggedOut(LoginEvent event)
    {
        // Lets the next loggedIn request the service again.
        m_serviceRequested = false;
    }

    /**
     * Each list operation marks the event consumed; any other id is left unconsumed.
     */
    protected void processStatusEvent(StatusEvent event)
    {
        switch (event.getId())
        {
        case StatusEvent.CREATE_LIST: // create watch list
            createList(event.getListId());
            event.setConsumed(true);
            break;

        case StatusEvent.DESTROY_LIST: // destroy watch list
            destroyList(event.getListId());
            event.setConsumed(true);
            break;

        case StatusEvent.RESET_LIST: // reset watch list
            resetList(event.getListId());
            event.setConsumed(true);
            break;

        case StatusEvent.WATCH_OBJECTS: // add watched entities
            watchObjects(event.getListId(), event.getSTObjects());
            event.setConsumed(true);
            break;

        case StatusEvent.UNWATCH_OBJECTS: // stop watching entities
            stopWatch(event.getListId(), event.getSTObjects());
            event.setConsumed(true);
            break;

        default:
            break;
        }
    }

    /**
     * Closes with reason 0 and no data; m_channel itself is cleared only by channelDestroyed.
     */
    private void destroyWIOChannel() {
    	m_channel.close(0, null);
        m_serviceRequested = false;
    }

    public void loggedIn(LoginEvent event)
    {
        Debug.stAssert(m_channel == null);
        if(!m_serviceRequested)
        {
            // Asks for the service only once per login; the channel is then created in
            // serviceAvailable.
            requestBLService();
        }
        m_loginInfo = m_comm.getLogin().getMyUserInstance();
    }


	/**
	 * Unknown list ids are ignored; users and groups go through separate stopWatch calls, so a
	 * list with two users and one group can produce two remove messages.
	 */
	public void resetList(Integer listId)
    {
        if (!m_watchedEntities.isSessionExists(listId))
        {
            return;
        }
        // have to do all this copying because of stop watch
        Vector users = m_watchedEntities.sessionUsers(listId);
        Vector groups = m_watchedEntities.sessionGroups(listId);

		STObject[] toWatch = new STObject[users.size()];
		users.copyInto(toWatch);
		stopWatch(listId, toWatch);

        toWatch = new STObject[groups.size()];
        groups.copyInto(toWatch);
        stopWatch(listId, toWatch);
	}

	/**
     * Stops watching the given objects in the session and sends a
     * remove message for those no session watches any more.
     *
     * @param listId the list_id of the session
     * @param toRemove objects to stop watching
     */
    void stopWatch(Integer listId, STObject[] toRemove)
    {
		// Collects only the entities whose last watching list just went away; these form the
		// single remove message.
		Vector toSend = new Vector();

		Object o = null;
		for (int i = 0; i < toRemove.length; i++)
        {
            if (toRemove[i] instanceof STGroup)
            {
                o = stopGroupWatch(listId, (STGroup)toRemove[i]);
            }
            else
            {
                o = stopObjectWatch(listId, toRemove[i]);
            }

            if (o != null)
            {
                toSend.addElement(o);
            }
        }

		submitList(toSend, REQUEST_REMOVE);
	}

    /**
     * Returns a clone so listeners get a snapshot, not the table's own object; an empty group id
     * means the user was watched directly, so no group is set.
     */
    private STWatchedUser createObjForDispatch(WioObject o, STId groupID)
    {
        STWatchedUser user = (STWatchedUser) o.getWatchedObject().clone();
        if (groupID != null && !groupID.getId().equalsIgnoreCase(""))
        {
            user.setGroup(m_watchedEntities.getGroup(groupID).getSTGroup());
        }
        return user;
    }

    public void channelOpened(ChannelEvent cevt)
    {
        Channel chan = cevt.getChannel();
        // Order matters: cache the server name, read the attribute size limit, announce the
        // service, set m_serviceUp, then re-watch after a reconnect.
        Debug.stAssert(m_channel == chan);

        // cache a couple of things
        m_serverName = m_channel.getRemoteInfo().getCommunityName();

        if(m_channel.getProtocolVersion() >= SvcTypes.ST_PROT_VERSION_WIO)
        {
            // On an IOException the stack trace is printed and m_maxAttributeSize keeps its
            // earlier value, 0 before any read.
            try {
                NdrInputStream is = new NdrInputStream(m_channel.getCreateData());
                is.loadMark();
                m_maxAttributeSize = is.readInt();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if(m_attribImpl != null)
            {
                m_attribImpl.setFilter();
            }
        }

        // This event goes out before m_serviceUp is set, so isServiceAvailable still returns false
        // inside listeners of this event.
        sendEvent(new AwarenessServiceEvent(this, -2147483644));

        Debug.println("WIO: SERVICE-UP");
        m_serviceUp = true;
        
        // Entries still in the table here are left from a previous channel, because
        // channelDestroyed resets statuses but keeps the entries.
        if(!m_watchedEntities.isEmpty())
        {
            // This is the reconnection path
            rewatchEntities();
            if(m_attribImpl != null)
            {
               m_attribImpl.resendAttributes();
            }
        }
    }

	/**
     * Starts the component. The WIO channel is created later, once
     * the awareness service is available.
     */
	public void start()
    {
		Debug.println(this + ": Start Called.");
        // No channel is created here; that waits for login and serviceAvailable.
        Debug.stAssert(m_comm != null);
	}

    protected boolean isServiceAvailable()
    {
        return m_serviceUp;
    }

    /**
     * Parses a snapshot or update, updates the table, then fires status events and, when needed,
     * an attribute snapshot.
     */
    private void changeUsersStatus(short msgType, byte[] data)
    {
        NdrInputStream is = new NdrInputStream(data);
        Vector statusEvents = new Vector();
        Vector attribEvents = new Vector();

        try {
			// An update holds one record; a snapshot gives its count first, so a count of 3 runs
			// the loop three times.
			int numUsers = 1;
            if(msgType == RECIEVE_SNAPSHOT)
            {
                numUsers = is.readInt();
            }
			while (numUsers-- > 0)
            {
                // loadMark and skipMarks bracket each record, so records of a type other than 2
                // and any unread trailing fields are skipped.
                is.loadMark();
                short objectType = is.readShort();
                if (objectType == 2)
                {
                    // Read status Type
                    STId sessionID = new STId(is);
                    // An empty group id string means the user was not reported through a watched
                    // group; the community name comes from the user id.
                    STId groupID = new STId(is.readUTF(), sessionID.getCommunityName());
                    boolean hasStatus = is.readByte() != 0;

                    String statusDescription = "";
                    String status = "";

                    short tempStatus = 0;
                    if (hasStatus)
                    {
                        // The UTF string and later the int are read only to move past them; their
                        // values are not kept.
                        is.readUTF();
                        tempStatus = is.readShort();
                        if (tempStatus == 0)
						{
                            // A zero status is stored as ST_USER_STATUS_UNKNOWN; any other value passes
                            // through unchanged.
                            tempStatus = STUserStatus.ST_USER_STATUS_UNKNOWN;
						}
                        is.readInt();
                        statusDescription = is.readUTF();
                        status = is.readUTF();
                    }
                    boolean dispatch = false;
                    // Computed before setUserStatus changes the table, so the check sees the entry
                    // as it was before this record.
                    if( m_attribImpl != null)
                    {
                        dispatch = checkNeedForAttributeDispatch(sessionID, groupID, hasStatus);
                    }

                    WioObject obj = m_watchedEntities.setUserStatus(
						sessionID, groupID,  status, tempStatus, statusDescription);
                    // A record without status also clears the cached attributes of that user.
                    if(hasStatus == false)
                    {
                        obj.getWatchedObject().getAttributes().clear();
                    }

					// Prepare Status event
                    STWatchedUser user = createObjForDispatch(obj, groupID);
                    statusEvents.addElement(user);

                    // Prepare Attribute Event
                    if (!groupID.getId().equalsIgnoreCase(""))
                    {
                        WioGroup invisibleGroup = m_watchedEntities.getGroup(groupID);
                        if (!obj.isWatched(invisibleGroup.getInvisibleSessionId()))
                        watchObjects(invisibleGroup.getInvisibleSessionId(),
                            new STObject[] {obj.getWatchedObject()});
                    }

                    if(dispatch)
                    {
                        attribEvents.addElement(user);
                    }

                }
                // Skip to next status object
                is.skipMarks();
            }

            // An IOException anywhere in the message jumps past this point, so no events go out
            // for records that were already parsed.
            notifyStatusChange(statusEvents);
            if(attribEvents.size() > 0)
            {
                m_attribImpl.sendAttributesSnapshot(attribEvents);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void componentLoaded(STCompApi comp)
    {
        // Fills in services that were missing at construction; each field is set at most once.
        if (m_comm == null)
        {
            if(comp instanceof CommunityService)
            {
                m_comm = (CommunityService)comp;
                m_comm.addLoginListener(this);
                m_comm.addServiceListener(this);
            }
        }
        if (m_channelService == null)
        {
            if(comp instanceof ChannelService)
            {
                m_channelService = (ChannelService)comp;
            }
        }
    }


    /**
     * Returns null when the user is not watched or its entry is not a user (for example a server).
     */
    protected STUserStatus  findUserStatus(STUser user)
    {
        STUserStatus status = null;

        WioObject obj = m_watchedEntities.getObj(user.getId());
        if (obj != null)
        {
            if (obj.getWatchedObject() instanceof STWatchedUser)
            {
                status = ((STWatchedUser)obj.getWatchedObject()).getStatus();
            }
        }
        return status;
    }

    /**
     * Returns the entity only when this removal left no list watching it, which is the case that
     * needs a remove message.
     */
    private WioObject stopObjectWatch(Integer listId, STObject object)
    {
        // didn't watch this one return null
        WioObject toReturn = null;
        WioObject obj = m_watchedEntities.removeObjWatch(object, listId);
        if (obj != null)
        {
            if (!obj.isWatchedBySession())
            {
                toReturn = obj;
            }
        }
        return toReturn;
    }

    public AwarenessImpl(STSession session) throws DuplicateObjectException
    {
        // Both lookups use the same component name; either may be null here, and componentLoaded
        // sets them later.
        super("com.pelrara.sametime.awareness.AwarenessComp",session);
        m_comm = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");

        if (m_comm != null)
        {
            m_comm.addLoginListener(this);
            m_comm.addServiceListener(this);
        }
        m_channelService = (ChannelService)session.getCompApi("com.pelrara.sametime.community.STBase");
        // Created before loadProtocolImpl, which passes this component to the attribute protocol
        // constructor.
        m_watchedEntities = new WioEntityTable(this);
        loadProtocolImpl();
    }

    public void communitiesQueried(String[] communityNames){}

    protected boolean isChannelOpen()
    {
        boolean b = false;
        if (m_channel != null)
        {
            b = m_channel.isOpen();
        }
        return b;
    }

    private void loadProtocolImpl()
    {
        try
        {
            // getClass() is the runtime class, so the constructor is looked up with the exact
            // class of this instance as its parameter type.
            Class attribClz =
				Class.forName(
					"com.pelrara.sametime.awareness.AttribProtocolImpl");
            m_attribImpl = (AttributeProtocol)
                attribClz.getConstructor(new Class[] {getClass()}).
                newInstance(new Object[] {this});
        }
        catch(ClassNotFoundException ex)
        {
            // Without the class the component keeps working, but every attribute path is skipped
            // because m_attribImpl stays null.
            System.err.println("Failed to load Attribute Protocol Implementation " +
                "WIO Component is functional but with limited features");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    public void createList(Integer listId)
    {
        // Duplicate ids are ignored; lists created here are visible, unlike the hidden sessions
        // made for groups.
        if (m_watchedEntities.isSessionExists(listId))
        {
            return;
        }
        Session s = new Session(listId, true);
        m_watchedEntities.addSession(s);
    }

    /**
     * Groups changed users by list id, so user A watched by lists 1 and 2 plus user B watched by
     * list 2 gives list 1 [A] and list 2 [A, B], each as one event.
     */
    private void notifyStatusChange(Vector watchedUsers)
    {
        Hashtable sessionToEvents = new Hashtable();
        Enumeration users = watchedUsers.elements();
        while (users.hasMoreElements())
        {
            // going over a list of users that have had a change in
            // state

            STWatchedUser u = (STWatchedUser)users.nextElement();
            Enumeration e = null;
            // A user carrying a group was reported through that group, so the group's watchers are
            // looked up instead of the user's.
            if (u.getGroup() != null)
            {
                // we know we watched a group because the user has
                // it group associated with him
                e = m_watchedEntities.getGroupWatchingSessions(u.getGroup().getId());
            }
            else
            {
                e = m_watchedEntities.getObjWatchingSessions(u.getId());
            }
            // e will be null if no one was watching it
            while (e != null && e.hasMoreElements())
            {
                Integer listId = (Integer)e.nextElement();

                // the session may be a hidden one and if so we don't
                // need to send the event
                if (m_watchedEntities.getSession(listId).isVisible())
                {
                    Vector updatedUsers =
                        (Vector)sessionToEvents.get(listId);
                    if (updatedUsers == null)
                    {
                        updatedUsers = new Vector();
                        sessionToEvents.put(listId, updatedUsers);
                    }
                    updatedUsers.addElement(u);
                }
            }
        }
        // fire an event per list that was affected
        Enumeration listIds = sessionToEvents.keys();
        while (listIds.hasMoreElements())
        {
            Integer listId = (Integer)listIds.nextElement();
            Vector v = (Vector)sessionToEvents.get(listId);
            STWatchedUser[] userList = new STWatchedUser[v.size()];
            v.copyInto(userList);
            sendEvent(new StatusEvent(this,
                StatusEvent.USERS_STATUS_CHANGED, listId, userList));
        }
    }

    public void channelClosed(ChannelEvent cevt)
    {
        Channel chan = cevt.getChannel();
        Debug.stAssert(m_channel == chan);
        // A closed channel always leads to a new service request.
        channelDestroyed(cevt.getReason(), cevt.getData(), true);
    }

    private void channelDestroyed(int reason, byte[] endData, boolean reConnect)
    {
        // Clears the channel and service flag, announces the loss, resets every watched user's
        // status to a zero status, empties all group contents, and only then asks for the service
        // again when reConnect is set.
        m_channel = null;
        m_serviceUp = false;
        sendEvent(new AwarenessServiceEvent(this, -2147483643));
        Enumeration objs = m_watchedEntities.getUsers();
        // One status object is shared by every user reset in this loop.
        STUserStatus status = new STUserStatus((short)0, 0, "");
        while (objs.hasMoreElements())
        {
            WioObject o = (WioObject)objs.nextElement();
            if (o.getWatchedObject() instanceof STWatchedUser)
            {
                STWatchedUser u = (STWatchedUser)o.getWatchedObject();
                u.setStatus(status);
            }
        }

        Enumeration groups = m_watchedEntities.getGroups();
        while (groups.hasMoreElements())
        {
            WioGroup wg = (WioGroup)groups.nextElement();
            m_watchedEntities.clearGroupContent(wg.getSTGroup());
        }
        if (reConnect)
        {
            requestBLService();
        }
    }

    /**
     * Every element must be Dumpable; two entities give a count of 2 followed by their two dumps,
     * and an IOException still returns whatever was written.
     */
    private byte[] generateWatchMessage(Vector v)
    {
        NdrOutputStream os = new NdrOutputStream();
        try {
            os.writeInt(v.size());
            Enumeration e = v.elements();
            while (e.hasMoreElements())
            {
                Dumpable objToDump = (Dumpable)e.nextElement();
                objToDump.dumpToStream(os);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return os.toByteArray();
    }

    void watchObjects(Integer listId, STObject[] toWatch)
    {
		// Unknown list ids are ignored; entities already watched elsewhere are not sent but still
		// get this list added.
		if (!m_watchedEntities.isSessionExists(listId))
        {
			return;
		}
		Vector toSend = new Vector();

		Object o = null;
		for (int i = 0; i < toWatch.length; i++)
        {
			if (toWatch[i] instanceof STGroup)
            {
				o = watchGroup(listId, (STGroup)toWatch[i]);
			}
            else
            {
				o = watchObject(listId, toWatch[i]);
			}
			if (o != null)
            {
				toSend.addElement(o);
			}
		}

		submitList(toSend, REQUEST_ADD);
	}

    private WioObject watchObject(Integer listId, STObject obj)
    {
        // returns null if the update msg. doesn't needs to be sent to
        // server return a WatchedObject if the message needs to be
        // sent if you didn't watch this object or any group it is a
        // member of
		WioObject toReturn = null;
        WioObject wioObject = m_watchedEntities.getObj(obj.getId());
        // An entry that no list watches any more is treated like a new one, so an add is sent for
        // it.
        if (wioObject == null || !wioObject.isWatchedBySession())
        {

            // we're now watching this one
            STWatchedObject temp = m_objectFactory.getWatchedObject(obj);
            WioObject wio = m_watchedEntities.addObjWatch(temp,
                m_objectFactory.getType(obj), listId);
            toReturn = wio;
        }
        else
        {
            // Already watched on the server, so no add is sent and a visible list gets the current
            // status and attributes straight away as clones.
            wioObject.addWatch(listId);

            // Hidden group sessions get no events.
            if (m_watchedEntities.getSession(listId).isVisible())
            {
                // send the objects state
                if (wioObject.getWatchedObject() instanceof STWatchedUser)
                {
                    STWatchedUser u =
                        (STWatchedUser)wioObject.getWatchedObject();
                    if (u.getStatus() != null)
                    {
                        STWatchedUser[] statusList = new STWatchedUser[1];
                        statusList[0] =
                            (STWatchedUser)u.clone();
                        sendEvent(
                            new StatusEvent(this,
                                StatusEvent.USERS_STATUS_CHANGED, listId,
                                statusList));
                    }
                }

                if (m_attribImpl != null)
                {
                    if (wioObject.getWatchedObject().getAttributes().size() > 0)
                    {
                        STWatchedObject objForDispatch =
                            (STWatchedObject) wioObject.getWatchedObject().clone();
                        m_attribImpl.sendAttributesSnapshot(objForDispatch, listId);
                    }
                }
            }
        }
		return toReturn;
	}

    private WioGroup watchGroup(Integer listId, STGroup group)
    {
		// returns the new group if an add msg. needs to be sent to the
        // server, otherwise null and the session just gets the group
		WioGroup toReturn = null;
        WioGroup wioGroup = m_watchedEntities.getGroup(group.getId());
        // The first watch of a group gets its own hidden session with a unique id; users later
        // reported through the group are attached to it.
        if (wioGroup == null)
        {
            toReturn = m_watchedEntities.addGroupWatch(group, listId);

            Session invisibleSession =
                new Session(STCompPart.getUniqueId(), false);
            m_watchedEntities.addSession(invisibleSession);
            toReturn.setInvisibleSession(invisibleSession.getId());
        }
        else
        {
            // Later watchers get the known members at once, each clone carrying this group,
            // followed by one attribute snapshot per member when attributes are supported.
            wioGroup.addWatch(listId);
            WioObject[] usersInGroup =
                m_watchedEntities.getUsersInGroups(group);
            if (usersInGroup != null)
            {
                STWatchedUser[] statusList = new STWatchedUser[usersInGroup.length];
                for (int i = 0; i < usersInGroup.length; i++)
                {
                    statusList[i] =
                        (STWatchedUser)usersInGroup[i].getWatchedObject().clone();
                    statusList[i].setGroup(group);

                }
                sendEvent(
                    new StatusEvent(this,
                        StatusEvent.USERS_STATUS_CHANGED, listId,
                        statusList));

                if (m_attribImpl != null)
                {
                    for(int i=0; i < usersInGroup.length; i++)
                    {
                        m_attribImpl.sendAttributesSnapshot(statusList[i], listId);
                    }
                }
            }
        }
		return toReturn;
	}

    private WioGroup stopGroupWatch(Integer listId, STGroup group)
    {
        // returns group if a closemsg should be sent on channel
        WioGroup toReturn = null;
        // After removal the group is sent for removal only when the table no longer holds it;
        // resetting its hidden session then drops the member users only that session watched.
        WioGroup wg = m_watchedEntities.removeGroupWatch(group, listId);
        if (wg != null)
        {
            WioGroup localGroup = m_watchedEntities.getGroup(group.getId());
            if (localGroup == null)
            {
                toReturn = wg;
                resetList(wg.getInvisibleSessionId());
            }
        }
        return toReturn;
    }

    /**
     * True only when the record has status, the user is known and has attributes, and the user is
     * not yet watched under this group id.
     */
    private boolean checkNeedForAttributeDispatch(STId sessionID, STId groupID, boolean status)
    {
        boolean dispatch = false;
        if(status)
        {
            WioObject obj = m_watchedEntities.getObj(sessionID);
            if(obj != null)
            {
                if(obj.getWatchedObject().getAttributes().size() > 0)
                {
                    if(!obj.isWatched(groupID))
                    {
                        dispatch = true;
                    }
                }
            }
        }
        return dispatch;
    }

    private void clearGroup(byte[] data)
    {
        STId id = null;
        NdrInputStream is = new NdrInputStream(data);
        try {
            // A leading short is read and discarded before the group id.
            is.readShort();
            id = new STId(is);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Every session watching the group gets a CLEAR_GROUP_CONTENT event here, with no check
        // for hidden sessions, before the table's group content is cleared.
        Enumeration sessionEnum = m_watchedEntities.getGroupWatchingSessions(id);
        // Nothing is being watch for this group
        if(sessionEnum == null)
        {
            return;
        }
        STGroup group = m_watchedEntities.getGroup(id).getSTGroup();
        while(sessionEnum.hasMoreElements())
        {
            Integer sessionId = (Integer)sessionEnum.nextElement();
            sendEvent(new StatusEvent(this,
                StatusEvent.CLEAR_GROUP_CONTENT,sessionId, group));
        }
        m_watchedEntities.clearGroupContent(group);
    }

    public void channelOpenFailed(ChannelEvent cevt)
    {
        Channel chan = cevt.getChannel();
        Debug.stAssert(m_channel == chan);
        boolean reConnect = false;
        // Every failure reason except this one fixed code requests the service again.
        if (cevt.getReason() != -2147483643)
        {
            reConnect = true;
        }
        channelDestroyed(cevt.getReason(), cevt.getData(), reConnect);
    }

    public void channelMsgReceived(ChannelEvent cevt)
    {
        Channel chan = cevt.getChannel();
        Debug.stAssert(m_channel == chan);

        boolean msgHandled = true;
        switch (cevt.getMessageType())
        {
        case RECIEVE_UPDATE:
        case RECIEVE_SNAPSHOT:
            {
                changeUsersStatus(cevt.getMessageType(), cevt.getData());
                break;
            }
        case CLEAR_GROUP_CONTENT:
            {
                clearGroup(cevt.getData());
                break;
            }
        default:
            {
                // left to the Attribute Protocol, if installed
                msgHandled = false;
                break;
            }
        }
        if(!msgHandled && m_attribImpl != null)
        {
            m_attribImpl.handleMsg(
                cevt.getMessageType(), cevt.getData(), cevt.isEncrypted());
        }
    }

    private void createWIOChannel()
    {
        // The channel is opened without encryption, and the listener is added before open so that
        // open results reach this component.
        m_channel = m_channelService.createChannel(
            SvcTypes.ST_SVC_TYPE_WIO,
            SvcTypes.ST_PROT_TYPE_WIO,
            SvcTypes.ST_PROT_VERSION_WIO, EncLevel.ENC_LEVEL_NONE, null, null);
        m_channel.addChannelListener(this);
        m_channel.open();
    }

    public void processSTEvent(STEvent ste)
    {
        if (ste instanceof StatusEvent)
        {
            processStatusEvent((StatusEvent)ste);
        }
        else if( (ste instanceof AttributeEvent) &&
            (m_attribImpl != null))
        {
            m_attribImpl.processSTEvent(ste);
        }
        else
        {
            // Attribute events also fall through to the base class when no attribute protocol is
            // loaded.
            super.processSTEvent(ste);
        }
    }

    public void serviceAvailable(ServiceEvent evt)
    {
        int serviceType = evt.getServiceType();
        // Accepts the WIO service type or one other fixed type code; the channel is created only
        // once and only while logged in.
        if (
			(serviceType == SvcTypes.ST_SVC_TYPE_WIO ||
                serviceType == 196612))
        {
            // Create the WIO Channel
            if(m_channel == null)
            {
                if(m_comm.isLoggedIn())
                {
                    createWIOChannel();
                }
            }
        }
    }

    private void requestBLService()
    {
        // Before login nothing happens and the flag stays false, so loggedIn asks again later.
        if(m_comm.isLoggedIn())
        {
            m_serviceRequested = true;
            m_comm.senseService(SvcTypes.ST_SVC_TYPE_WIO);
        }
    }

	
}
