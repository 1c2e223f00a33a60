/*
 * An awareness model for a flat list that keeps each user's node in step with attribute events and
 * status changes. Attribute changes and removals update the node's attribute table. If a watched
 * attribute was involved, the node is refreshed. A resort is then requested, and a single-node
 * NODES_CHANGED event goes out only when the node was refreshed and no resort took place. Status
 * changes go to the superclass first, and then each listed node's key is replaced with the
 * incoming STWatchedUser.
 */
package com.pelrara.sametime.awarenessui.list;

import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AttributeListener;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.guiutils.tree.TreeEvent;
import com.pelrara.sametime.guiutils.tree.TreeNode;

import java.util.Hashtable;

public class AwarenessListModel extends AwarenessModel 
    implements AttributeListener
{
    public void attrChanged(AttributeEvent pEvt)
    {
        // Events for objects with no node in this model are ignored.
        AwarenessNode node = (AwarenessNode)getNode(pEvt.getWatchedObject());
        if(node == null)
            return;
        STWatchedUser wu = (STWatchedUser)node.getKey();
        STExtendedAttribute changedAttribs[] = pEvt.getAttributeList();
        boolean resort = false;
        boolean update = false;
        Hashtable nodeAttribs = node.getAttributes();
        Hashtable listAttribs = wu.getAttributes();
        // Every changed attribute is stored on the node under its integer key; only
        // FILE_TRANSFER_SUPPORTED is also copied into the watched user's own attribute table.
        for(int i = 0; i < changedAttribs.length; i++)
        {
            if(changedAttribs[i].getKey() == AwarenessConstants.FILE_TRANSFER_SUPPORTED)
                listAttribs.put(new Integer(changedAttribs[i].getKey()), changedAttribs[i]);
            nodeAttribs.put(new Integer(changedAttribs[i].getKey()), changedAttribs[i]);
            if(isAttribWatched(changedAttribs[i].getKey()))
                update = true;
        }

        // The node is refreshed at most once, even when several watched attributes changed in one
        // event.
        if(update)
            updateNode(node);
        // Stops at the first attribute that triggers a resort: for keys A, B, C where B triggers
        // one, C is never passed to resortIfNeeded.
        for(int i = 0; !resort && i < changedAttribs.length; i++)
            resort = resortIfNeeded(changedAttribs[i].getKey());

        if(update && !resort)
        {
            AwarenessNode nodes[] = new AwarenessNode[1];
            nodes[0] = node;
            sendEvent(new TreeEvent(TreeEvent.NODES_CHANGED, nodes));
        }
    }

    /**
     * Handles a single removed key and touches only the node's table, not the watched user's
     * table.
     */
    public void attrRemoved(AttributeEvent pEvt)
    {
        AwarenessNode node = (AwarenessNode)getNode(pEvt.getWatchedObject());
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

    public AwarenessListModel(STSession pSession)
    {
        super(pSession);
    }

    /**
     * After the superclass has handled the batch, each node that exists has its key swapped for
     * the incoming object, so the node holds the latest STWatchedUser instance. Users without a
     * node are skipped.
     */
    protected void handleStatusChanged(STWatchedUser pWatchedUsers[])
    {
        super.handleStatusChanged(pWatchedUsers);
        for(int i = 0; i < pWatchedUsers.length; i++)
        {
            TreeNode temp = (AwarenessNode)getNode(pWatchedUsers[i]);
            if(temp != null)
                temp.setKey(pWatchedUsers[i]);
        }

    }
}
