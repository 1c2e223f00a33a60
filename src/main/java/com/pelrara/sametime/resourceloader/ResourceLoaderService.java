/*
 * Declares what a resource loader component offers: loading property bundles, whole resource
 * archives and images, each optionally by locale and search path, plus setting the locale, default
 * search path and namespace those lookups use. ResourceLoaderComp implements it and registers
 * itself with the session under COMP_NAME.
 */
package com.pelrara.sametime.resourceloader;

import java.awt.Image;
import java.net.URL;
import java.util.Locale;

public interface ResourceLoaderService 
{
	/**
	 * Key under which the implementing component registers itself with the session.
	 */
	String COMP_NAME = "com.pelrara.sametime.resourceloader.ResourceLoaderComp";
    String COMP_VERSION = "2.0.0";

    public STBundle getBundle(String bundle_name, URL search_path);
    public STBundle getBundle(String bundle_name, Locale locale, String search_path);
    public boolean getResourceArchive(String archive_name);
    public boolean getResourceArchive(String archive_name, boolean internal);
    public boolean getResourceArchive(String archive_name, URL search_path);
    public boolean getResourceArchive(String archive_name, Locale locale, String search_path);
    public void setLocale( Locale locale );
    public Locale getLocale();
    public void setSearchPath(URL search_path);
    public void setNamespace(String namespace);
    public Image getImage(String image_name, boolean internal);
    public Image getImage(String image_name);
    public Image getImage(String image_name, URL search_path);
    public Image getImage(String image_name, String search_path);

    public STBundle getBundle(String bundle_name, boolean internal);
    public STBundle getBundle(String bundle_name);

}
