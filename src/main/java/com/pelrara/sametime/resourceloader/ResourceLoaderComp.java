package com.pelrara.sametime.resourceloader;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.LoaderHelpers;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Caches bundles and images in m_resourceTable and TOC files in m_tocTable, keyed by the location
 * string (or "" when there is none) followed by the item name. TOC keys that failed to load are
 * kept in m_missingTocList so they are not fetched again.
 */
public class ResourceLoaderComp implements ResourceLoaderService, STCompApi
{
    private static final String RESOURCE_FILE_EXTENSION = ".properties";
    private static final String ARCHIVE_FILE_EXTENSION = ".zip";

    private Locale m_locale = null;

    private URL m_searchPath = null;

    private String m_namespace = null;
    /**
     * Values are STBundle or Image under keys of the form location + name. getBundle asserts it
     * finds an STBundle there and getImage asserts it finds an Image.
     */
    private Hashtable m_resourceTable = new Hashtable();
    private Hashtable m_tocTable = new Hashtable();
    /**
     * Holds TOC keys whose fetch threw IOException. Only setNamespace empties it, so until then a
     * missing TOC is tried once per key.
     */
    private Vector m_missingTocList = new Vector();

    /*****************************************************************
    * Loads a <code>STBundle</code> from the resource archive file.
    **************************************************************/
    public STBundle getBundle(String base_name, URL search_path)
    {
        STBundle ret = null;

        if (null == search_path) ret = getBundle(base_name,getLocale(),null);
        else ret = getBundle(base_name,getLocale(),search_path.toExternalForm());

        return ret;
    }

    /**********************************************************************
    * Loads a <code>STBundle</code> from the resource archive file using
    * the specified locale.  This will load the bundles from the most
    * specific locale to the base bundle, linking each found bundle as
    * the parent of the previously found, more specific one.
    **********************************************************************/
    public STBundle getBundle(String base_name,Locale locale, String search_path)
    {
        STBundle new_bundle = null;	// The most specific STBundle
        STBundle old_bundle = null;	// The parent STBundle
        STBundle bundle = null;

        // Names run from most specific to least, with the bare base name last. For example, "chat"
        // with en_US gives chat_en_US, chat_en and then chat, each with ".properties" appended.
        Enumeration archives = createSearchStrings(base_name,locale).elements();
        while (archives.hasMoreElements()) {
            // Fetch the next most specific Bundle and place
            // it next to the previous.
            String archive_name = (String) archives.nextElement();
            // search_path is passed as the location string. It prefixes the cache key and is also
            // used for the TOC lookup.
            new_bundle = fetchResourceBundle(search_path,
                archive_name+RESOURCE_FILE_EXTENSION);
            if (null != new_bundle) {

                // If we have not grabbed a bundle, then save the first as
                // the bundle to return.
                if (null == bundle) {
                    bundle = new_bundle;
                }
                // The first bundle found is the one returned. Each later, less specific bundle
                // becomes the parent of the previous one found, so levels that are absent are
                // skipped without breaking the chain.
                if (null != old_bundle) {
                    // Link the previous Bundle as the parent or this Bundle
                    // so that when strings are not found we automatically
                    // fail over to the parent.
                    old_bundle.setParent(new_bundle);
                }
                old_bundle = new_bundle;
            }
        }

        // The result is null when no level exists. Only a warning is printed.
        if (bundle == null) {
            Debug.println("Warning: bundle "+base_name+" not found");
            System.out.println("Failed to load the required resources, Check that the resource are available in your classpath");
        }

        return bundle;
    }

    /**********************************************************************
    * Load a resource archive from the URL either thru qualification with
    * a default URL location.
    **********************************************************************/
    public boolean getResourceArchive(String base_name)
    {
        // The default search path is tried first. The retry without a path happens only if a
        // default was set, so the same call is not repeated when m_searchPath is null.
        boolean load_status = getResourceArchive(base_name,m_searchPath);
        if (!load_status && m_searchPath != null) {
            load_status = getResourceArchive(base_name,(URL)null);
        }
        return load_status;
    }


    /**********************************************************************
     * Load a resource archive from the URL either thru qualification with
     * a default URL location.
     **********************************************************************/
    public boolean getResourceArchive(String base_name, boolean useDefault)
    {
        if (useDefault) {
            return getResourceArchive(base_name,m_searchPath);
        } else {
            return getResourceArchive(base_name,(URL)null);
        }
    }

