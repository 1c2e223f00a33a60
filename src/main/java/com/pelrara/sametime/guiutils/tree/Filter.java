package com.pelrara.sametime.guiutils.tree;

/**
 * Decides which nodes of a TreeModel are shown; a model without a filter shows every node.
 */
public interface Filter
{
    public abstract boolean showNode(ModelNode node);
}
