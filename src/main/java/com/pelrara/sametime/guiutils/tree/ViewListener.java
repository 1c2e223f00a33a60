/*
 * Callbacks a tree view sends for user actions: expand, collapse, double-click, selection change,
 * the delete key and popup-menu requests. The last three pass a Vector.
 */
package com.pelrara.sametime.guiutils.tree;

import java.awt.event.MouseEvent;
import java.util.Vector;

public interface ViewListener
{
    public abstract void nodeCollapsed(TreeNode treenode);
    
    public abstract void selectionChanged(Vector vector);
    
    public abstract void nodeExpanded(TreeNode treenode);
    
    public abstract void popupMenuRequest(MouseEvent mouseevent, Vector vector);
    
    public abstract void deletePressed(Vector vector);
    
    public abstract void nodeDoubleClicked(TreeNode treenode);
}