    /*****************************************************************
    * Load a resource archive from the URL.
    ****************************************************************/
    public boolean getResourceArchive(String base_name,URL search_path)
    {
        boolean ret = false;

        // A null URL maps to a null location string instead of calling toExternalForm on null.
        if (null == search_path) ret = getResourceArchive(base_name,getLocale(),null);
        else ret = getResourceArchive(base_name,getLocale(),search_path.toExternalForm());

        return ret;
    }

    /*****************************************************************
    * Load an archive from the URL given the locale.
    ****************************************************************/
    public boolean getResourceArchive(String base_name,Locale locale, String search_path)
    {
        boolean load_status = false;

        Enumeration archives = createSearchStrings(base_name,locale).elements();
        while (archives.hasMoreElements()) {
            // Fetch the next most specific archive.
            String archive_name = (String) archives.nextElement();
            // With |=, the result is true if any level loaded. Every level is still attempted.
            load_status |= fetchResourceArchive(search_path,
                archive_name+ARCHIVE_FILE_EXTENSION);
        }
        if (!load_status) {
            Debug.println("Couldn't load archive file: "+base_name+" from "+search_path);
        }
        return load_status;
    }

    /****************************************************************
    * Loads a <code>STBundle</code> from the resource archive file given
    * an qualified string.  The bundle is stored if found under for
    * lookup if asked for again.
    *
    * @param  locale the qualified locale string
    * @param  archive_name the name of the resource archive being fetched.
    *
    * @return <code>STBundle</code> loaded from that particular archive.
    ****************************************************************/
    protected STBundle fetchResourceBundle(String locale,
      String archive_name) {
        STBundle bundle = null;

        /*
        * Create the key for STBundle as it will
        * appear in the HashTable
        */
        String table_key = (locale == null) ? "" : locale;
        // Example key: location "base/" and archive "chat_en.properties" give
        // "base/chat_en.properties". A null location gives just the name.
        table_key = table_key + archive_name;

        /*
        * If we previously had a STBundle try and return it,
        * if not then fetch the STBundle and put it in the STBundle Table.
        */
        Object o = m_resourceTable.get(table_key);
        // A cached bundle is returned without checking the TOC again.
        if (o != null) {
            Debug.stAssert(o instanceof STBundle);
            bundle = (STBundle)o;
        } else {
            // The TOC check uses the full file name including the extension.
            if (isAvailable(archive_name, locale)) {
                try {
                    // On IOException nothing is cached and null is returned, so the next call
                    // tries again. The loader is set before caching, so the cached bundle formats
                    // using this component's locale.
                    bundle = STBundle.getBundle(locale, m_namespace, archive_name);
                    bundle.setLoader(this);
                    m_resourceTable.put(table_key,bundle);
                } catch (IOException ioe) {
                }
            }
        }
        return bundle;
    }

    /****************************************************************
    * Returns <code>true</code> if the given item exists in the Locale
    * as reported by a the Table of Contents file.  If the TOC file
    * does not exist, then just assume the item is available.
    *
    * @param  item the item name to check for being available
    * @param  locale the qualified locale string
    *
    * @return <code>true</code> if this looks like it is available
    ****************************************************************/
    protected boolean isAvailable(String item,String locale) {
        // Defaults to true: when no TOC exists for the location, every item counts as available.
        boolean            available = true;
        TocFile            toc_file;

        // Always consults the default TOC (null name) for this location, whatever the item is.
        toc_file = fetchResourceBundleTOC(locale,null);
        if (null != toc_file) {
            available = toc_file.contains(item);
        }
        return available;
    }

