/*
 * Keeps a tree of user nodes in step with a watch list from the awareness service. The constructor
 * looks up the awareness, resource and names components, registers this model as their listener
 * and creates the watch list. Status events from that list flow into handleStatusChanged, which
 * creates, updates, shows or hides nodes and then fires TreeEvents and AwarenessViewEvents. In
 * this class a node is created only there, when an event arrives for a user with no node, so
 * addUser and addUsers just put users on the watch list, while removeUsers drops them from both
 * list and tree. Each node carries left and right column data built from the model's
 * ColumnAttributes vectors, and a status icon taken from a table keyed by status type. dispose
 * undoes the registrations made in the constructor.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AttributeListener;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.AwarenessServiceEvent;
import com.pelrara.sametime.awareness.AwarenessServiceListener;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awareness.StatusEvent;
import com.pelrara.sametime.awareness.StatusListener;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeEvent;
import com.pelrara.sametime.guiutils.tree.TreeModel;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.names.NamesEvent;
import com.pelrara.sametime.names.NamesService;
import com.pelrara.sametime.names.NamesServiceListener;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Listens for status and attribute changes on the watch list, availability of the awareness
 * service and name changes from the names service; the attribute callbacks are empty here.
 */
public abstract class AwarenessModel extends TreeModel
    implements StatusListener, AttributeListener,
        AwarenessServiceListener, NamesServiceListener {

    /**
     * Status-type keys for the external-user icons; getIcon(STWatchedUser) maps an external user's
     * status onto one of these, so one table holds both image sets.
     */
    private static final short ST_USER_STATUS_EXTERNAL_ACTIVE = 8224;
    private static final short ST_USER_STATUS_EXTERNAL_AWAY = 8288;
    private static final short ST_USER_STATUS_EXTERNAL_DND = 8320;

    /**
     * Every node counts as a plain user in this model, never as a group.
     */
    public boolean isGroup(ModelNode node) {
        return false;
    }

    public void attrContentQueried(AttributeEvent event) {}

    public void queryAttrContentFailed(AttributeEvent event) {}

    protected STSession m_session;

    protected AwarenessService m_awarenessService;
    protected NamesService m_namesService;
    protected WatchList m_watchList;

    protected STBundle m_res;
    /**
     * Receivers of AwarenessViewEvents; sendEvent walks this vector in insertion order, and a
     * listener added twice is called twice.
     */
    private Vector m_stModelListeners = new Vector();
    /**
     * When true, an OnlineFilter is installed, and a status change across the offline boundary is
     * sent as insert or remove events instead of a change event.
     */
    protected boolean m_showOnineOnly = false;
    /**
     * Columns whose pseudo order is zero or below go here and positive ones go to the right
     * vector; each node's left and right data vectors mirror these in size and order.
     */
    protected Vector m_leftAttributes = new Vector(); // column attributes
    protected Vector m_rightAttributes = new Vector();// column attributes

    /**
     * Maps a status type, boxed as Short, to its icon; filled by loadImages and read by getIcon,
     * so a type with no entry resolves to null.
     */
    Hashtable m_statusImages;
    protected Image m_groupImage;
    protected Image m_shortcutImage;

    // attribute keys for resorting
    protected int[] m_attrResort;

    public void removeAwarenessModelListener(AwarenessModelListener listener)
        { m_stModelListeners.removeElement(listener); }
    public void userStatusChanged(StatusEvent e)
        { handleStatusChanged(e.getWatchedUsers()); }

    /**
     * Copies the new nickname into the node's own STUser key and refreshes the shown text. The
     * parent is resorted because the new name can move the node, and notifyTreeInitialized lets
     * views rebuild. A user with no node is ignored.
     */
    public void nameChanged(NamesEvent evt) {
        STUser user = evt.getUser();
        AwarenessNode node = (AwarenessNode) getNode(user);
        if (node != null) {
            // update the user object
            ((STUser) node.getKey()).setNickName(user.getNickName());
            // update the display name
            node.setValue(((STUser) node.getKey()).getDisplayName());
            reSort(node.getParent());
            notifyTreeInitialized();
        }
    }

    /**
     * True if any column claims the attribute ID; left columns are scanned first, and the right
     * vector is walked only when none of them matched.
     */
    protected boolean isAttribWatched(int attribID)  {

        Enumeration attribs = getLeftAttributes().elements();
        boolean foundIt = false;
        while (attribs.hasMoreElements()) {
            ColumnAttributes ca = (ColumnAttributes) attribs.nextElement();
            if (ca.containsAttribute(attribID)) {
                foundIt = true;
                break;
            }
        }
        if (!foundIt)  {
            attribs = getRightAttributes().elements();
            while (attribs.hasMoreElements()) {
                ColumnAttributes ca = (ColumnAttributes) attribs.nextElement();
                if (ca.containsAttribute(attribID)) {
                    foundIt = true;
                    break;
                }
            }
        }

        return foundIt;
    }

	/**
	 * Keeps every user, external ones included; the STBoolean is a throwaway, since nothing is
	 * ignored.
	 */
	public STUser[] getUsersFromNodes(Vector items) {
		return getUsersFromNodes(items, false, new STBoolean(false) );
	}
		
	public STSession getSession() { return m_session; } 
	 		
    /**
     * Maps nodes to their STUser keys in order. With bIgnoreExternal set, external users are
     * dropped and bFoundExternal is set true; it is never set back to false here, so callers pass
     * it in false. Example: nodes for A, external X and B with the flag set give [A, B] and
     * bFoundExternal true. Each element must be an AwarenessNode with an STUser key, or the casts
     * fail.
     */
    public STUser[] getUsersFromNodes(Vector items, boolean bIgnoreExternal,
            STBoolean bFoundExternal) {
        Vector v = new Vector();
        for (int i=0; i< items.size(); i++) {
            STUser user = (STUser) ((AwarenessNode) items.elementAt(i)).getKey();
            if (bIgnoreExternal)  {
            	if(user.isExternalUser()) {
            		bFoundExternal.setValue(true);
            	}
            	else
            		v.addElement(user);
            }
            else
            	v.addElement(user);
        }
        STUser[] array = new STUser[v.size()];
        v.copyInto(array);
        return array;
    }

    public boolean isShowOnlineOnly() { return m_showOnineOnly; }

    /**
     * Announces nodes that the online filter has just let through. Each index comes from the
     * parent's sorted child list when sorting is on for that parent, else from the plain list, so
     * this must run after reFilter and reSort have placed the node; a node not in the list gets
     * index -1. Views get NODES_INSERTED first, then model listeners get USERS_ADDED.
     */
    protected void notifyNodesVisible(Vector itemsVisible) {
        ModelNode[] nodes = new ModelNode[itemsVisible.size()];
        itemsVisible.copyInto(nodes);
        ModelNode[] parents = new ModelNode[itemsVisible.size()];
        int[] indices = new int[itemsVisible.size()];
        for (int i = 0; i < nodes.length; i += 1) {
            // locate the node's parent and its position there
            parents[i] = nodes[i].getParent();
            Vector list = isSortOn(nodes[i].getParent())
                ? nodes[i].getParent().getSortedChilds()
                : nodes[i].getParent().getChilds();
            indices[i] = list.indexOf(nodes[i]);
        }
        sendEvent(new TreeEvent(TreeEvent.NODES_INSERTED, nodes, parents, indices));
        // send user present event
        STUser[] users = nodesToSTuser(itemsVisible);
        sendEvent(new AwarenessViewEvent(AwarenessViewEvent.USERS_ADDED, this, users));
    }

    public void removeUser(STUser user) {
        removeUsers(new STUser [] {user});
    }

    /**
     * Builds a fresh status-to-image table, so calling this again drops any earlier entries.
     * Not-using shares the away image. The numeric literals and the external constants are extra
     * keys that only an exactly matching status type or getIcon(STWatchedUser) will reach.
     */
    protected void loadImages(ResourceLoaderService res) {
        m_groupImage = res.getImage("images/base_gro.gif");
        m_shortcutImage = res.getImage("images/shortcut.gif");

        m_statusImages = new Hashtable();
        m_statusImages.put(
            new Short(STUserStatus.ST_USER_STATUS_ACTIVE),
            res.getImage("images/active.gif"));
        m_statusImages.put(
            new Short(STUserStatus.ST_USER_STATUS_AWAY),
            res.getImage("images/away.gif"));
        m_statusImages.put(
            new Short(STUserStatus.ST_USER_STATUS_DND),
            res.getImage("images/dnd.gif"));
        m_statusImages.put(
            new Short(STUserStatus.ST_USER_STATUS_NOT_USING),
            res.getImage("images/away.gif"));

        m_statusImages.put(
            new Short(STUserStatus.ST_USER_STATUS_ACTIVE_MOBILE),
            res.getImage("images/activemobile.gif"));
        m_statusImages.put(
            new Short((short) 608),
            res.getImage("images/awaymobile.gif"));
        m_statusImages.put(
        		new Short((short) 640),
                res.getImage("images/dndmobile.gif"));

        m_statusImages.put(
            new Short(ST_USER_STATUS_EXTERNAL_ACTIVE),
            res.getImage("images/activeexternal.gif"));
        m_statusImages.put(
            new Short(ST_USER_STATUS_EXTERNAL_AWAY),
            res.getImage("images/awayexternal.gif"));
        m_statusImages.put(
            new Short(ST_USER_STATUS_EXTERNAL_DND),
            res.getImage("images/dndexternal.gif"));
    }

    /**
     * Returns null rather than an empty array when the node has no children, so callers must check
     * before iterating.
     */
    public AwarenessNode[] getChilds(AwarenessNode node) {
        int count = getChildCount(node);
        if (count == 0) return null;
        AwarenessNode[] c = new AwarenessNode[count];
        for (int i=0; i< count; i++) {
            c[i] = (AwarenessNode) getChild(node, i);
        }
        return c;
    }

    /**
     * Walks the root's unfiltered children, so users hidden by the online filter are updated too.
     * A child keyed by an STUser is updated directly. Any other child is treated as a group, and
     * its unfiltered children are updated instead; each of those must have an STUser key. Only
     * these two levels are visited, and all touched nodes go out in one NODES_CHANGED event
     * without a resort.
     */
    public void nameDelimiterChanged(NamesEvent evt) {
       Vector v = ((ModelNode)getRoot()).getUnfilteredChilds();
       Vector toUpdate = new Vector();
       Enumeration e = v.elements();
       String delim = evt.getNameDelimiter();
       while (e.hasMoreElements()) {
            AwarenessNode node = (AwarenessNode) e.nextElement();
            if (node.getKey() instanceof STUser) {
                ((STUser) node.getKey()).setNameDelimiter(delim);
                // update display name
                node.setValue(((STUser) node.getKey()).getDisplayName());
                toUpdate.addElement(node);
            } else {
                Vector childs = node.getUnfilteredChilds();
                if (childs != null) {
                    Enumeration e2 = childs.elements();
                    while (e2.hasMoreElements()) {
                        AwarenessNode n = (AwarenessNode) e2.nextElement();
                        ((STUser) n.getKey()).setNameDelimiter(delim);
                        // update display name
                        n.setValue(((STUser) n.getKey()).getDisplayName());
                        toUpdate.addElement(n);
                    }
                }
            }
        }
        notifyNodesChanged(toUpdate);
    }

    /**
       Handle the user status change.
       If the user is not in the list - create a new nodes.
       If the user list is only filtered ( vsible only) and the user status changes to or
       from not visible state so the hide or show the nodes accordingly.
     */
    protected void handleStatusChanged(STWatchedUser[] users) {
        Vector nodesToAdd = new Vector();
        Vector nodeToupdate = new Vector();
        Vector nodesVisible = new Vector();
        Vector nodesHidden = new Vector();
        // locate user nodes
        for (int i =0; i < users.length; i += 1) {
            // A new node gets its status and icon inside createNewNode, so it skips the update
            // path below.
            AwarenessNode node = (AwarenessNode) getNode(users[i]);
            if (node == null) {
                // need to add the a new node and update all of the user fileds.
                nodesToAdd.addElement(createNewNode(users[i]));
                continue;
            }
            // Visibility is read before the new status is stored, so that a crossing can be
            // detected.
            boolean wasVisible = node.isOnline();
            node.setStatus(users[i].getStatus());
            node.setIcon(getIcon(users[i]));
            // check the state of the filtration
            if (isShowOnlineOnly() && (wasVisible != node.isOnline())) {
                // handle online only list
                reFilter(node.getParent());
                reSort(node.getParent());
                if (node.isOnline()) {
                    nodesVisible.addElement(node);
                } else {
                    nodesHidden.addElement(node);
                }
                continue;
            }
            nodeToupdate.addElement(node);
        }
        // Batches go out in a fixed order (added, changed, shown, hidden), each only when
        // non-empty, so one call sends at most one notice of each kind.
        if (nodesToAdd.size() > 0) {
            insertNodes(nodesToAdd);
            STUser[] addedUsers = nodesToSTuser(nodesToAdd);
            sendEvent(new AwarenessViewEvent(AwarenessViewEvent.USERS_ADDED, this, addedUsers));
        }
        if (nodeToupdate.size() > 0) {
            notifyNodesChanged(nodeToupdate);
        }
        if (nodesVisible.size() > 0) {
            notifyNodesVisible(nodesVisible);
        }
        if (nodesHidden.size() > 0) {
            notifyNodesNotVisible(nodesHidden);
        }
    }

    /**
       Return the attribute keys that trigger a re-sort.
     */
    public int[] getResortAttribs() {
        return m_attrResort;
    }

    /**
       Set the attribute keys that trigger a re-sort.
     */
    public void setResortAttribs(int[] attribKeys) {
        m_attrResort = attribKeys;
    }

    public void serviceUnavailable(AwarenessServiceEvent event) {
        // the service is gone - show every user as offline
        Enumeration it = ((ModelNode)getRoot()).getChilds().elements();
        Vector changed = new Vector();
       STUserStatus status = new STUserStatus(
                STUserStatus.ST_USER_STATUS_OFFLINE, 0, "");
       Image icon = (Image) m_statusImages.get(
            new Short(STUserStatus.ST_USER_STATUS_OFFLINE));
        while (it.hasMoreElements()) {
            AwarenessNode node = (AwarenessNode) it.nextElement();
            node.setStatus(status);
            node.setIcon(icon);
            changed.addElement(node);
        }
        // With the online-only filter on, reapplying the current filter recomputes visibility
        // instead of sending change events; otherwise one NODES_CHANGED event covers all nodes.
        if(isShowOnlineOnly()) {
        	setFilter(getFilter());
        } else {
	        if (changed.size() > 0) {
	            notifyNodesChanged(changed);
	        }
        }
    }

    /**
       fresh the represented data item
     */
    public void reset() {
        // Resets the watch list, then rebuilds the tree through the inherited resetTree.
        m_watchList.reset();
        resetTree();
    }

    public void attrChanged(AttributeEvent e) {}

    public void attrRemoved(AttributeEvent e){}

    /**
     * Copies the vector into an array, keeping its order, for the private overload.
     */
    protected void notifyNodesChanged(Vector updateItems) {
        ModelNode[] nodes = new ModelNode[updateItems.size()];
        updateItems.copyInto(nodes);
        notifyNodesChanged(nodes);
    }

    /**
       Sent the node changed event. And don change the sorted order
     */
    private void notifyNodesChanged(ModelNode[] nodes) {
        sendEvent(new TreeEvent(TreeEvent.NODES_CHANGED, nodes));
    }

    /**
     * The awareness component is asserted non-null. The names service is optional: without it,
     * createNewNode keeps the watched user's own nickname and delimiter. FILE_TRANSFER_SUPPORTED
     * is added to the attribute filter before the watch list exists, and the status and attribute
     * listeners are attached last.
     */
    public AwarenessModel(STSession session) {
        super();
        m_session = session;
        m_awarenessService = (AwarenessService)
            m_session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
        Debug.stAssert(m_awarenessService != null);
        ResourceLoaderService resService = (ResourceLoaderService)
            m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");

        m_res = resService.getBundle("properties/awarenessui");
        loadImages(resService);
        m_namesService = (NamesService) m_session.getCompApi("com.pelrara.sametime.names.NamesComp");
        if (m_namesService != null) {
            m_namesService.addNamesServiceListener(this);
        }
        m_awarenessService.addToAttrFilter(new int[] {
            AwarenessConstants.FILE_TRANSFER_SUPPORTED  });
        m_awarenessService.addAwarenessServiceListener(this);
        m_watchList = m_awarenessService.createWatchList();

        m_watchList.addStatusListener(this);
        m_watchList.addAttrListener(this);
    }

    public void addAwarenessModelListener(AwarenessModelListener l)
        { m_stModelListeners.addElement(l); }

    protected Vector getRightAttributes() { return m_rightAttributes; }

    /**
     * Looks up by the exact status type; a null status or an unmapped type gives null.
     */
    protected Image getIcon(STUserStatus status) {
        if (status == null) {
            Debug.println("NULL STATUS!!");
            return null;
        }
        return (Image) m_statusImages.get(
            new Short(status.getStatusType()));
    }

    /**
     * External users never get a plain image unless they are offline. Active maps to external
     * active, away or not-using to external away, and DND to external DND. Any other status falls
     * back to external active. Example: an external user who is away gets the image stored under
     * ST_USER_STATUS_EXTERNAL_AWAY. Internal users use the plain status lookup.
     */
    protected Image getIcon(STWatchedUser user) {
        if (user == null) {
            Debug.println("NULL USER!!");
            return null;
        }
        STUserStatus status = user.getStatus();
        if (user.isExternalUser()) {
            if (status.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE))
                return (Image) m_statusImages.get(
                    new Short(STUserStatus.ST_USER_STATUS_OFFLINE));
            if (status.isStatus(STUserStatus.ST_USER_STATUS_ACTIVE))
                return (Image) m_statusImages.get(
                    new Short(ST_USER_STATUS_EXTERNAL_ACTIVE));
            if (status.isStatus(STUserStatus.ST_USER_STATUS_AWAY) |
                     status.isStatus(STUserStatus.ST_USER_STATUS_NOT_USING))
                return (Image) m_statusImages.get(
                    new Short(ST_USER_STATUS_EXTERNAL_AWAY));
            if (status.isStatus(STUserStatus.ST_USER_STATUS_DND))
                return (Image) m_statusImages.get(
                    new Short(ST_USER_STATUS_EXTERNAL_DND));

            return (Image) m_statusImages.get(
                new Short(ST_USER_STATUS_EXTERNAL_ACTIVE));

        } else {
            return getIcon(status);
        }
    }

    protected Vector getLeftAttributes() { return m_leftAttributes; }

    /**
     * Picks the side by pseudo order, asks the column for its real position in that vector, and
     * inserts at abs(index) - 1. Example: a getRealOrder of -2 inserts at position 1, and -2 is
     * returned unchanged. Every top-level item then has both data vectors cleared and rebuilt,
     * because the insert shifts all later column slots.
     */
    public int addColumn(ColumnAttributes attr) {
        Vector v = attr.getPseudoOrder() > 0
            ? getRightAttributes() : getLeftAttributes();
        int index = attr.getRealOrder(v);
        v.insertElementAt(attr, Math.abs(index) - 1);
        Vector items = getItems();
        if (items != null) {
            Enumeration e = items.elements();
            while (e.hasMoreElements()) {
                AwarenessNode node = (AwarenessNode) e.nextElement();
                // !reset Vectors with attribute data
                node.getLeftData().removeAllElements();
                node.getRightData().removeAllElements();
                updateNode(node);
            }
        }
        return index;
    }

    /**
     * Scans the resort keys; on the first match the whole tree is resorted, views are told to
     * rebuild, and true is returned. A null key array never triggers a resort.
     */
    public boolean resortIfNeeded(int attribKey) {
        boolean resort = false;
        int[] keys = getResortAttribs();
        for (int i = 0; keys != null && i < keys.length; i += 1) {
            if (keys[i] == attribKey) {
                reSort();
                notifyTreeInitialized();
                resort = true;
                break;
            }
        }
        return resort;
    }

    /**
     * Users are taken off the watch list first; those without a node are skipped. The remaining
     * nodes are removed as one array, and USERS_REMOVED names only the users that had nodes.
     */
    public void removeUsers(STUser[] users) {
        m_watchList.removeItems(users);
        Vector nodesToRemove = new Vector();
        for (int i = 0; i < users.length; i += 1) {
            ModelNode node = getNode(users[i]);
            if (node != null) {
                nodesToRemove.addElement(node);
            }
        }
        if (nodesToRemove.size() > 0) {
            ModelNode[] nodes = new ModelNode[nodesToRemove.size()];
            nodesToRemove.copyInto(nodes);
            removeNodes(nodes);
            STUser[] removedUsers = nodesToSTuser(nodesToRemove);
            sendEvent(new AwarenessViewEvent(AwarenessViewEvent.USERS_REMOVED, this, removedUsers));
        }
    }

    public Vector getItems() {
        return ((ModelNode)getRoot()).getChilds();
    }

    public void setSortMode(boolean sort)
        { sortOnOff(sort); }

    /**
     * The flag is stored before the filter is set, because handleStatusChanged and
     * serviceUnavailable read it to choose between change events and insert or remove events.
     * Passing false clears the filter entirely.
     */
    public void showOnlineOnly(boolean showOnline) {
        m_showOnineOnly = showOnline;

        if (m_showOnineOnly) {
            setFilter(new OnlineFilter());
        } else {
            setFilter(null);
        }
    }

    /**
     * Column vectors are pre-sized to the model's column counts, or left null when a side has no
     * columns. With a names service, the nickname and delimiter are set before the display name is
     * read, so the node text reflects them. The node is parented to the root but not inserted, so
     * the caller must insert it.
     */
    protected AwarenessNode createNewNode(STWatchedUser user) {
        Vector left = null;
        Vector right = null;
        if (m_leftAttributes.size() > 0) {
            left = new Vector();
            left.setSize(m_leftAttributes.size());
        }
        if (m_rightAttributes.size() > 0) {
            right = new  Vector();
            right.setSize(m_rightAttributes.size());
        }
        if (m_namesService != null) {
            user.setNickName(m_namesService.getNickname(user));
            user.setNameDelimiter(m_namesService.getNameDelimiter());
        }
        AwarenessNode node =  new AwarenessNode(user,
            user.getDisplayName(),
            user.getName(),
            getIcon(user),
            left,
            right,
            m_res);
        node.setStatus(user.getStatus());
        node.setParent((ModelNode) getRoot());
        updateNode(node);

        return node;
    }

    protected void updateNode(AwarenessNode node) {
        // set attributes for left and right vectors
        updateNodeColumns(node, node.getLeftData(), getLeftAttributes());
        updateNodeColumns(node, node.getRightData(), getRightAttributes());
    }


    /**
     * Resizes the node's vector to the model's column count. For each column, it looks through the
     * node's attributes for one that the column claims; if it finds one, it stores the provider's
     * content, built from the whole attribute table. Otherwise the slot gets the provider's empty
     * content. Example: with columns [A, B] and only B claiming an attribute, slot 0 gets A's
     * empty content and slot 1 B's content.
     */
    private void updateNodeColumns (AwarenessNode node, Vector nodeColumn, Vector modelColumn) {
        Hashtable attrs = node.getAttributes();
        nodeColumn.setSize(modelColumn.size());
        for (int i = 0 ; modelColumn != null && i < modelColumn.size(); i += 1) {
            ColumnAttributes ca = (ColumnAttributes) modelColumn.elementAt(i);
            Enumeration ienum = attrs.elements();
            boolean found = false;
            while (ienum.hasMoreElements()) {
                STExtendedAttribute attr =
                    (STExtendedAttribute) ienum.nextElement();
                if (ca.containsAttribute(attr.getKey())) {
                    nodeColumn.setElementAt(ca.getProvider().getContent(ca,
                        node.getAttributes()), i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                nodeColumn.removeElementAt(i);
                nodeColumn.insertElementAt(
                    ca.getProvider().getEmptyContent(ca), i);
            }
        }
    }

    /**
     * Detaches every listener that the constructor registered; the awareness-service listener is
     * removed only when a watch list exists.
     */
    public void dispose() {
        if (m_watchList != null) {
            m_watchList.close();
            m_watchList.removeStatusListener(this);
            m_watchList.removeAttrListener(this);
            m_awarenessService.removeAwarenessServiceListener(this);
        }

        if (m_namesService != null) {
            m_namesService.removeNamesServiceListener(this);
        }
    }

    /**
     * Only adds the user to the watch list; no node is created here.
     */
    public void addUser(STUser user) {
        m_watchList.addItem(user);
    }
    /**
     * Order follows the vector, and each element's key must be an STUser.
     */
    public STUser[] nodesToSTuser(Vector items) {
        STUser[] users = new STUser[items.size()];
        for (int i =0; i < items.size(); i += 1) {
            users[i] = (STUser) ((TreeNode) items.elementAt(i)).getKey();
        }
       return users;
    }

    public void addUsers(STUser[] items) {
        m_watchList.addItems(items);
    }

    /**
     * Calls each listener in turn on the caller's thread, in registration order.
     */
    protected void sendEvent(AwarenessViewEvent e) {
        Enumeration it = m_stModelListeners.elements();
        while (it.hasMoreElements()) {
            AwarenessModelListener l = (AwarenessModelListener)
                it.nextElement();
            l.processAwarenessViewEvent(e);
        }
    }

    public void groupCleared(StatusEvent e) {}

    public void serviceAvailable(AwarenessServiceEvent event) {}

    /**
     * Unlike notifyNodesVisible, the NODES_REMOVED event carries no parents or indices.
     */
    protected void notifyNodesNotVisible(Vector nodesHidden) {
        ModelNode[] nodes = new ModelNode[nodesHidden.size()];
        nodesHidden.copyInto(nodes);
        sendEvent(new TreeEvent(TreeEvent.NODES_REMOVED, nodes));
        // send user removed event
        STUser[] users = nodesToSTuser(nodesHidden);
        sendEvent(new AwarenessViewEvent(AwarenessViewEvent.USERS_REMOVED, this, users));
     }

}
