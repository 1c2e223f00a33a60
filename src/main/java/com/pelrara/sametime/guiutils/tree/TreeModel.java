/*
 * Holds a tree of ModelNode objects under a fixed root and keeps three child lists for each node:
 * every stored child, the children the current Filter accepts, and those same visible children in
 * Sorter order. Insertion and removal update all three lists, then build a TreeEvent that
 * sendEvent hands to every registered TreeModelListener. Changing the filter, the sorter or the
 * sort mode rebuilds the lists and tells listeners to reinitialize. Readers such as getChild,
 * getNode and getNext take the sorted list or the insertion-order list according to the sort mode,
 * so both visible lists must always hold the same nodes.
 */
package com.pelrara.sametime.guiutils.tree;

import java.util.Enumeration;
import java.util.Vector;

public class TreeModel implements TreeModelMethods
{
    /**
     * Invisible root. A node inserted with no parent is attached here, and searchNode never
     * returns the root itself.
     */
    protected ModelNode m_root;
    /**
     * Registered listeners, notified in registration order. A listener added twice is notified
     * twice.
     */
    protected Vector m_listeners = new Vector();
    /**
     * When true, lookups and reported insert positions use each node's sorted child list. Starts
     * on.
     */
    private boolean m_sortMode = true;
    /**
     * Ordering used to place a new visible child and to rebuild sorted lists in reSort. setSorter
     * ignores null, so this is never null.
     */
    private Sorter m_sorter = new DefaultSorter();
    /**
     * Null means every node is visible.
     */
    private Filter m_filter = null;
    /**
     * Result codes of insertNodeToTree. The code tests the literal values 0, 2 and 4 instead of
     * these names, so renumbering them would change how insertion behaves.
     */
    public static final short NODE_EXISTS = 0;
    public static final short NODE_DOESNT_EXIST = 1;
    public static final short INSERT_SUCCEEDED = 2;
    public static final short REMOVE_SUCCEEDED = 3;
    public static final short INSERT_UNVISIBLE = 4;
    
    /**
     * Returns the visible child at index, in the list the sort mode selects, or null when index
     * falls outside 0..size-1. For example, index 3 of a parent with three visible children gives
     * null.
     */
    public synchronized ModelNode getChild(TreeNode parent, int index)
    {
        ModelNode node = null;
        
        Vector childs = (isSortOn(parent))? ((ModelNode)parent).m_childsSorted: ((ModelNode)parent).m_childs;
        
        if ((index >= 0) && (index < childs.size()))
            node = (ModelNode)childs.elementAt(index);
        
        return node;
    }
    
    public synchronized void addTreeModelListener(TreeModelListener listener)
    {
        m_listeners.addElement(listener);
    }
    
    /**
     * Rebuilds the visible and sorted lists of current and of every descendant from the unfiltered
     * list, keeping only nodes the filter accepts. The sorted list comes out in insertion order,
     * so a reSort must follow, as setFilter does. A node with no stored children is left
     * unchanged.
     */
    protected synchronized void reFilter(ModelNode current)
    {
        if ((current == null) || (current.m_unfilteredChilds.size() == 0))
            return;
        
        current.m_childs.removeAllElements();
        current.m_childsSorted.removeAllElements();
        
        for (int i = 0; i < current.m_unfilteredChilds.size(); i++)
        {
            ModelNode node = (ModelNode)current.m_unfilteredChilds.elementAt(i);
            
            if ((m_filter == null) || (m_filter.showNode(node)))
            {
                current.m_childs.addElement(node);
                current.m_childsSorted.addElement(node);
            }
        }
        
        // Recurses through all stored children, hidden ones included, so hidden subtrees are
        // filtered as well.
        for (Enumeration enum0 = current.m_unfilteredChilds.elements(); enum0.hasMoreElements();)
        {
            ModelNode node = (ModelNode)enum0.nextElement();
            reFilter(node);
        }
    }
    
    /**
     * Depth-first search of the whole tree, hidden nodes included, for the first node with a
     * matching key. Returns null if there is none.
     */
    protected synchronized ModelNode getNode(Object key)
    {
        return searchNode(m_root, key);
    }
    
    /**
     * Searches only parent's visible direct children, in the order the sort mode selects, and
     * returns the first key match or null.
     */
    protected ModelNode getNode(Object key, ModelNode parent)
    {
        ModelNode foundNode = null;
        
        Vector childs = (isSortOn(parent))? (parent.m_childsSorted): (parent.m_childs);
        
        for (Enumeration enum0 = childs.elements(); enum0.hasMoreElements();)
        {
            ModelNode node = (ModelNode)enum0.nextElement();
            
            if (keysEqual(node.m_key, key))
            {
                foundNode = node;
                break;
            }
        }
        
        return foundNode;
    }
    
