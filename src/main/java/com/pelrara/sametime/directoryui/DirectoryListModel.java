/*
 * Inserts a chunk of directory nodes into the tree model, then tells each registered
 * DirectoryListModelListener whether that chunk is the first and/or last page.
 */
package com.pelrara.sametime.directoryui;

import com.pelrara.sametime.guiutils.tree.TreeModel;

import java.util.Enumeration;
import java.util.Vector;

class DirectoryListModel extends TreeModel {
	private void notifyChunkInserted(boolean last, boolean first) {
	    Enumeration e = m_listeners.elements();
	    while (e.hasMoreElements()) {
			  DirectoryListModelListener l = (DirectoryListModelListener)e.nextElement();
			  l.chunkInserted(last, first);
		  }
	}
	
	public DirectoryListModel() {}
	
	/**
	 * Nodes are inserted before listeners are notified, so a listener already sees the new chunk
	 * in the model.
	 */
	public void insertNodes(Vector nodes, boolean last, boolean first) {
		super.insertNodes(nodes);
		notifyChunkInserted(last, first);
	}
}
