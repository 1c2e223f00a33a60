package com.pelrara.sametime.directoryui;

import java.util.EventListener;

/**
 * Listener for selections and double-clicks in a DirectoryPanel.
 * @see DirectoryListViewAdapter
 */
public interface DirectoryListViewListener extends EventListener {

	/**
	 * The selection changed; getSelectedNodes() holds the selected STUser and STGroup entries.
	 */
	public void selectionChanged(DirectoryListViewEvent e);

	/**
	 * An entry was double-clicked; getDoubleClickedNode() holds it.
	 */
	public void nodeDoubleClicked(DirectoryListViewEvent e);
}