    /*****************************************************************
    * Create the search strings for a locale and bundle.
    ****************************************************************/
    protected Vector createSearchStrings(String base_name,Locale locale)
    {
        String            lang_country="";
        String            lang_only="";
        String            file_subset;
        String            variant;
        Vector         properties_list = new Vector();

        // A null locale yields only the base name.
        if (locale != null) {
            lang_only = locale.getLanguage();
            lang_country = locale.getCountry();
            variant = locale.getVariant();

            /* Now go from most specific to the least specific Locale */
            if (!("".equals(lang_only)) && !("".equals(lang_country)) && !("".equals(variant))) {
                file_subset = base_name+"_"+lang_only+"_"+lang_country+"_"+variant;
                properties_list.addElement(file_subset);
            }

            /* Try by language and country only */
            if (!("".equals(lang_only)) && !("".equals(lang_country))) {
                file_subset = base_name+"_"+lang_only+"_"+lang_country;
                properties_list.addElement(file_subset);
            }

            /* Try by language only */
            if (!("".equals(lang_only))) {
                file_subset = base_name+"_"+lang_only;
                properties_list.addElement(file_subset);
            }
        }

        /* Finally, try all by itself */
        properties_list.addElement(base_name);

        return properties_list;
    }

    /*****************************************************************
    * Constructor for the Resource Loader.  The component registers
    * itself with the given <code>STSession</code>.
    *
    * @param  sess the session to register this component with.
    ****************************************************************/
    public ResourceLoaderComp(STSession sess)
        throws DuplicateObjectException
    {
        // If registration throws, construction fails and the exception propagates.
        sess.registerComponent(COMP_NAME, this);
    }


    /*********************************************************************************************************************
    * Sets the locale for components which query the resourceloader for localized versions of a resource.  If this is not
    * set, the default Locale returned by java.util.Locale.getDefault() is used.
    *
    * @see #getLocale
    ********************************************************************************************************************/
    public void setLocale( Locale locale )
    {
        m_locale = locale;
    }


    /*********************************************************************************************************************
    * Returns the locale which will be requested when localized versions of resources are requested.
    *
    * @see #setLocale
    ********************************************************************************************************************/
    public Locale getLocale()
    {
        // The default locale is read on every call, so changes to it take effect while no locale
        // is set here.
        if ( m_locale != null )
            return m_locale;
        else
            return Locale.getDefault();
    }

    /*********************************************************************************************************************
    * Load an archive given the name into the <code>ResourceLoader</code>
    * that may have images and Bundle instances in it.
    *
    * @param  locale the qualified locale string
    * @param  archive_name the name of the resource archive being fetched.
    *
    * @return <code>true</code> if successful
    ********************************************************************************************************************/
    protected boolean fetchResourceArchive(String locale,
      String archive_name) {

        boolean loaded = false;
        InputStream Is = null;
        DataInputStream Dis;

        Dis = null;
        // The TOC is checked against the archive name including ".zip".
        if (isAvailable(archive_name, locale)) {
            try {
                Is = LoaderHelpers.getResourceAsStream(locale, m_namespace, archive_name);
                ZipInputStream down_is;
                down_is = new ZipInputStream(Is);
                Dis = new DataInputStream(down_is);
                ZipEntry entry = null;
                // Each entry is read to exactly its reported size, or to its end when the size is
                // unknown, and stored under location + entry name. This is the same key form that
                // fetchResourceBundle and getImage look up, so later calls hit the cache.
                for (;(entry = down_is.getNextEntry()) != null;) {
                    byte[] entry_buffer;
                    if (entry.getSize() < 0) {
                        ByteArrayOutputStream entry_stream = new ByteArrayOutputStream();
                        int read_byte;
                        while ((read_byte = down_is.read()) != -1) {
                            entry_stream.write(read_byte);
                        }
                        entry_buffer = entry_stream.toByteArray();
                    } else {
                        entry_buffer = new byte[(int)(entry.getSize())];
                        Dis.readFully(entry_buffer);
                    }
                    addResourceToTable(locale, entry.getName(),
                        entry_buffer);
                }
                // loaded becomes true only after every entry is read. On IOException it stays
                // false, but entries already added remain in the table.
                Is.close();
                loaded = true;
            } catch (IOException ioe) {
            } finally {
                if (Is != null) {
                    try {
                        Is.close();
                    } catch (IOException ioe) {
                    }
                }
            }
        }
        return loaded;
    }

