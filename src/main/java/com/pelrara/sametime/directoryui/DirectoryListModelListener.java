package com.pelrara.sametime.directoryui;

import com.pelrara.sametime.guiutils.tree.TreeModelListener;

/**
 * A listener of a DirectoryListModel: told after each chunk of entries is inserted.
 */
interface DirectoryListModelListener extends TreeModelListener {

	/**
	 * @param last whether the chunk is the last page of the directory.
	 * @param first whether the chunk is the first page.
	 */
	public void chunkInserted(boolean last, boolean first);
}
