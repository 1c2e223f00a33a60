package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.guiutils.tree.Filter;
import com.pelrara.sametime.guiutils.tree.ModelNode;

import java.util.Enumeration;

/**
 * The online-only filter of an STTree: users that are online, and groups (the children of the
 * root) with at least one online member.
 */
class STTreeFilter implements Filter
{
    public boolean showNode(ModelNode node)
    {
        if (node.getParent() != null && node.getParent().getParent() == null) {
            Enumeration e = node.getUnfilteredChilds().elements();
            while (e.hasMoreElements()) {
                if (((AwarenessNode) e.nextElement()).isOnline())
                    return true;
            }
            return false;
        }
        return ((AwarenessNode) node).isOnline();
    }
}
