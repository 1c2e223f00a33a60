/*
 * Describes a change in a tree as a type code plus whichever nodes the chosen constructor fills.
 * One constructor sets several sources with parent and index arrays, one sets several sources
 * alone, one sets a single source and one only the type. The getters return null for fields the
 * constructor left unset.
 */
package com.pelrara.sametime.guiutils.tree;

public class TreeEvent 
{
	/**
	 * Type codes returned by getType; the constructors do not check that a given type is one of
	 * these.
	 */
	public static final short NODES_CHANGED = 1;
	public static final short TREE_INITIALIZED = 2;
	public static final short NODE_EXPANDED = 3;
	public static final short NODE_COLLAPSED = 4;
	public static final short NODES_INSERTED = 5;
	public static final short NODES_REMOVED = 6;

	private short m_type;
	private TreeNode[] m_sources;
	private TreeNode m_source;
	private TreeNode[] m_parent;
	private String m_desc;
	private int[] m_index;

	public TreeEvent( short type ) 
	{
		m_type = type;
	}

	/**
	 * Only this constructor fills the values returned by getParent and getIndex.
	 */
	public TreeEvent( short type, TreeNode[] sources, TreeNode[] parent, int[] index )
	{
		m_type = type;
		m_sources = sources;
		m_parent = parent;
		m_index = index;
	}

	public TreeEvent( short type, TreeNode[] sources )
	{
		m_type = type;
		m_sources = sources;
	}

	public TreeEvent( short type, TreeNode source )
	{
		m_type = type;
		m_source = source;
	}

	public TreeNode[] getParent() 
	{
		return m_parent;
	}
	
	public int[] getIndex()
	{
		return m_index;
	}
	
	public short getType()
	{
		return m_type;
	}

	public TreeNode[] getSources()
	{
		return m_sources;
	}

	public TreeNode getSource()
	{
		return m_source;
	}
}
