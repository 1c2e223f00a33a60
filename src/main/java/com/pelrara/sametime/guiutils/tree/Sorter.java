package com.pelrara.sametime.guiutils.tree;

/**
 * Orders the children of a TreeModel node: negative when a comes before b, 0 when equal,
 * positive when after.
 */
public interface Sorter
{
    public abstract int compare(ModelNode a, ModelNode b);
}
