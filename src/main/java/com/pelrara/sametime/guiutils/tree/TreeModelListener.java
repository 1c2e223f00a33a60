/*
 * Callbacks a TreeModel uses to announce inserted, removed and changed nodes, expand and collapse,
 * and full rebuilds. nodesInserted receives parallel arrays of nodes, parents and positions.
 */
package com.pelrara.sametime.guiutils.tree;

public interface TreeModelListener
{
    public abstract void nodesRemoved(TreeNode atreenode[]);
    
    public abstract void nodesChanged(TreeNode atreenode[]);
    
    public abstract void nodeCollapsed(TreeNode treenode);
    
    public abstract void nodeExpanded(TreeNode treenode);
    
    public abstract void treeModelInitialized();
    
    public abstract void nodesInserted(TreeNode atreenode[], TreeNode atreenode1[], int ai[]);
}