    /*************************************************************************************************************************
    * Adds a resource by the given name to the resourceloader under the item location qualified by the given namespace.
    *
    * @see LoaderHelpers
    *
    * @param namespace
    * @param name  The relative location name of the resource
    * @param data  an array of bytes of data to be stored in the component
    ************************************************************************************************************************/
    public void addResourceToTable(String namespace,
        String name,
        byte data[])
        throws IOException
    {
        Object resource = null;

        // If it is a property bundle, then we have to
        // make the STBundle from the data.
        if (name.endsWith(RESOURCE_FILE_EXTENSION)) {
            InputStream baos;
            baos = new ByteArrayInputStream(data);
            resource = new STBundle(baos);
        } else {
            resource = (Toolkit.getDefaultToolkit().createImage(data));
        }

        // The key has the same form as the cache keys elsewhere. An existing entry under that key
        // is replaced.
        String index = ((namespace==null) ? "" : namespace)+name;
        m_resourceTable.put(index,resource);
    }

    /*****************************************************************
    * Set the default location to load resources from.
    *
    * Note setting this does not affect any of the current resources
    * loaded from an archive.
    *
    * @param  search_path to find objects to load from.
    ****************************************************************/
    public void setSearchPath(URL search_path)
    {
        // Cached entries are not cleared. Their keys include the old location, so they are still
        // found only through that location.
        m_searchPath = search_path;
    }

    /*****************************************************************
    * Set the namespace to prepend to all of the resources being loaded.
    * This is used by the deployment to allow the same component to be
    * deployed into multiple different namespaces on the same server.
    *
    * This clears all resources cached by the resource loader.
    *
    * @param  namespace to search for resources.
    ****************************************************************/
    public void setNamespace(String namespace)
    {
        m_namespace = namespace;
        // Cache keys do not include the namespace, so all three caches must be emptied. Otherwise
        // items loaded under the previous namespace would still be returned.
        m_resourceTable.clear();
        m_tocTable.clear();
        m_missingTocList.removeAllElements();
    }


    /*********************************************************************************************************************
    * Locate and load the resource with the specified relative location name from the resource loader.  Try using either
    * the ResourceLoader default URL or locally and return the resource.  Removes the need for callers to understand how
    * the resourceloader deploys it's items.
    *
    * @see #getImage(String,URL)
    * @see #getImage(String)
    * @see #getImage(String,String)
    *
    * @param name Relative path for object to load from the ResourceLoader
    * @param internal <code>true</code> load from the default search path
    *                <code>false</code> load without a search path
    *
    * @return <code>Image</code> found, or <code>null</code>.
    ********************************************************************************************************************/
    public Image getImage(String name, boolean internal) {
        Image image_item = null;

        if (internal) {
            // When internal is true the search path must already be set, because it is
            // dereferenced without a check.
            image_item = getImage(name, m_searchPath.toExternalForm());
        } else {
            image_item = getImage(name, (String)null);
        }
        return image_item;
    }
    /*********************************************************************************************************************
    * Locate and load the resource with the specified relative location name from the resource loader.  Try using either
    * the ResourceLoader default URL or locally and return the resource.  Removes the need for callers to understand how
    * the resourceloader deploys it's items.
    *
    * @see #getImage(String,URL)
    * @see #getImage(String, boolean)
    * @see #getImage(String,String)
    *
    * @param name Relative path for object to load from the ResourceLoader
    *
    * @return <code>Image</code> found, or <code>null</code>.
    ********************************************************************************************************************/
    public Image getImage(String name) {
        Image image_item = null;

        // The default search path is tried first, then no location, only if the first attempt
        // found nothing.
        if (m_searchPath != null) {
            image_item = getImage(name, m_searchPath.toExternalForm());
        }

        if (image_item==null) {
            image_item = getImage(name, (String)null);
        }

        return image_item;
    }

    /*********************************************************************************************************************
    * Locate and load the resource with the specified relative location name from the given location.
    *
    * @see #getImage(String, boolean)
    * @see #getImage(String,URL)
    *
    * @param name Relative path for object to load from the ResourceLoader
    * @param search_path specific location to load item from
    *
    * @return <code>Image</code> found, or <code>null</code>.
    ********************************************************************************************************************/
    public Image getImage(String name, URL search_path) {

        Image image_item = null;
        // search_path must not be null.
        image_item = getImage(name,search_path.toExternalForm());
        return image_item;
    }

