package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.comparch.STCompApi;

/**
 *  This is the name serving service.  It provides users with methods
 *  for resolving names and for getting the content of groups.
 *
 *  @see Resolver
 *  @see GroupContentGetter
 */
public interface LookupService extends STCompApi {
    /**
      * Version of this component API.
      */
    public final static String COMP_VERSION = "2.1.1";
 	/**
 	  * The component name for this service.
 	  */
    public final static String COMP_NAME = "com.pelrara.sametime.lookup.LookupComp";

/**
  * Create a new GroupContentGetter component.
  * @return New instance of GroupContentGetter.
  */
public GroupContentGetter createGroupContentGetter();

/**
  * Create a new Resolver component.
  * @param onlyUnique <code>true</code> for only unique results.
  * @param exhaustiveLookup <code>true</code> for exhaustive results.
  * @param resolveUsers <code>true</code> for user results.
  * @param resolveGroups <code>true</code> for group results.
  * @return Returns a Resolver component.
  * @see Resolver
  */
public Resolver createResolver(boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups);
}
