/*
 * Keeps the user's buddy list as one text attribute in the storage service and turns that text
 * back into BL objects. BL_GET and BL_SET events reach processSTEvent, which sends a query or
 * store request and records its request id in m_ReqIds. attrQueried and attrStored act only on ids
 * found there, parse the stored text with readBuddyList and answer with BLEvents. The text starts
 * with a version line, followed by one G line per group and then that group's U lines, with blanks
 * inside fields written as ';'.
 */
package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.storage.StorageEvent;
import com.pelrara.sametime.storage.StorageService;
import com.pelrara.sametime.storage.StorageServiceListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class BLServiceImpl extends STCompImpl implements StorageServiceListener
{
    ///////////////////////////////////////////////////////////
    //   Instance data
    ///////////////////////////////////////////////////////////

    // the buddy list group and key, its only place we can store information
    // in a persisten basis..
    private final int BUDDY_LIST_ATTR_KEY = 0;
    /**
     * The writer always emits the first version string, while checkVersion accepts either one as
     * the header line.
     */
    private final String BL_FILE_VERSION_1 = "Version=3.1.3";
	private final String BL_FILE_VERSION_2 = "Version=3.1.2";

    /**
     * Each stored line starts with G for a group or U for a user. A group line ends with O or C
     * for open or closed, and the last character of its id token is 2 for private or 3 for public.
     */
    private final String BL_GROUP = "G";
    private final String BL_USER = "U";
    private final String BL_GROUP_OPEN = "O";
    private final String BL_GROUP_CLOSED = "C";
    private final String BL_PRIVATE_GROUP = "2";
    private final String BL_PUBLIC_GROUP = "3";

    // Replacement character when the blId contains a ' '
    private final char BL_BLANK_REPLACE = ';';

    // Delimiters
    private final String BL_COMMUNITY_DELIMITER = "::";
    /**
     * Separates the user name from the nickname in a user line's second token; names may contain
     * it too, see parseUserString.
     */
    private final String BL_NICK_NAME_DELIMITER = ",";
    private final char BL_DELIMITER = ' ';

    // Server Type
    private final String BL_SAMETIME_SERVER_TYPE = "1";
    /**
     * The single character before '::' in a user token picks STBLUser for 1 or AimUser for 2.
     */
    private final String BL_AOL_SERVER_TYPE = "2";

    // default group
    private final String DEFAULT_PRIVATE_GROUP_NAME = "Work";


    /**
     * Upper bound, in characters, on the text sent to storage; longer text is cut in setBuddyList
     * and an overflow event is sent.
     */
    private static int MAX_STRING_LENGTH_TO_STORAGE = 60000;

    private StorageService m_storage;
    private CommunityService m_commService;

    /**
     * Ids of the query and store requests this object issued, stored as both key and value.
     * Responses whose id is absent are ignored, and removing the id makes each response handled
     * once.
     */
    private Hashtable m_ReqIds = new Hashtable();


    private boolean checkVersion( String buddyListString)
    {
        // Surrounding whitespace is tolerated, so ' Version=3.1.3 ' still passes.
        String temp = buddyListString.trim();
        boolean versionOK = false;

        if (temp.equals(BL_FILE_VERSION_1) || temp.equals(BL_FILE_VERSION_2))
        {
            versionOK = true;
        }

        return versionOK;
    }

    //  This method returns an object of type BLGroup or BLUser,
    //  depending on the first letter of the line.

    private Object parseString(String word,
                               String version)
    {
        Object tempObj = null;

        // Only the first character is checked, so any other line, such as one holding only blanks,
        // yields null and readBuddyList skips it. Empty lines never get here because the tokenizer
        // drops them.
        if (word.substring(0,1).equals(BL_GROUP))
        {
            tempObj = parseGroupString(word.substring(1));
        }
        else if (word.substring(0,1).equals(BL_USER))
        {
            tempObj = parseUserString(word.substring(1));
        }

        return tempObj;
    }


    /**
     * BLServiceImpl
     *
     * @param session STSession
     */

    public BLServiceImpl(STSession session)
        throws DuplicateObjectException
    {
        super("com.pelrara.sametime.buddylist.BLComp", session);

        // Both components must already be registered in the session under these names, and this
        // object receives storage events from the moment it is built.
        m_storage = (StorageService) session.getCompApi("com.pelrara.sametime.storage.StorageComp");
            m_storage.addStorageServiceListener(this);

        m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
    }


    /**
     * attrStored
     *
     * @param e StorageEvent
     */

    public void attrStored(StorageEvent e)
    {
        // Removing the id checks that this object sent the request and keeps a second response
        // from being handled.
        if (m_ReqIds.remove(e.getRequestId()) != null)
        {
            // A result of 0 means success; any other value sends BL_SET_FAILED without a reason
            // code.
            if (e.getRequestResult() == 0)
            {
                Enumeration values = e.getAttrList().elements();
                STAttribute sa = null;

                // Takes the first attribute with the buddy-list key; on success without such an
                // attribute, no event is sent.
                while (values.hasMoreElements() && sa == null)
                {
                    STAttribute tempSa = (STAttribute) values.nextElement();

                    if (tempSa.getKey() == BUDDY_LIST_ATTR_KEY)
                    {
                        sa = tempSa;
                    }
                }

                if (sa != null)
                {
                    Debug.println("BLServiceImple.attrStored : readBuddyList");
                    // The stored text is parsed back, so the success event carries the list as
                    // storage now holds it, including any cut made by setBuddyList.
                    BL buddyList = readBuddyList(sa.getString());

                    BLEvent be = new BLEvent(this, BLEvent.BL_SET_SUCCEEDED, buddyList);
                    sendEvent(be);
                }
            }
            else
            {
                BLEvent be = new BLEvent(this, BLEvent.BL_SET_FAILED);
                sendEvent(be);
            }
        }
    }


    /**
     * serviceAvailable
     *
     * @param e StorageEvent
     */

    public void serviceAvailable(StorageEvent e)
    {
        BLEvent be = new BLEvent(this, BLEvent.BL_SERVICE_AVAILABLE);
        sendEvent(be);
    }

    /**
     * serviceUnavailable
     *
     * @param e StorageEvent
     */

    public void serviceUnavailable(StorageEvent e)
    {
        BLEvent be = new BLEvent(this, BLEvent.BL_SERVICE_UNAVAILABLE);
        sendEvent(be);
    }


    /**
     * attrUpdated
     *
     * @param e StorageEvent
     */

    public void attrUpdated(StorageEvent e)
    {
        int updatedKeys[] = e.getUpdatedKeys();

        // One BL_UPDATED is sent however many times the key appears. The event carries no list, so
        // a listener has to call getBuddyList to read the new one.
        for (int i = 0; i < updatedKeys.length; i++)
        {
            if (updatedKeys[i] == BUDDY_LIST_ATTR_KEY)
            {
                BLEvent be = new BLEvent(this, BLEvent.BL_UPDATED);
                sendEvent(be);
                break;
            }
        }
    }


    /**
     * Parses a group line (without the leading "G").
     *  The first word is the BLId with blanks replaced, followed by a
     *  single character giving the group type (private or public).
     *
     *  The following words form the group description.
     *
     *  The last word is OPEN or CLOSED.
     *
     * @param s String
     * @return BLGroup
     */

    private BLGroup parseGroupString(String s)
    {
        BLGroup tempGroup = null;
        String blId = "";
        String blGroupName = "";
        String nextWord = "";
        String desc = "";

        try
        {
            StringTokenizer tempWord = new StringTokenizer(s);
            // Example: for ' Work2 My;Team O' the tokens are 'Work2', 'My;Team' and 'O', which
            // give id 'Work', type '2', the text 'My Team' and open status true.
            String tempStr = tempWord.nextToken();

            // the first word (BLID) except the last letter.
            blId = tempStr.substring(0,tempStr.length() -1);

            // the last character is the type of list the user created.
            String listTypeName = tempStr.substring(tempStr.length() -1, tempStr.length());

            blId = blId.replace( BL_BLANK_REPLACE, BL_DELIMITER );
            // All tokens but the last are joined with single blanks, and the last one is kept for
            // the open flag. With only the id and one more token, the joined text stays empty.
            int howMany = tempWord.countTokens();

            while (howMany > 1)
            {
                String descWord = tempWord.nextToken();

                if (desc.equals(""))
                {
                    desc = descWord;
                }
                else
                {
                    desc = desc + " " + descWord;
                }
                howMany--;
            }

            desc = desc.replace(BL_BLANK_REPLACE, BL_DELIMITER);

            // The last word OPEN or CLOSE.
            String isGroupOpenStr = tempWord.nextToken().substring(0,1);
            // Only the first letter counts, so anything not starting with O means closed.
            boolean groupOpen = false;

            if (isGroupOpenStr.equals(BL_GROUP_OPEN))
            {
                groupOpen = true;
            }

            // The joined words go into the argument position that createGroupWithUsers fills from
            // getName; a type other than 2 or 3 yields null.
            if (listTypeName.equals(BL_PRIVATE_GROUP))
            {
                // Private group

                tempGroup = new PrivateGroup(blId, desc, "" /*extra info*/, groupOpen, null);
            }
            else if (listTypeName.equals(BL_PUBLIC_GROUP))
            {
                // Public group
                // The owner's community is used in this case.

                STId ContactId = new STId(blId, m_commService.getLogin().getMyUserInstance().getCommunityName());

                // A public group line stores no community, so the group takes the community of the
                // logged-in user's own instance.
                tempGroup = new PublicGroup(ContactId, desc, "" /*extra info*/, groupOpen);
            }
        }
        catch (NoSuchElementException e)
        {
            // A line with only the id token ends here, and the null group is skipped by
            // readBuddyList.
            e.printStackTrace();
        }

        return tempGroup;
    }

    private BLUser parseUserString(String s)
    {
        BLUser tempUser = null;
        String blId = "";
        String blUserName = "";
        String nextWord = "";
        String nickName = "";
        String communityName = "";
        String desc = "";
        int commIndex = -1;


        try
        {
            StringTokenizer tempWord = new StringTokenizer(s);
            // Example: for ' u11::Main Team;Lead,tl' the first token gives type '1', community
            // 'Main' and id 'u1', the second gives name 'Team Lead' and nickname 'tl', and the
            // result is an STBLUser.
            String tempStr = tempWord.nextToken();

            // the first word (BLID)
            String serverName = "";

            tempStr = tempStr.replace(BL_BLANK_REPLACE, BL_DELIMITER);
            tempStr = tempStr.trim();

            // Lines written by createUserString contain '::' for both user kinds. The other branch
            // reads a token whose last character is the type, so 'u12' gives id 'u1' and an
            // AimUser.
            commIndex = tempStr.indexOf(BL_COMMUNITY_DELIMITER);

            if ( commIndex != -1)
            {
                // The BlId user is like this: "BL_ID" + BL_ID_TYPE + BL_COMMUNITY_DELIMITER + "BL_COMMUNITY_NAME"
                serverName =  tempStr.substring(commIndex - BL_SAMETIME_SERVER_TYPE.length(), commIndex);
                communityName = tempStr.substring(commIndex + BL_COMMUNITY_DELIMITER.length());
                blId = tempStr.substring(0, commIndex - BL_SAMETIME_SERVER_TYPE.length());
            }
            else
            {
                // The BlId user is like this: "BL_ID"+ BL_ID_TYPE + " "
                serverName = tempStr.substring(tempStr.length() -1);
                blId = tempStr.substring(0, tempStr.length() -1);
            }

            // Next word is the name + nick (if any)
            String nameAndNick = tempWord.nextToken();

            nameAndNick = nameAndNick.replace(BL_BLANK_REPLACE, BL_DELIMITER);
            nameAndNick = nameAndNick.trim();

            int nickIndex = nameAndNick.indexOf(BL_NICK_NAME_DELIMITER);

            if (nickIndex != -1)
            {
                // If there is a second comma, the nickname starts after it.
                int tempNickIndex2 = nameAndNick.indexOf(BL_NICK_NAME_DELIMITER, nickIndex + 1);

                // Using the second comma keeps one comma inside the name: 'A,B,n' gives name 'A,B'
                // and nickname 'n'. With 'A,B,' that comma is last, so the nickname stays empty
                // and the name is 'A,B'.
                if ( tempNickIndex2 >= 0 )
                {
                    nickIndex = tempNickIndex2;
                }

                // name is from the begining of the string to the index-1
                if (nickIndex < nameAndNick.length() -1)
                {
                    nickName = nameAndNick.substring(nickIndex + 1, nameAndNick.length());
                }

                blUserName = nameAndNick.substring(0, nickIndex);
            }
            else
            {
                // There is no NickName...
                blUserName = nameAndNick;
            }

            // Any other type, or a token too short for the substrings above, leaves the user null,
            // and readBuddyList drops the line.
            if (serverName.equals(BL_SAMETIME_SERVER_TYPE))
            {
                STId ContactId = new STId(blId, communityName);
                tempUser = new STBLUser(ContactId, blUserName, desc /*extra info*/, nickName);
            }
            else if (serverName.equals(BL_AOL_SERVER_TYPE))
            {
                tempUser = new AimUser(blId, blUserName, desc /*extra info*/, nickName);
            }
        }

        // this happens when the line has too few words.

        catch (NoSuchElementException e)
        {
            e.printStackTrace();
        }

        // this happens if the line is malformed in some other way

        catch (Exception e)
        {
            e.printStackTrace();
        }

        return tempUser;
    }


    /**
     * getBuddyList
     *
     */

    private void getBuddyList()
    {
        // The answer arrives later in attrQueried, which recognizes it by this recorded id.
        Integer reqId = m_storage.queryAttr(BUDDY_LIST_ATTR_KEY);

        m_ReqIds.put(reqId, reqId);
    }


    /**
     * setBuddyList
     *
     * @param buddyList BL
     */

    private void setBuddyList(BL buddyList)
    {
        String attrValue = convertBLToString(buddyList);

        // Only a null list gives an empty result, and convertBLToString has already sent
        // BL_SET_FAILED for it.
        if ( attrValue.equals("") )
        {
            return;
        }

        // The buddy list data overflows the maximum data size... truncate
        if ( attrValue.length() > MAX_STRING_LENGTH_TO_STORAGE )
        {
            BLEvent be;

            // Example: with 60010 characters, the first 60000 are kept and then cut just after the
            // last comma among them. With no comma in that range, the kept text is empty.
            attrValue = attrValue.substring(0, MAX_STRING_LENGTH_TO_STORAGE);

            // Truncate the data after the last comma.
            attrValue = attrValue.substring(0, attrValue.lastIndexOf(",") + 1);

            // Listeners hear of the overflow before the shortened text is stored.
            be = new BLEvent(this, BLEvent.BL_OVERFLOWED);
            sendEvent(be);
        }

        Debug.println(3, "BLServiceImpl.setBuddyList--> buffer : " + attrValue);

        STAttribute sta = new STAttribute(BUDDY_LIST_ATTR_KEY, attrValue);
        // Completion is reported through attrStored, which matches this id.
        Integer reqId = m_storage.storeAttr(sta);

        m_ReqIds.put(reqId,reqId);
    }



    /**
     * createGroupWithUsers
     *
     * @param group BLGroup
     * @param usersInGroup Vector
     * @return BLGroup
     */

    private BLGroup createGroupWithUsers(BLGroup group, Vector usersInGroup)
    {
        BLGroup newGroup = group;

        // Only private groups receive the users. A public group keeps its own form, and the users
        // collected under it are discarded; a null group passes through unchanged.
        if ( (group != null) && ! (group instanceof PublicGroup) && (usersInGroup != null))
        {
            // The private group is rebuilt rather than changed, with the group's name in the
            // second position.
            newGroup = (BLGroup) new PrivateGroup(group.getBLId(), group.getName(), group.getDesc(),
                    group.getGroupOpenStatus(), usersInGroup);
        }

        return newGroup;
    }


    /**
     * convertBLToString
     *
     * @param buddyList BL
     * @return String
     */

    protected String convertBLToString(BL buddyList)
    {
        // BLComp.buddyListToString also reaches this method, so converting a null list sends
        // BL_SET_FAILED even outside a store request.
        if ( buddyList == null )
        {
            BLEvent be = new BLEvent(this, BLEvent.BL_SET_FAILED);
            sendEvent(be);
            return "";
        }

        StringBuffer result = new StringBuffer();

        result.append(BL_FILE_VERSION_1);

        result.append("\r\n");

        // Start with the GROUP

        if (buddyList.getblGroups() != null)
        {
            Enumeration enumeration = buddyList.getblGroups().elements();

            while (enumeration.hasMoreElements())
            {
                BLGroup tempGroup = (BLGroup) enumeration.nextElement();

                result.append( createGroupString(tempGroup));

                result.append("\r\n");

                // Now check if the list is private, if it is,
                // I will need to put all the users in the group.

                if (tempGroup instanceof PrivateGroup)
                {
                    // Only private groups write their users, so users of public groups are never
                    // stored.
                    Vector users = ((PrivateGroup)tempGroup).getUsersInGroup();

                    if (users != null)
                    {
                        Enumeration enumUser = users.elements();

                        while ( enumUser.hasMoreElements())
                        {
                            BLUser blUser = (BLUser) enumUser.nextElement();
                            result.append(createUserString(blUser) );

                            result.append("\r\n");
                        }
                    }
                }
            }
        }
        return result.toString();
    }


    /**
     * Invoked when the component is started.
     *
     * @see #stop
     */


    protected void start()
    {
        Debug.println(this + " Started");
    }


    /**
     * Invoked when the component is stopped.
     *
     * @see #start
     */

    protected void stop()
    {
        Debug.println(this + " Stopped");
    }


    /**
     * readBuddyList converts a String to a BL object
     *
     * @param buddyListString String
     * @return BL
     */

    protected BL readBuddyList(String buddyListString)
    {
        String blId = "";
        String name = "";
        String description = "";
        String titleBar = null;
        BLGroup tempGroup = null;
        BLUser tempUser = null;
        Vector users = new Vector();
        Vector groups = new Vector();
        boolean tempBool = true;
        boolean firstGroup = true;

        if (buddyListString != null)
        {
            try
            {
                // CR and LF both act as separators, and runs of them produce no empty tokens.
                StringTokenizer tempLine = new StringTokenizer(buddyListString, "\r\n");
                String tempWord = tempLine.nextToken();

                String version = tempWord;

                // A header that is not a known version skips all parsing, and the method then
                // returns null.
                if ( checkVersion( tempWord) )
                {
                    Debug.println("BLServiceImpl.readBuddyList--> BuddyList : " + buddyListString);

                    while ( tempLine.hasMoreTokens() )
                    {
                        tempWord = tempLine.nextToken();
                        Object o = parseString(tempWord, version);

                        if (o != null)
                        {
                            if ((o instanceof BLGroup) )
                            {
                                // A new group line closes the previous group: that group is
                                // completed with the users read since it, stored, and the user
                                // buffer starts over. Users that come before the first group stay
                                // in the buffer and end up in the first group.
                                if ( !firstGroup )
                                {
                                   BLGroup completeGroup = createGroupWithUsers( tempGroup, users);
                                    // add this group to the buddyList.
                                   groups. addElement( completeGroup);
                                   users = new Vector();
                                   tempGroup = null;
                                }
                                tempGroup= (BLGroup) o;
                                // Both flags record that a group has been seen; tempBool decides
                                // whether the final flush below runs.
                                tempBool = false;
                                firstGroup  = false;
                            }
                            else if (o instanceof BLUser)
                            {
                                users.addElement( (BLUser) o);
                            }
                        }
                    }
                    // Flushes the last group, because no following group line triggers it.
                    if (! tempBool)
                    {
                        BLGroup completeGroup = createGroupWithUsers( tempGroup, users);
                        groups. addElement( completeGroup);  // add this group to the buddyList.
                        tempGroup = null;
                    }
                }
            }

            // This happens when the string has no data in it.
            catch (NoSuchElementException e)
            {
                // A string with no lines makes the first nextToken throw, and the method then
                // returns null.
                e.printStackTrace();
            }
        }

        // A list with no groups, including one whose header failed, comes back as null rather than
        // as an empty BL.
        return (groups.size() > 0 ? new BL(groups) : null);
    }


    /**
     * processSTEvent
     *
     * @param e STEvent
     */

    protected void processSTEvent(STEvent e)
    {
        if (e instanceof BLEvent)
        {
            BLEvent be = (BLEvent) e;

            // Only the two internal request types are handled; other buddy-list ids are ignored
            // here.
            switch (be.getId() )
            {
            case BLEvent.BL_GET:

                // Request for buddy list

                getBuddyList();
                break;

            case BLEvent.BL_SET:

                // Request to set buddy list

                setBuddyList(be.getBL() );
                break;
            }
        }
        else
        {
            super.processSTEvent(e);
        }
    }

    /**
     * attrQueried
     *
     * @param e StorageEvent
     */

    public void attrQueried(StorageEvent e)
    {
        // Removing the id confirms that the request came from getBuddyList and ensures one
        // response per id.
        Object obj = m_ReqIds.remove(e.getRequestId());

        if (obj != null)
        {
            BLEvent be;

            if (e.getRequestResult() == 0)
            {
                Enumeration values = e.getAttrList().elements();
                STAttribute sa = null;

                while (values.hasMoreElements() && sa == null)
                {
                    STAttribute tempSa = (STAttribute) values.nextElement();

                    if (tempSa.getKey() == BUDDY_LIST_ATTR_KEY)
                    {
                        sa = tempSa;
                    }
                }

                // The parse result may be null, for example for text without groups, and
                // BL_RETRIEVED is then sent with a null list.
                if (sa != null)
                {
                    BL buddyList = readBuddyList(sa.getString() );
                    be = new BLEvent(this, BLEvent.BL_RETRIEVED, buddyList);
                    sendEvent(be);
                }
            }
            else
            {
                // The storage result code becomes the event's reason code.
                be = new BLEvent(this, BLEvent.BL_FAILED_RETRIEVED, e.getRequestResult() );

                sendEvent(be);
            }
        }
    }


    private String createGroupString(BLGroup tempGroup)
    {
        String result = new String();
        String blId = tempGroup.getBLId();
        String groupName = tempGroup.getName();
        String isgroupOpen = BL_GROUP_CLOSED;
        String listType = BL_PUBLIC_GROUP;

        isgroupOpen = tempGroup.getGroupOpenStatus() ? BL_GROUP_OPEN : BL_GROUP_CLOSED;
        listType = tempGroup instanceof PrivateGroup ? BL_PRIVATE_GROUP : BL_PUBLIC_GROUP;

        blId = blId.replace(BL_DELIMITER, BL_BLANK_REPLACE);
        groupName = groupName.replace(BL_DELIMITER, BL_BLANK_REPLACE);

        // Example: a private open group with id 'Work' and name 'My Team' gives 'G Work2 My;Team
        // O', with blanks inside fields written as ';'.
        result = BL_GROUP + BL_DELIMITER + blId + listType + BL_DELIMITER + groupName + BL_DELIMITER + isgroupOpen;

        return result;
    }


    private String createUserString(BLUser user)
    {
        String result = new String();
        String blId = new String();
        String userName = user.getName();
        String nickName = user.getNickName();
        String serverType = new String();
        String communityName = new String();

        // Base on the Instance of the user (STUser for STCommunity and AimUser
        // for AOL), I will set his type in the BL_file

        if (user instanceof STUser)
        {
            STObjectImpl stUser = (STUser)user;
            blId = stUser.getId().getId();
            serverType = BL_SAMETIME_SERVER_TYPE;
            communityName = stUser.getId().getCommunityName();
        }
        else if (user instanceof AimUser)
        {
            blId = ((AimUser)user).getBLId();
            serverType = BL_AOL_SERVER_TYPE;
            // AIM users get a fixed community text, which parsing ignores for type 2.
            communityName = "AOL" + BL_BLANK_REPLACE + "Instant"+ BL_BLANK_REPLACE +"Messenger";
        }

        blId = blId.replace(BL_DELIMITER, BL_BLANK_REPLACE);
        userName = userName.replace(BL_DELIMITER, BL_BLANK_REPLACE);

        // Example: an STUser with id 'u1' in community 'Main', name 'Team Lead' and nickname 'tl'
        // gives 'U u11::Main Team;Lead,tl'. A user of neither kind gets an empty id, type and
        // community.
        result = BL_USER + BL_DELIMITER + blId + serverType + BL_COMMUNITY_DELIMITER + String.valueOf(communityName).replace(BL_DELIMITER, BL_BLANK_REPLACE) + BL_DELIMITER + userName + BL_NICK_NAME_DELIMITER + nickName.replace(BL_DELIMITER, BL_BLANK_REPLACE);

        return result;
    }


}
