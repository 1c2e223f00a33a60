/*
 * Shows directory model nodes in a multi-column list and, when a chunk is inserted, adds
 * previous-page and next-page nodes around it, using images and labels loaded through the
 * session's resource loader.
 */
package com.pelrara.sametime.directoryui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.McListView;
import com.pelrara.sametime.guiutils.tree.TreeView;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Image;
import java.util.Vector;

class DirectoryListView extends TreeView implements DirectoryListModelListener {
	private Image m_nextImg;
	private Image m_prevImg;
	private STBundle m_res;

	public DirectoryListView(McListView listView, DirectoryListModel model, STSession session) {
	    super(listView, model);
	    ResourceLoaderService resMgr = (ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
	    m_nextImg = resMgr.getImage("images/BtnNextTrans.gif");
	    m_prevImg = resMgr.getImage("images/BtnPrevTrans.gif");
	    m_res = resMgr.getBundle("properties/directoryui");
	}
	
	
	/**
	 * A chunk that is not the first gets a TYPE_PREV node at index 0, and one that is not the last
	 * gets a TYPE_NEXT node at index -1; both share one data Vector holding a single empty cell.
	 * For example, a middle page (first=false, last=false) gets both nodes, while a single-page
	 * result (true, true) gets none.
	 */
	public void chunkInserted(boolean last, boolean first) {
		CellData col0 = new CellData("");
		Vector data = new Vector();
		data.addElement(col0);
	    
		if (!first) {
			DirectoryNode node = new DirectoryNode("", m_res.getString("PREV_PAGE"), m_prevImg, null, data, DirectoryNode.TYPE_PREV);
			insertNodeAtIndex(node, 0);
		}

		if (!last) {
			DirectoryNode node = new DirectoryNode("", m_res.getString("NEXT_PAGE"), m_nextImg, null, data, DirectoryNode.TYPE_NEXT);
			insertNodeAtIndex(node,-1);
		}
	}

	/**
	 * Returns true so the view can be reached by keyboard focus traversal.
	 */
	public boolean isFocusTraversable() {
	    return true;
	}

}
