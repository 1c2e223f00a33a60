/*
 * Navigation operations a tree view needs from its model: the root, a child by position, the child
 * count, a leaf test and the depth-first successor, plus insertEmptyNode.
 */
package com.pelrara.sametime.guiutils.tree;

public interface TreeModelMethods
{
    public abstract ModelNode getChild(TreeNode treenode, int i);
    
    public abstract void insertEmptyNode(TreeNode treenode, EmptyNode emptynode);
    
    public abstract TreeNode getNext(TreeNode treenode);
    
    public abstract TreeNode getRoot();
    
    public abstract int getChildCount(TreeNode treenode);
    
    public abstract boolean isLeaf(TreeNode treenode);
}
