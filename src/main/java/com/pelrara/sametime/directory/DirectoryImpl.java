/*
 * Carries directory requests (list directories, open and close a directory, page through its
 * entries) over a channel to the directory service, which is created on first use. processSTEvent
 * routes each DirectoryEvent to a request method. If no channel exists or it is still opening, the
 * event waits in m_pendingEvents until channelOpened replays it. Otherwise the request is written
 * with its request id, sent, and recorded in m_unansweredRequests. channelMsgReceived decodes each
 * reply by message type, matches it by id, sends the result event, and closes the channel once no
 * directory is open and no reply is awaited. A channel that closes with a nonzero reason, or fails
 * to open, fails the waiting requests. start must run before login and service callbacks arrive.
 */
package com.pelrara.sametime.directory;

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
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DirectoryImpl extends STCompPart implements ChannelListener, ServiceListener, LoginListener
{
    /**
     * These values equal the literal message types passed to sendMsg and switched on in
     * channelMsgReceived, where type 2 has no reply handling.
     */
    public static final short GET_DIRECTORIES = 0;
    public static final short OPEN_DIRECTORY = 1;
    public static final short CLOSE_DIRECTORY = 2;
    public static final short GET_ENTRIES = 3;
    /**
     * NEXT_CHUNK, PREVIOUS_CHUNK and START_WITH_STRING are values for the getWay field of an
     * entries request; AT_FIRST_CHUNK and AT_LAST_CHUNK are bit masks tested on the flags of an
     * entries reply.
     */
    public static final int NEXT_CHUNK = 0;
    public static final int PREVIOUS_CHUNK = 1;
    public static final int START_WITH_STRING = 8;
    public static final int AT_FIRST_CHUNK = 2;
    public static final int AT_LAST_CHUNK = 4;
    /**
     * These are the per-entry type values in an entries reply: 1 builds an STGroup and 0 an
     * STUser.
     */
    public static final int ENTRY_TYPE_USER = 0;
    public static final int ENTRY_TYPE_GROUP = 1;
    private ChannelService m_channelService;
    /**
     * Null while no channel exists; it is reset to null on close, on open failure, and when the
     * channel becomes idle.
     */
    private Channel m_channel = null;
    /**
     * Holds requests made while the channel is absent or opening; channelOpened replays them in
     * their original order.
     */
    private Vector m_pendingEvents = new Vector();
    /**
     * Maps request id to request event for sent requests; a reply whose id is absent here is
     * ignored.
     */
    private Hashtable m_unansweredRequests = new Hashtable();
    /**
     * Holds the handles of successfully opened directories, each stored as both key and value;
     * while it is nonempty the channel stays up.
     */
    private Hashtable m_openDirs = new Hashtable();
    private CommunityService m_comm;
    
    /**
     * A nonzero reason counts as abnormal: listeners get SERVICE_UNAVAILABLE, waiting requests
     * fail with that reason, and the service is sensed again. The close calls in this class pass
     * 0. In both cases open handles are forgotten along with the channel.
     */
    public void channelClosed(ChannelEvent channelevent)
    {
        com.pelrara.sametime.core.util.Debug.stAssert(channelevent.getChannel() == m_channel);
        Debug.println("DirectoryImpl.onClosed(Channel, reason, data)");
        Debug.println((new StringBuffer()).append("Channel closed. reason = ").append(channelevent.getReason()).toString());
        if(channelevent.getReason() != 0)
        {
            sendEvent(new DirectoryEvent(this, DirectoryEvent.SERVICE_UNAVAILABLE, channelevent.getReason()));
            sendFailForAll(channelevent.getReason());
            m_comm.senseService(SvcTypes.ST_SVC_TYPE_DIRECTORY);
        }
        m_openDirs.clear();
        m_channel.removeChannelListener(this);
        m_channel = null;
    }

    /**
     * Undoes the listener registrations made in start; it leaves any channel as it is.
     */
    public void stop()
    {
        Debug.println((new StringBuffer()).append(this).append(": Stop Called.").toString());
        m_comm.removeServiceListener(this);
        m_comm.removeLoginListener(this);
    }

    /**
     * Has three states: with no channel it creates one and queues, while the channel is opening it
     * queues, and on an open channel it sends a body that holds only the request id.
     */
    private void getDirectories(DirectoryEvent e)
    {
        if(m_channel == null)
        {
            createChannel();
            m_pendingEvents.addElement(e);
        } else
        if(!m_channel.isOpen())
            m_pendingEvents.addElement(e);
        else
        {
            Integer requestId = e.getRequestId();
            // Recorded before sending so that the reply can be matched by id.
            m_unansweredRequests.put(requestId, e);
            try
            {
                NdrOutputStream os = new NdrOutputStream();
                os.writeInt(requestId.intValue());
                m_channel.sendMsg((short)0, os.toByteArray(), false);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Plain paging: the previous flag selects PREVIOUS_CHUNK (1), otherwise NEXT_CHUNK (0), so the
     * empty prefix is never written.
     */
    private void getEntries(DirectoryEvent e)
    {
        Integer requestId = e.getRequestId();
        int handle = e.getHandle();
        short chunkSize = e.getChunkSize();
        int getWay = e.isPrevious() ? 1 : 0;
        String startWith = "";
        getEntries(e, requestId, handle, chunkSize, getWay, startWith);
    }

    /**
     * Wire body is int id, int handle, short chunk size, int getWay, and a UTF prefix only when
     * getWay is START_WITH_STRING (8). Example: prefix "Sm" with chunk 20 writes id, handle, 20,
     * 8, "Sm".
     */
    private void getEntries(DirectoryEvent e, Integer requestId, int handle, short chunkSize, int getWay, String startWith)
    {
        if(m_channel == null)
        {
            m_pendingEvents.addElement(e);
            createChannel();
        } else
        if(!m_channel.isOpen())
            m_pendingEvents.addElement(e);
        else
        {
            m_unansweredRequests.put(requestId, e);
            try
            {
                NdrOutputStream os = new NdrOutputStream();
                os.writeInt(requestId.intValue());
                os.writeInt(handle);
                os.writeShort(chunkSize);
                os.writeInt(getWay);
                if(getWay == 8)
                    os.writeUTF(startWith);
                m_channel.sendMsg((short)3, os.toByteArray(), false);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Reply layout is id then error code, and on success handle, total entry count and a short
     * entry type. Ids no longer awaited, for example after sendFailForAll cleared the map, are
     * dropped.
     */
    private void handleOpenDirectoriesResponse(byte body[])
    {
        try
        {
            DataInputStream is = new NdrInputStream(body);
            Integer requestId = new Integer(is.readInt());
            if(!m_unansweredRequests.containsKey(requestId))
                return;
            m_unansweredRequests.remove(requestId);
            DirectoryEvent directoryevent;
            int vpkError = is.readInt();
            if(STError.VpkSucceeded(vpkError))
            {
                int handle = is.readInt();
                int totalContentCount = is.readInt();
                short entryType = is.readShort();
                directoryevent = new DirectoryEvent(this, DirectoryEvent.OPEN_DIRECTORY_SUCCEEDED, requestId, handle, totalContentCount, entryType);
                Integer objHandle = new Integer(handle);
                // Keeping the handle here stops channelMsgReceived from closing the channel while
                // the directory is open.
                m_openDirs.put(objHandle, objHandle);
            } else
            {
                directoryevent = new DirectoryEvent(this, DirectoryEvent.OPEN_DIRECTORY_FAILED, requestId, vpkError, 0);
            }
            sendEvent(directoryevent);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    public void loggedOut(LoginEvent loginevent)
    {
    }

    /**
     * Both APIs come from the same component lookup; componentLoaded can supply the channel
     * service later if this one finds none.
     */
    public DirectoryImpl(STSession session) throws DuplicateObjectException
    {
        super("com.pelrara.sametime.directory.DirectoryComp", session);
        m_channelService = (ChannelService)session.getCompApi("com.pelrara.sametime.community.STBase");
        m_comm = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");
    }

    /**
     * The body is the request id followed by the Directory's own serialization through dump.
     */
    private void openDirectory(DirectoryEvent e)
    {
        if(m_channel == null)
        {
            createChannel();
            m_pendingEvents.addElement(e);
        } else
        if(!m_channel.isOpen())
            m_pendingEvents.addElement(e);
        else
        {
            Integer requestId = e.getRequestId();
            m_unansweredRequests.put(requestId, e);
            try
            {
                NdrOutputStream os = new NdrOutputStream();
                os.writeInt(requestId.intValue());
                e.getDirectory().dump(os);
                m_channel.sendMsg((short)1, os.toByteArray(), false);
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Asks about directory service availability; serviceAvailable turns a directory-type service
     * event into SERVICE_AVAILABLE.
     */
    public void loggedIn(LoginEvent e)
    {
        m_comm.senseService(SvcTypes.ST_SVC_TYPE_DIRECTORY);
    }

    /**
     * Unanswered requests fail first, then queued ones. Both collections are cleared afterwards,
     * so later replies to those ids fail the id check and are ignored.
     */
    private void sendFailForAll(int reason)
    {
        sendFailResponse(m_unansweredRequests.elements(), reason);
        sendFailResponse(m_pendingEvents.elements(), reason);
        m_pendingEvents.removeAllElements();
        m_unansweredRequests.clear();
    }

    /**
     * Each handled id marks the event consumed; id 4 and unknown ids stay unconsumed.
     * channelOpened also calls this, so a replayed event goes through the same queue-or-send
     * check.
     */
    protected void processDirectoryEvent(DirectoryEvent e)
    {
        switch(e.getId())
        {
        case DirectoryEvent.GET_DIRECTORIES:
            getDirectories(e);
            e.setConsumed(true);
            break;

        case DirectoryEvent.OPEN_DIRECTORY:
            openDirectory(e);
            e.setConsumed(true);
            break;

        case DirectoryEvent.CLOSE_DIRECTORY:
            closeDirectory(e);
            e.setConsumed(true);
            break;

        case DirectoryEvent.GET_ENTRIES:
            getEntries(e);
            e.setConsumed(true);
            break;

        case 4:
        default:
            break;

        case DirectoryEvent.GET_ENTRIES_START_WITH:
            getEntriesStartWith(e);
            e.setConsumed(true);
            break;
        }
    }

    /**
     * The queue is copied and cleared before replay because processDirectoryEvent can append to
     * m_pendingEvents again. The loop only walks the snapshot, so such additions are not replayed
     * here.
     */
    public void channelOpened(ChannelEvent channelevent)
    {
        com.pelrara.sametime.core.util.Debug.stAssert(channelevent.getChannel() == m_channel);
        if(!m_pendingEvents.isEmpty())
        {
            Vector eventsToDo = (Vector)m_pendingEvents.clone();
            m_pendingEvents.removeAllElements();
            for(int i = 0; i < eventsToDo.size(); i++)
            {
                DirectoryEvent e = (DirectoryEvent)eventsToDo.elementAt(i);
                processDirectoryEvent(e);
            }

        }
    }

    /**
     * The assertion requires that the constructor or componentLoaded has already found a channel
     * service.
     */
    public void start()
    {
        Debug.println((new StringBuffer()).append(this).append(": Start Called.").toString());
        com.pelrara.sametime.core.util.Debug.stAssert(m_channelService != null);
        m_comm.addServiceListener(this);
        m_comm.addLoginListener(this);
    }

    /**
     * Reply layout is id, error code, a count, then that many Directory records, each read by the
     * Directory stream constructor.
     */
    private void handleGetDirectoriesResponse(byte body[])
    {
        try
        {
            NdrInputStream is = new NdrInputStream(body);
            Integer requestId = new Integer(is.readInt());
            if(!m_unansweredRequests.containsKey(requestId))
                return;
            m_unansweredRequests.remove(requestId);
            DirectoryEvent directoryevent;
            int vpkError = is.readInt();
            if(STError.VpkSucceeded(vpkError))
            {
                // A count larger than the body's byte length cannot be satisfied, so readCount
                // throws before the array is allocated; the catch below then sends no event for
                // this id.
                int numDirectories = readCount(is, body.length);
                Directory directories[] = new Directory[numDirectories];
                for(int i = 0; i < numDirectories; i++)
                    directories[i] = new Directory(is);

                directoryevent = new DirectoryEvent(this, DirectoryEvent.QUERY_DIRECTORIES_SUCCEEDED, requestId, directories);
            } else
            {
                directoryevent = new DirectoryEvent(this, DirectoryEvent.QUERY_DIRECTORIES_FAILED, requestId, vpkError, 0);
            }
            sendEvent(directoryevent);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * After the id and error code come a skipped int, the flags, and the optional extra field,
     * then a count. Each entry is a short type and UTF fields; every STId gets the current login's
     * community name.
     */
    private void handleGetEntriesResponse(byte body[])
    {
        try
        {
            DataInputStream is = new NdrInputStream(body);
            Integer requestId = new Integer(is.readInt());
            if(!m_unansweredRequests.containsKey(requestId))
                return;
            m_unansweredRequests.remove(requestId);
            DirectoryEvent directoryevent;
            int vpkError = is.readInt();
            if(STError.VpkSucceeded(vpkError))
            {
                String communityName = m_comm.getLogin().getMyUserInstance().getCommunityName();
                // field not used here
                is.readInt();
                int flags = is.readInt();
                // Example: flags 6 sets both booleans, and flags 4 sets only atLastChunk.
                boolean atFirstChunk = (flags & 2) != 0;
                boolean atLastChunk = (flags & 4) != 0;
                // protocol version 4 sends one more field, skipped
                if(m_channel.getProtocolVersion() == 4)
                    is.readInt();
                // The count is read only after the optional field, so the stream position depends
                // on the version check above.
                STObject entries[] = new STObject[readCount(is, body.length)];
                for(int i = 0; i < entries.length; i++)
                {
                    short entryType = is.readShort();
                    if(entryType == 1)
                    {
                        STId stid = new STId(is.readUTF(), communityName);
                        entries[i] = new STGroup(stid, is.readUTF(), is.readUTF());
                    }
                    if(entryType == 0)
                    {
                        STId stid = new STId(is.readUTF(), communityName);
                        // The second UTF becomes the fourth STUser argument, with an empty string
                        // as the third; the last UTF is read and dropped so the next entry starts
                        // aligned.
                        entries[i] = new STUser(stid, is.readUTF(), "", is.readUTF());
                        is.readUTF();
                    }
                }

                directoryevent = new DirectoryEvent(this, DirectoryEvent.QUERY_ENTRIES_SUCCEEDED, requestId, entries, atFirstChunk, atLastChunk);
            } else
            {
                directoryevent = new DirectoryEvent(this, DirectoryEvent.QUERY_ENTRIES_FAILED, requestId, vpkError, 0);
            }
            sendEvent(directoryevent);
        }
        catch(IOException ioe)
        {
            ioe.printStackTrace();
        }
    }

    /**
     * Example: with a limit of 40 bytes, a count of 1000 or -1 throws, while 3 is returned.
     */
    private static int readCount(DataInputStream is, int limit) throws IOException
    {
        int count = is.readInt();
        if(count < 0 || count > limit)
            throw new IOException((new StringBuffer()).append("Invalid element count: ").append(count).toString());
        return count;
    }

    /**
     * Request 0 fails as event 7, 1 as 9, and 3 and 5 as 11, with the reason as error code. Close
     * requests get no failure event.
     */
    private void sendFailResponse(Enumeration unansweredRequestsElements, int reason)
    {
        while(unansweredRequestsElements.hasMoreElements()) 
        {
            DirectoryEvent e = (DirectoryEvent)unansweredRequestsElements.nextElement();
            int finalEventType = 0;
            switch(e.getId())
            {
            case DirectoryEvent.GET_DIRECTORIES:
                finalEventType = DirectoryEvent.QUERY_DIRECTORIES_FAILED;
                break;

            case DirectoryEvent.OPEN_DIRECTORY:
                finalEventType = DirectoryEvent.OPEN_DIRECTORY_FAILED;
                break;

            case DirectoryEvent.CLOSE_DIRECTORY:
            default:
                break;

            case DirectoryEvent.GET_ENTRIES:
            case DirectoryEvent.GET_ENTRIES_START_WITH:
                finalEventType = DirectoryEvent.QUERY_ENTRIES_FAILED;
                break;
            }
            if(finalEventType != 0)
                sendEvent(new DirectoryEvent(this, finalEventType, e.getRequestId(), reason, 0));
        }
    }

    /**
     * Directory events are handled here; all other events go to the superclass.
     */
    public void processSTEvent(STEvent e)
    {
        if(e instanceof DirectoryEvent)
            processDirectoryEvent((DirectoryEvent)e);
        else
            super.processSTEvent(e);
    }

    /**
     * Works like channelClosed with three differences: the SERVICE_UNAVAILABLE event is built
     * first but sent after the failures, re-sensing happens only for ST_SERVICE_NONAVAIL, and
     * m_openDirs is left as it is.
     */
    public void channelOpenFailed(ChannelEvent channelevent)
    {
        com.pelrara.sametime.core.util.Debug.stAssert(channelevent.getChannel() == m_channel);
        Debug.println("DirectoryImpl.onOpenFailed(Channel, reason, data)");
        Debug.println((new StringBuffer()).append("open Channel failed. reason = ").append(channelevent.getReason()).toString());
        if(channelevent.getReason() != 0)
        {
            DirectoryEvent directoryevent = new DirectoryEvent(this, DirectoryEvent.SERVICE_UNAVAILABLE, channelevent.getReason());
            sendFailForAll(channelevent.getReason());
            if(channelevent.getReason() == STError.ST_SERVICE_NONAVAIL)
                m_comm.senseService(SvcTypes.ST_SVC_TYPE_DIRECTORY);
            sendEvent(directoryevent);
        }
        m_channel.removeChannelListener(this);
        m_channel = null;
    }

    /**
     * Type 2 replies and unknown types are ignored, but the idle check below still runs after
     * every message.
     */
    public void channelMsgReceived(ChannelEvent channelevent)
    {
        com.pelrara.sametime.core.util.Debug.stAssert(channelevent.getChannel() == m_channel);
        byte body[] = channelevent.getData();
        switch(channelevent.getMessageType())
        {
        case 0:
            handleGetDirectoriesResponse(body);
            break;

        case 1:
            handleOpenDirectoriesResponse(body);
            break;

        case 2:
        default:
            break;

        case 3:
            handleGetEntriesResponse(body);
            break;
        }
        // Example: after a directories-list reply with nothing open, the channel closes; after a
        // successful open reply the handle keeps it up.
        if(m_openDirs.isEmpty() && m_unansweredRequests.isEmpty())
        {
            Debug.println("destroying Directory channel");
            m_channel.close(0, null);
            m_channel.removeChannelListener(this);
            m_channel = null;
        }
    }

    /**
     * Fills the channel service only when none was set, so an earlier value is never replaced.
     */
    public void componentLoaded(STCompApi comp)
    {
        if(m_channelService == null && (comp instanceof ChannelService))
            m_channelService = (ChannelService)comp;
    }

    /**
     * Same as paging, but getWay is START_WITH_STRING (8) and the event's prefix is sent.
     */
    private void getEntriesStartWith(DirectoryEvent e)
    {
        Integer requestId = e.getRequestId();
        int handle = e.getHandle();
        short chunkSize = e.getChunkSize();
        String startWith = e.getStartWith();
        getEntries(e, requestId, handle, chunkSize, 8, startWith);
    }

    /**
     * The listener is added before open so that the open result and later messages reach this
     * object.
     */
    private void createChannel()
    {
        m_channel = m_channelService.createChannel(SvcTypes.ST_SVC_TYPE_DIRECTORY, SvcTypes.ST_PROT_TYPE_DIRECTORY_BROWSE, SvcTypes.ST_PROT_VERSION_BROWSING, com.pelrara.sametime.core.constants.EncLevel.ENC_LEVEL_NONE, null, new STId("", ""));
        m_channel.addChannelListener(this);
        m_channel.open();
    }

    /**
     * The request is sent only on an open channel; otherwise it is neither queued nor failed. It
     * is never put in m_unansweredRequests because no reply is handled. The handle is removed at
     * once, and the channel closes if it is then idle.
     */
    private void closeDirectory(DirectoryEvent e)
    {
label0:
        {
            if(m_channel == null || !m_channel.isOpen())
                break label0;
            try
            {
                NdrOutputStream os = new NdrOutputStream();
                os.writeInt(e.getRequestId().intValue());
                os.writeInt(e.getHandle());
                m_channel.sendMsg((short)2, os.toByteArray(), false);
                m_openDirs.remove(new Integer(e.getHandle()));
                if(!m_openDirs.isEmpty() || !m_unansweredRequests.isEmpty())
                    break label0;
                Debug.println("destroying Directory channel");
                m_channel.close(0, null);
                m_channel.removeChannelListener(this);
                m_channel = null;
            }
            catch(IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Only the directory service type produces an event; other service types are ignored.
     */
    public void serviceAvailable(ServiceEvent serviceevent)
    {
        if(serviceevent.getServiceType() == SvcTypes.ST_SVC_TYPE_DIRECTORY)
            sendEvent(new DirectoryEvent(this, DirectoryEvent.SERVICE_AVAILABLE));
    }
}
