package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.guiutils.tree.Filter;
import com.pelrara.sametime.guiutils.tree.ModelNode;

/**
 * The filter of an awareness list that shows online users only.
 */
class OnlineFilter implements Filter
{
    public boolean showNode(ModelNode node)
    {
        return ((AwarenessNode) node).isOnline();
    }
}
