package com.pelrara.sametime.directoryui;

/**
 * Adapter for DirectoryListViewListener: derive from it and override the methods needed.
 */
public class DirectoryListViewAdapter implements DirectoryListViewListener {

	public void selectionChanged(DirectoryListViewEvent e) {}

	public void nodeDoubleClicked(DirectoryListViewEvent e) {}
}
