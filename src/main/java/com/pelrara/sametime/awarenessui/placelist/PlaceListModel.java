/*
 * An awareness model that mirrors the users of one section of a place as list nodes. It listens to
 * the places service, the bound place, the bound section, each listed user, and the local user's
 * own section moves. Binding always goes through bind, which first detaches any earlier section.
 * Leaving, losing the service and changing section all clear the nodes with reset. An entering
 * user becomes a node unless that user id is already listed; the extra login is then parked in
 * m_duplicates until the listed entry leaves and the parked login can take its place.
 */
package com.pelrara.sametime.awarenessui.placelist;

import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.AwarenessViewEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeEvent;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.places.MySectionListener;
import com.pelrara.sametime.places.MyselfEvent;
import com.pelrara.sametime.places.Place;
import com.pelrara.sametime.places.PlaceEvent;
import com.pelrara.sametime.places.PlaceListener;
import com.pelrara.sametime.places.PlaceMemberEvent;
import com.pelrara.sametime.places.PlacesService;
import com.pelrara.sametime.places.PlacesServiceEvent;
import com.pelrara.sametime.places.PlacesServiceListener;
import com.pelrara.sametime.places.Section;
import com.pelrara.sametime.places.SectionEvent;
import com.pelrara.sametime.places.SectionListener;
import com.pelrara.sametime.places.UserInPlace;
import com.pelrara.sametime.places.UserInPlaceListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PlaceListModel extends AwarenessModel
    implements PlacesServiceListener, SectionListener, UserInPlaceListener, PlaceListener, 
        MySectionListener
{

    /**
     * Looked up from the session by component name in the constructor.
     */
    private PlacesService m_placesService;
    /**
     * The section whose users are listed, or null when unbound; only bind sets it and only
     * removeSectionListener clears it.
     */
    private Section m_section;
    /**
     * The place whose events this model receives; set by bindToPlace.
     */
    private Place m_place;   
    /**
     * Extra logins of users whose id is already listed, keyed by login id.
     */
    private Hashtable m_duplicates;
    
    public PlaceListModel(STSession pSession)
    {
        super(pSession);
        m_duplicates = new Hashtable();
        // The cast assumes the component registered under this name implements PlacesService.
        m_placesService = (PlacesService)pSession.getCompApi("com.pelrara.sametime.places.PlacesComp");
        m_placesService.addPlacesServiceListener(this);
    }

    public void activityAdded(PlaceEvent pEvt) {}

    public void sectionAdded(PlaceEvent pEvt) {}

    public void bindToSection(Section pSection)
    {
        // Drops the place listener but keeps m_place set. The previous section is detached while
        // its users are still listed.
        removeSectionListener();
        reset();
        if(m_place != null)
            m_place.removePlaceListener(this);
        bind(pSection);
    }

    /**
     * Removes the key from the node of the event's place member; a change event follows only when
     * a watched attribute was removed and no resort was triggered.
     */
    public void attributeRemoved(PlaceMemberEvent pEvt)
    {
        if(!(pEvt.getSource() instanceof STUser))
            return;
        AwarenessNode node = (AwarenessNode)getNode((STUser)pEvt.getPlaceMember());
        if(node == null)
            return;
        node.getAttributes().remove(new Integer(pEvt.getAttributeKey()));
        boolean redraw = false;
        if(isAttribWatched(pEvt.getAttributeKey()))
        {
            updateNode(node);
            redraw = true;
        }
        boolean resort = resortIfNeeded(pEvt.getAttributeKey());
        if(redraw && !resort)
        {
            AwarenessNode nodes[] = new AwarenessNode[1];
            nodes[0] = node;
            sendEvent(new TreeEvent(TreeEvent.NODES_CHANGED, nodes));
        }
    }

    public void queryAttrContentFailed(PlaceMemberEvent pEvt) {}

    /**
     * Rebinds to the section reported on entry and starts following the local user's section
     * moves; m_place must already be set, which bindToPlace does.
     */
    public void entered(PlaceEvent pEvt)
    {
        removeSectionListener();
        reset();
        bind(pEvt.getSection());
        m_place.getMyselfInPlace().addMySectionListener(this);
    }

    public void addActivityFailed(PlaceEvent pEvt) {}

    /**
     * The local user moved: the list is cleared and then follows the new section.
     */
    public void sectionChanged(MyselfEvent pEvt)
    {
        removeSectionListener();
        reset();
        bind(pEvt.getSection());
    }

    /**
     * Only users that have a node reach the superclass, and it is not called at all when none
     * remain. For example, an update for three users of whom one is listed reaches the superclass
     * as a one-element array.
     */
    protected void handleStatusChanged(STWatchedUser pWatchedUsers[])
    {
        Vector users = new Vector();
        for(int i = 0; i < pWatchedUsers.length; i++)
            if(getNode(pWatchedUsers[i]) != null)
                users.addElement(pWatchedUsers[i]);
            else
                Debug.println(3, (new StringBuffer()).append("Place list received status changeon user not in the list").append(pWatchedUsers[i].getName()).toString());

        if(users.size() > 0)
        {
            STWatchedUser temp[] = new STWatchedUser[users.size()];
            users.copyInto(temp);
            super.handleStatusChanged(temp);
        }
    }

    /**
     * Losing the places service detaches the section and clears every node.
     */
    public void serviceUnavailable(PlacesServiceEvent pEvt)
    {
        removeSectionListener();
        reset();
    }

    /**
     * Clearing the parked logins together with the nodes stops promotion of a login whose listed
     * entry is already gone.
     */
    public void reset()
    {
        super.reset();
        m_duplicates.clear();
    }

    public void removeAllowedUsersFailed(SectionEvent pEvt) {}

    public void removeAttributeFailed(PlaceMemberEvent pEvt) {}

    public void removeAllowedUsersFailed(PlaceEvent pEvt) {}

    public void addAllowedUsersFailed(SectionEvent pEvt) {}

    public void invite15UserFailed(PlaceEvent pEvt) {}

    public void addAllowedUsersFailed(PlaceEvent pEvt) {}

    public void changeSectionFailed(MyselfEvent pEvt) {}

    /**
     * Detaches any current section and its users first, so only one section is listened to at a
     * time; pSection must be non-null.
     */
    private void bind(Section pSection)
    {
        removeSectionListener();
        m_section = pSection;
        m_section.addSectionListener(this);
    }

    /**
     * Must run while the nodes are still present, because getItems is how it finds each listed
     * user to stop listening to. Callers therefore call it before reset.
     */
    private void removeSectionListener()
    {
        if(m_section != null)
        {
            m_section.removeSectionListener(this);
            Vector users = getItems();
            for(Enumeration e = users.elements(); e.hasMoreElements();)
            {
                AwarenessNode temp = (AwarenessNode)e.nextElement();
                ((UserInPlace)temp.getKey()).removeUserInPlaceListener(this);
            }

            m_section = null;
        }
    }

    /**
     * Stores the new attribute on the node under its key, then refreshes and announces the node in
     * the same way as attributeRemoved; events whose source is not a listed STUser are dropped.
     */
    public void attributeChanged(PlaceMemberEvent pEvt)
    {
        if(!(pEvt.getSource() instanceof STUser))
            return;
        AwarenessNode node = (AwarenessNode)getNode((STUser)pEvt.getSource());
        if(node == null)
            return;
        node.getAttributes().put(new Integer(pEvt.getAttribute().getKey()), pEvt.getAttribute());
        boolean redraw = false;
        if(isAttribWatched(pEvt.getAttributeKey()))
        {
            updateNode(node);
            redraw = true;
        }
        boolean resort = resortIfNeeded(pEvt.getAttributeKey());
        if(redraw && !resort)
        {
            AwarenessNode temp[] = new AwarenessNode[1];
            temp[0] = node;
            sendEvent(new TreeEvent(TreeEvent.NODES_CHANGED, temp));
        }
    }

    /**
     * The left and right slot vectors are sized to the configured attribute columns, or left null
     * when there are none. Each new node starts offline with the offline icon, takes a nickname
     * when a names service exists, and is parented to the root and refreshed, but it is not yet
     * inserted.
     */
    private AwarenessNode createNewNode(UserInPlace pUserInPlace)
    {
        Vector insertLeft = null;
        Vector insertRight = null;
        if(m_leftAttributes.size() > 0)
        {
            insertLeft = new Vector();
            insertLeft.setSize(m_leftAttributes.size());
        }
        if(m_rightAttributes.size() > 0)
        {
            insertRight = new Vector();
            insertRight.setSize(m_rightAttributes.size());
        }
        STUserStatus stat = new STUserStatus(STUserStatus.ST_USER_STATUS_OFFLINE, 0, "");
        if(m_namesService != null)
            pUserInPlace.setNickName(m_namesService.getNickname(pUserInPlace));
        AwarenessNode node = new AwarenessNode(pUserInPlace, pUserInPlace.getDisplayName(), pUserInPlace.getName(), getIcon(stat), insertLeft, insertRight, m_res);
        node.setParent((ModelNode)getRoot());
        node.setStatus(stat);
        updateNode(node);
        return node;
    }

    /**
     * Leaving detaches the section and clears the list; the place listener stays registered.
     */
    public void left(PlaceEvent pEvt)
    {
        removeSectionListener();
        reset();
    }

    /**
     * Detaches any previous place and section before switching. If getMySection already returns a
     * section, the list binds to it at once; otherwise it waits for entered.
     */
    public void bindToPlace(Place pPlace)
    {
        if(m_place != null)
        {
            m_place.removePlaceListener(this);
            removeSectionListener();
        }
        m_place = pPlace;
        m_place.addPlaceListener(this);
        Section temp = m_place.getMySection();
        if(temp != null)
            bind(temp);
    }

    /**
     * Inserts the nodes, listens to each user, passes the users to the inherited array overload of
     * addUsers, and sends one USERS_ADDED event. Null or empty input returns early, so no empty
     * event is sent.
     */
    private void addUsers(Vector pNodes)
    {
        if(pNodes == null || pNodes.isEmpty())
            return;
        insertNodes(pNodes);
        STUser tempUsers[] = new STUser[pNodes.size()];
        int i = 0;
        for(Enumeration e = pNodes.elements(); e.hasMoreElements();)
        {
            TreeNode temp = (AwarenessNode)e.nextElement();
            ((UserInPlace)temp.getKey()).addUserInPlaceListener(this);
            tempUsers[i++] = (STUser)temp.getKey();
        }

        addUsers(tempUsers);
        sendEvent(new AwarenessViewEvent(AwarenessViewEvent.USERS_ADDED, this, tempUsers));
    }

    /**
     * A user counts as a duplicate if a node already exists for it or if an earlier entry in the
     * same batch has the same id. For example, with ids [a, b, a] and a not yet listed, the first
     * a and b become nodes and the second a is parked, keyed by its login id.
     */
    public void usersEntered(SectionEvent pEvt)
    {
        UserInPlace users[] = pEvt.getUsers();
        Vector nodes = new Vector();
        for(int i = 0; i < users.length; i++)
        {
            boolean duplicate = getNode(users[i]) != null;
            if(!duplicate)
            {
                for(int j = 0; j < i; j++)
                {
                    if(!users[i].getId().equals(users[j].getId()))
                        continue;
                    duplicate = true;
                    break;
                }

            }
            if(duplicate)
                m_duplicates.put(users[i].getLoginId(), users[i]);
            else
                nodes.addElement(createNewNode(users[i]));
        }

        addUsers(nodes);
    }

    public void sendFailed(PlaceMemberEvent pEvt) {}

    public void changeAttributeFailed(PlaceMemberEvent pEvt) {}

    public void enterFailed(PlaceEvent pEvt) {}

    public void activityRemoved(PlaceEvent pEvt) {}

    public void sectionRemoved(PlaceEvent pEvt) {}

    public void serviceAvailable(PlacesServiceEvent pEvt) {}

    /**
     * If the leaving login was parked, it is simply dropped and the list stays unchanged.
     * Otherwise its node is removed, and only the first parked login with the same id is promoted.
     * For example, with L1 listed and L2 parked for one id, when L1 leaves, L2 gets a fresh
     * offline node.
     */
    public void userLeft(SectionEvent pEvt)
    {
        if(m_duplicates.remove(pEvt.getUser().getLoginId()) != null)
            return;
        STUser toRemove[] = new STUser[1];
        toRemove[0] = pEvt.getUser();
        removeUsers(toRemove);
        // A duplicate login of the same user takes over the removed entry
        for(Enumeration e = m_duplicates.elements(); e.hasMoreElements();)
        {
            UserInPlace dup = (UserInPlace)e.nextElement();
            if(dup.getId().equals(pEvt.getUser().getId()))
            {
                m_duplicates.remove(dup.getLoginId());
                Vector nodes = new Vector();
                nodes.addElement(createNewNode(dup));
                addUsers(nodes);
                return;
            }
        }
    }
}
