package com.pelrara.sametime.directoryui;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STObject;

import java.util.Vector;

/**
 * An event indicating some change happened in the 
 * {@link DirectoryListView DirectoryListView}.
 * Currently two events are supported:
 * <UL>
 * <LI>SELECTION_CHANGED</LI>
 * <LI>NODE_DOUBLE_CLICKED</LI>
 * </UL>
 */
public class DirectoryListViewEvent extends STEvent {

	/**
	 * These values are passed as the STEvent id.
	 */
	public static final int SELECTION_CHANGED = 0x00000001;
	public static final int NODE_DOUBLE_CLICKED = 0x00000002;
	
	private Vector m_selectedNodes;
	private STObject m_doubleClickedNode;
	
	/**
	 * This is used for selection events; getDoubleClickedNode then returns null.
	 */
	DirectoryListViewEvent(Object source, int id, Vector selectedNodes) {
		super(source, id);
		m_selectedNodes = selectedNodes;
	}
	
	/**
	 * This is used for double-click events; getSelectedNodes then returns null.
	 */
	DirectoryListViewEvent(Object source, int id, STObject doubleClickedNode) {
		super(source, id);
		m_doubleClickedNode = doubleClickedNode;		
	}
	
	
	public STObject getDoubleClickedNode() {	
		return m_doubleClickedNode;
	}
	
	public Vector getSelectedNodes () {
		return m_selectedNodes;
	}
}
