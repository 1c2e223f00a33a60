/*
 * Tree node carrying a short type code (user, group, next-page or previous-page) and, when built
 * from an STObject key, that object.
 */
package com.pelrara.sametime.directoryui;

import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.guiutils.tree.ModelNode;

import java.awt.Image;
import java.util.Vector;

class DirectoryNode extends ModelNode {
	public static final short ENTRY_TYPE_USER = 0;
	public static final short ENTRY_TYPE_GROUP = 1;
	public static final short TYPE_NEXT = 2;
	public static final short TYPE_PREV = 3;
	
	private short m_type;
	private STObject m_stObject;
	
	public DirectoryNode(Object key, String text, Image icon, short type) {
		super(key, text, icon);
		commonInit(key,type);
	}
	
	public DirectoryNode(Object key, String text, Image icon, Vector actionKeys,
	    				 Vector data, short type) 
	{
		super(key, text, icon, actionKeys, data);
		commonInit(key, type);
	}
	
	/**
	 * When the key is an STObject, it is kept in m_stObject and m_key is replaced with a fresh
	 * Object, so the node's key is no longer the STObject itself; any other key stays as passed.
	 */
	private void commonInit(Object key, short type) {
		m_type = type;
		
		if (key instanceof STObject) {
		    m_stObject = (STObject)key;
		    m_key = new Object();
		}
	}
	
	public short getType() {
	    return m_type;
	}
	
	public STObject getSTObject() {
	    return m_stObject;
	}
}