    /**
     * Each notify method calls the listeners synchronously on the caller's thread, in registration
     * order.
     */
    private void notifyNodeCollapsed(TreeNode node)
    {
        for (Enumeration enum0 = m_listeners.elements(); enum0.hasMoreElements();)
        {
            TreeModelListener listener = (TreeModelListener)enum0.nextElement();
            listener.nodeCollapsed(node);
        }
    }
    
    /**
     * Returns the next visible node in a depth-first walk. That is the first child if the node is
     * expanded and has visible children; otherwise it is the next sibling of the node or of its
     * nearest ancestor that has one. Returns null after the last node. Example: for root children
     * A (expanded, with child A1) and B, getNext(A) is A1 and getNext(A1) is B.
     */
    public synchronized TreeNode getNext(TreeNode currentNode)
    {
        TreeNode nextNode = null;
        
        Vector childs = (isSortOn(currentNode))? ((ModelNode)currentNode).m_childsSorted: ((ModelNode)currentNode).m_childs;
        if (currentNode.isExpanded() && !childs.isEmpty())
            nextNode = (TreeNode)childs.firstElement();
        else
        {
            ModelNode parent = ((ModelNode)currentNode).m_parent;
            
            while (nextNode == null)
            {
                if (parent == null)
                    break;
                
                childs = (isSortOn(parent))? (parent.m_childsSorted): (parent.m_childs);
                int index = childs.indexOf(currentNode);
                
                // If currentNode is the last sibling, climb one level and retry. Climbing past the
                // root ends the walk with null.
                if (childs.lastElement() == currentNode)
                {
                    currentNode = parent;
                    parent = parent.m_parent;
                }
                else
                    nextNode = (TreeNode)childs.elementAt(index + 1);
            }
        }
        
        return nextNode;
    }
    
    /**
     * Inserts each node through insertNodeToTree. For nodes that became visible, it records the
     * node, its parent and its position in the list the sort mode selects; duplicates and
     * filtered-out nodes are left out. It then sends one NODES_INSERTED event, even when no node
     * qualified.
     */
    public synchronized void insertNodes(Vector nodes)
    {
        ModelNode insertedNodes[] = new ModelNode[nodes.size()];
        ModelNode parents[] = new ModelNode[nodes.size()];
        int indexes[] = new int[nodes.size()];
        int index = 0;
        
        for (Enumeration enum0 = nodes.elements(); enum0.hasMoreElements();)
        {
            ModelNode node = (ModelNode)enum0.nextElement();
            
            if (insertNodeToTree(node) == 2)
            {
                insertedNodes[index] = node;
                parents[index] = node.m_parent;
                // Position is read right after this node's insertion, from the sorted list when
                // sort mode is on.
                indexes[index] = (isSortOn(node.m_parent))? node.m_parent.m_childsSorted.indexOf(node): node.m_parent.m_childs.indexOf(node);
                index++;
            }
        }
        
        // Trims the arrays to the number of visible insertions, so listeners get no null slots.
        ModelNode nodesTmp[] = new ModelNode[index];
        ModelNode parentsTmp[] = new ModelNode[index];
        int indexesTmp[] = new int[index];
        System.arraycopy(insertedNodes, 0, nodesTmp, 0, index);
        System.arraycopy(parents, 0, parentsTmp, 0, index);
        System.arraycopy(indexes, 0, indexesTmp, 0, index);
        sendEvent(new TreeEvent(TreeEvent.NODES_INSERTED, nodesTmp, parentsTmp, indexesTmp));
    }
    
    /**
     * Counts visible children only; the order of the list does not matter for the size.
     */
    public int getChildCount(TreeNode node)
    {
        return ((ModelNode)node).m_childs.size();
    }
    
