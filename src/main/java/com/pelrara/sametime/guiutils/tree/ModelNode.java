/*
 * Tree node that adds a parent link and three child lists to TreeNode: the children, a sorted list
 * and an unfiltered list. Each list is returned as the live vector, so changes made through a
 * getter alter the node, and getLevel measures depth by following parent links.
 */
package com.pelrara.sametime.guiutils.tree;

import java.awt.Image;
import java.util.Vector;

public class ModelNode extends TreeNode 
{
	protected ModelNode m_parent;
	protected Vector m_childs = new Vector();
	protected Vector m_childsSorted = new Vector();
    protected Vector m_unfilteredChilds = new Vector();
	public Vector getUnfilteredChilds() { return m_unfilteredChilds;}
	
	public ModelNode( Object userObject, String name )
	{
		super( userObject, name );
	}
	
	public ModelNode(Object userObject, String name, Image icon)
	{
		super( userObject, name, icon);
	}

	public ModelNode(Object userObject, String name, Image icon, Vector colData, Vector toolTipColData)
	{
		super( userObject, name, icon, colData, toolTipColData );
	}
	
	public void setParent( ModelNode parent ) 
	{ 
		m_parent = parent; 
	}
	
	public ModelNode getParent() 
	{ 
		return m_parent; 
	}	
	
	public Vector getChilds() 
	{
		return m_childs;
	}
	
	public Vector getSortedChilds() 
	{
		return m_childsSorted;
	}	
	
	/**
	 * Ancestors are counted up to a node without a parent: a root gives 0 and a grandchild of the
	 * root gives 2.
	 */
	protected int getLevel()
	{
		ModelNode parent = m_parent;
		int level = 0;
		
		while( parent != null )
		{
			parent = parent.m_parent;
			level++;
		}
		return level;
	}
}
