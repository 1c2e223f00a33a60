package com.pelrara.sametime.guiutils.tree;

/**
 * Gives a TreeView the tooltip text of a node, in place of the node's description.
 */
public interface TooltipProvider
{
    public abstract String getTooltipText(TreeNode node);
}
