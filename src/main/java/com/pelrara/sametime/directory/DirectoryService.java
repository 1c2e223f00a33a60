/*
 * Component API of the directory component: adds and removes DirectoryServiceListener callbacks
 * and requests all directories. COMP_NAME matches the name DirectoryImpl passes to its superclass.
 */
package com.pelrara.sametime.directory;

import com.pelrara.sametime.core.comparch.STCompApi;

public interface DirectoryService extends STCompApi
{

	public static final String COMP_NAME = "com.pelrara.sametime.directory.DirectoryComp";
	public static final String COMP_VERSION = "2.0.0";
	
    public abstract void removeDirectoryServiceListener(DirectoryServiceListener directoryserviceListener);

    public abstract void queryAllDirectories();

    public abstract void addDirectoryServiceListener(DirectoryServiceListener directoryserviceListener);
}
