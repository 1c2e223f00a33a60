package com.pelrara.sametime.guiutils.tree;

/**
 * The default sorter: nodes in ascending order of their text, ignoring case.
 */
public class DefaultSorter implements Sorter
{
    public int compare(ModelNode a, ModelNode b)
    {
        return a.getValue().compareToIgnoreCase(b.getValue());
    }
}