    /*****************************************************************
    * Fetch the image from the search path and place it in the image
    * hashing table.
    *
    * @param  archive_name the name of the resource being fetched.
    * @param  search_path the URL where to look for the object.
    *
    * @return <code>Image</code> created for that particular item.
    ****************************************************************/
    public Image getImage(String archive_name,
      String search_path) {

        Image image_item = null;
        /*
        * Create the key for Image as it will
        * appear in the HashTable
        */
        String table_key = (search_path == null) ? "" : search_path;
        table_key = table_key + archive_name;

        /*
        * If we previously had a Image try and return it,
        * if not then fetch the Image and put it in the Image Table.
        */
        Object o = m_resourceTable.get(table_key);
        if (o != null) {
            // The assertion fails if a bundle was cached under the same key.
            Debug.stAssert(o instanceof Image);
            image_item = (Image)o;
        } else {
            // An image is cached only after it is read completely. On IOException null is returned
            // without caching, so a later call tries again.
            if (isAvailable(archive_name, search_path)) {
                InputStream Is = null;
                try {
                    Is = LoaderHelpers.getResourceAsStream(search_path, m_namespace, archive_name);
                    Debug.stAssert(Is != null);
                    ByteArrayOutputStream byte_stream = new ByteArrayOutputStream();
                    int read_byte;
                    while ((read_byte=Is.read()) != -1) {
                        byte_stream.write(read_byte);
                    }
                    image_item = (Toolkit.getDefaultToolkit().createImage(byte_stream.toByteArray()));
                } catch (IOException ioe) {
                    Debug.println("Can't load image: "+archive_name);
                    ioe.printStackTrace();
                    return null;
                } finally {
                    if (Is != null) {
                        try {
                            Is.close();
                        } catch (IOException ioe) {
                        }
                    }
                }
                m_resourceTable.put(table_key,image_item);
            }
        }
        return image_item;
    }


    /**************************************************************************************************************
    * Load a table of contents file into a <code>TocFile</code>.
    * A TOC that could not be found is remembered and not fetched again.
    *
    * @param  locale the qualified locale string
    * @param  archive_name the name of the TOC file, or null for the default.
    *
    * @return the <code>TocFile</code>, or <code>null</code> if it is missing.
    *************************************************************************************************************/
    protected synchronized TocFile fetchResourceBundleTOC(String locale,
      String archive_name) {
        // The method is synchronized, so the check of both tables and the insert that follows
        // happen as one step.
        TocFile            toc_file=null;

        /*
         * Create the key for the TOC as it will
         * appear in the HashTable
         */
        String table_key = (locale == null) ? "" : locale;
        // With a null TOC name nothing is appended, so the default TOC is keyed by the location
        // alone.
        table_key += (archive_name == null) ? "" : archive_name;

        toc_file = (TocFile) m_tocTable.get( table_key );
        /*
         *	If we haven't gotten the toc and we haven't tried to get it,
         *	then go ahead and fetch it
         */
        if ((toc_file == null) &&
              (!m_missingTocList.contains(table_key))) {
            try {
                toc_file = TocFile.getTocFile(locale, m_namespace, archive_name);
                m_tocTable.put(table_key,toc_file);
            } catch (IOException ioe) {
                // Remember that we can't find the TOC for this locale.
                m_missingTocList.addElement(table_key);
            }
        }
        return toc_file;
    }

    /************************************************************************************************************************
    * Process an event of some kind from the session.  This component ignores all events.
    *
    * @param ev the event from the system
    ***********************************************************************************************************************/
    public void processSTEvent(STEvent ev) {
    }

    public void componentLoaded(STCompApi comp) {
        // This comp needs no other, so we're okay here.
    }

    /**
     * When internal is true, a null search path still works, because getBundle(String, URL)
     * accepts null.
     */
    public STBundle getBundle(String base_name, boolean internal)
    {
        STBundle bundle = null;

        if (internal) {
            bundle = getBundle(base_name,m_searchPath);
        } else {
            bundle = getBundle(base_name,(URL)null);
        }

        return bundle;
    }

    public STBundle getBundle(String base_name)
    {
        STBundle bundle = null;

        // The default search path is tried first, then no location, only when a default exists and
        // nothing was found.
        bundle = getBundle(base_name,m_searchPath);
        if (null == bundle) {
            if (null != m_searchPath) {
                bundle = getBundle(base_name,(URL)null);
            }
        }
        return bundle;
    }

}