    /**
     * Attaches node under its parent, or under the root when none is set. Returns 0 if a stored
     * sibling already has an equal key, 4 if the node is stored but the filter rejects it, and 2
     * if it is also made visible. A visible node is appended to the insertion-order list and
     * placed in the sorted list before the first child that compares greater than or equal to it,
     * or at the end if there is none.
     */
    private short insertNodeToTree(ModelNode node)
    {
        int inserted = 2;
        
        if (node.m_parent == null)
            node.m_parent = m_root;
        
        for (Enumeration enum0 = node.m_parent.m_unfilteredChilds.elements(); enum0.hasMoreElements();)
        {
            ModelNode child = (ModelNode)enum0.nextElement();
            
            if (keysEqual(child.m_key, node.m_key))
            {
                inserted = 0;
                break;
            }
        }
        
        if (inserted != 0)
        {
            node.m_parent.m_unfilteredChilds.addElement(node);
            inserted = 4;
            
            if ((m_filter == null) || (m_filter.showNode(node)))
            {
                inserted = 2;
                node.m_parent.m_childs.addElement(node);
                if (!node.m_parent.m_childsSorted.isEmpty())
                {
                    ModelNode child = null;
                    boolean nodeInserted = false;
                    
                    for (Enumeration enum0 = node.m_parent.m_childsSorted.elements(); enum0.hasMoreElements();)
                    {
                        child = (ModelNode)enum0.nextElement();
                        
                        // Example: for sorted children B, D and new node C, B compares below C and
                        // D compares at or above it, so C is inserted at D's index 1.
                        if (m_sorter.compare(child, node) >= 0)
                        {
                            nodeInserted = true;
                            break;
                        }
                    }
                    
                    int i = node.m_parent.m_childsSorted.indexOf(child);
                    
                    if (!nodeInserted)
                        node.m_parent.m_childsSorted.addElement(node);
                    else
                        node.m_parent.m_childsSorted.insertElementAt(node, i);
                }
                else
                    node.m_parent.m_childsSorted.addElement(node);
            }
        }
        
        return (short)inserted;
    }
    
    /**
     * Replaces the root with an empty one, which drops every node, and tells listeners to rebuild.
     * The filter, sorter and sort mode are kept.
     */
    public void resetTree()
    {
        m_root = new ModelNode("m_root", "m_root");
        notifyTreeInitialized();
    }
    
    /**
     * The parent is ignored; every node follows the model-wide sort mode.
     */
    public boolean isSortOn(TreeNode parent)
    {
        return getSortMode();
    }
    
    public synchronized void removeTreeModelListener(TreeModelListener listener)
    {
        m_listeners.removeElement(listener);
    }
    
    /**
     * Sets the parent, then inserts. A null parent means the root.
     */
    public synchronized void insertNode(ModelNode node, ModelNode parent)
    {
        node.m_parent = parent;
        insertNode(node);
    }
    
    public synchronized void insertNode(ModelNode node)
    {
        Vector nodes = new Vector();
        nodes.addElement(node);
        insertNodes(nodes);
    }
    
    /**
     * Listeners are told to rebuild only when the mode actually changes. No resort is needed,
     * because insertion keeps the sorted lists current in either mode.
     */
    public void sortOnOff(boolean sort)
    {
        if (m_sortMode != sort)
        {
            m_sortMode = sort;
            notifyTreeInitialized();
        }
    }
    
    private void notifyNodesChanged(TreeNode nodes[])
    {
        for (Enumeration enum0 = m_listeners.elements(); enum0.hasMoreElements();)
        {
            TreeModelListener listener = (TreeModelListener)enum0.nextElement();
            listener.nodesChanged(nodes);
        }
    }
    
    private void notifyNodesRemoved(TreeNode nodes[])
    {
        for (Enumeration enum0 = m_listeners.elements(); enum0.hasMoreElements();)
        {
            TreeModelListener listener = (TreeModelListener)enum0.nextElement();
            listener.nodesRemoved(nodes);
        }
    }
    
    public TreeModel()
    {
        m_root = new ModelNode("m_root", "m_root");
    }
    
    /**
     * Does nothing in this model.
     */
    public void insertEmptyNode(TreeNode parent, EmptyNode emptyNode)
    {
    }
    
    /**
     * A null sorter is ignored. The sorted lists are rebuilt at once, but listeners are told only
     * when sort mode is on, because otherwise the displayed order does not change.
     */
    public synchronized void setSorter(Sorter newSorter)
    {
        if (newSorter != null)
        {
            m_sorter = newSorter;
            reSort();
            
            if (m_sortMode == true)
                notifyTreeInitialized();
        }
    }
    
    /**
     * Filtering runs before sorting because reFilter refills the sorted lists in insertion order.
     * A null filter shows every node.
     */
    public synchronized void setFilter(Filter filter)
    {
        m_filter = filter;
        reFilter((ModelNode)getRoot());
        reSort();
        notifyTreeInitialized();
    }
    
    protected Filter getFilter()
    {
        return m_filter;
    }
    
    public TreeNode getRoot()
    {
        return m_root;
    }
    
    private void notifyNodeExpanded(TreeNode node)
    {
        for (Enumeration enum0 = m_listeners.elements(); enum0.hasMoreElements();)
        {
            TreeModelListener listener = (TreeModelListener)enum0.nextElement();
            listener.nodeExpanded(node);
        }
    }
    
