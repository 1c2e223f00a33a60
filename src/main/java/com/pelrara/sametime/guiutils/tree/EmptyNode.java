package com.pelrara.sametime.guiutils.tree;

/**
 * Placeholder row shown under an expanded root that has no children. The model may set its
 * text in insertEmptyNode.
 */
public class EmptyNode extends TreeNode
{
    public EmptyNode()
    {
        super("", "");
    }
    
    /**
     * One level below the roots, which are at level 1.
     */
    protected int getLevel()
    {
        return 2;
    }
}