    protected void notifyTreeInitialized()
    {
        for (Enumeration enum0 = m_listeners.elements(); enum0.hasMoreElements();)
        {
            TreeModelListener listener = (TreeModelListener)enum0.nextElement();
            listener.treeModelInitialized();
        }
    }
    
    /**
     * The root is skipped even if its key matches, so a key equal to the root's placeholder key
     * still searches the children.
     */
    protected ModelNode searchNode(ModelNode current, Object key)
    {
        if (keysEqual(current.m_key, key) && (current != m_root))
            return current;
        
        for (Enumeration enum0 = current.m_unfilteredChilds.elements(); enum0.hasMoreElements();)
        {
            ModelNode node = searchNode((ModelNode)enum0.nextElement(), key);
            
            if (node != null)
                return node;
        }
        
        return null;
    }
    
    public boolean getSortMode()
    {
        return m_sortMode;
    }
    
    public boolean isLeaf(TreeNode node)
    {
        return ((ModelNode)node).m_childs.isEmpty();
    }
    
    /**
     * Rebuilds every sorted list, starting from the root.
     */
    public synchronized void reSort()
    {
        reSort(m_root);
    }
    
    /**
     * Rebuilds current's sorted list by selection: each pass moves the smallest remaining node to
     * a new list, then the method recurses into the children. Because the test is <=, the last of
     * several equal nodes is picked first, so ties come out in reverse. Example: [C, A, B] yields
     * A, then B, then C.
     */
    protected synchronized void reSort(ModelNode current)
    {
        if ((current == null) || (current.getChilds().size() == 0))
            return;
        
        Vector vector = current.m_childsSorted;
        Vector newVector = new Vector();
        for (int length = vector.size(); length > 0; length--)
        {
            
            ModelNode keepNode = (ModelNode)vector.elementAt(0);
            for (int i = 1; i < length; i++)
            {
                if (m_sorter.compare((ModelNode)vector.elementAt(i), keepNode) <= 0)
                    keepNode = (ModelNode)vector.elementAt(i);
            }
            
            newVector.addElement(keepNode);
            vector.removeElement(keepNode);
        }
        
        current.m_childsSorted = newVector;
        for (Enumeration enum0 = current.getChilds().elements(); enum0.hasMoreElements();)
        {
            ModelNode node = (ModelNode)enum0.nextElement();
            reSort(node);
        }
    }
    
    /**
     * Detaches each node from all three of its parent's lists, so every node must have a parent
     * set. One NODES_REMOVED event then lists every node passed in, visible or not.
     */
    public synchronized void removeNodes(ModelNode removedNodes[])
    {
        for (int i = 0; i < removedNodes.length; i++)
        {
            removedNodes[i].m_parent.m_unfilteredChilds.removeElement(removedNodes[i]);
            removedNodes[i].m_parent.m_childs.removeElement(removedNodes[i]);
            removedNodes[i].m_parent.m_childsSorted.removeElement(removedNodes[i]);
        }
        
        sendEvent(new TreeEvent(TreeEvent.NODES_REMOVED, removedNodes));
    }
    
    /**
     * Routes an event to the matching notify method. Types not listed here are dropped.
     */
    protected void sendEvent(TreeEvent event)
    {
        switch (event.getType())
        {
        case TreeEvent.NODES_INSERTED:
            notifyNodesInserted(event.getSources(), event.getParent(), event.getIndex());
            break;
        
        case TreeEvent.NODES_REMOVED:
            notifyNodesRemoved(event.getSources());
            break;
        
        case TreeEvent.NODE_EXPANDED:
            notifyNodeExpanded(event.getSource());
            break;
        
        case TreeEvent.NODE_COLLAPSED:
            notifyNodeCollapsed(event.getSource());
            break;
        
        case TreeEvent.NODES_CHANGED:
            notifyNodesChanged(event.getSources());
            break;
        
        case TreeEvent.TREE_INITIALIZED:
            notifyTreeInitialized();
            break;
        }
    }
    
    private void notifyNodesInserted(TreeNode nodes[], TreeNode parent[], int index[])
    {
        for (Enumeration enum0 = m_listeners.elements(); enum0.hasMoreElements();)
        {
            TreeModelListener listener = (TreeModelListener)enum0.nextElement();
            listener.nodesInserted(nodes, parent, index);
        }
    }
    
    /**
     * Compares in both directions, so a match is found if either key's equals accepts the other.
     * key1 must be non-null.
     */
    protected boolean keysEqual(Object key1, Object key2)
    {
        if (key1.equals(key2) || key2.equals(key1))
            return true;
        else
            return false;
    }
}
