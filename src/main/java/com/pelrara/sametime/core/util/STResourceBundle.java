package com.pelrara.sametime.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.Vector;

/**
 * Class that handles loading of bundled resource files for localization.
 * It contains a cache table to cache the loaded bundles in memory in case it is needed later.
 */

public class STResourceBundle extends PropertyResourceBundle
{
    /** Default resource folder **/
    private static String resourcesFolder = "resources";

    /** File that holds a list of the property files in this bundle **/
    private static final String RESOURCE_BUNDLE_TOC_NAME = new String("properties");

    /** Hashtable that serves as the cached table for bundles previously loaded **/
    private static Hashtable Resource_Bundle_Table = new Hashtable();

    /** Hashtable that serves as the cache for the table of contents for a resource bundle **/
    private static Hashtable Resource_Bundle_TOC_Table = new Hashtable();

    /** So that the class is not loaded repeatedly through Class.forName() **/
    private static Class stResourceBundleClass = null;

    /**
     * Method to check if a resource bundle is in the bundle directory
     **/
    protected static boolean isAvailable(String propertyFilename, String folder)
    {
        // If no table of contents can be fetched, the file is assumed to be available so that
        // loading is still tried directly.
        boolean bResult = true;

        Vector propertyFilesList = fetchResourceBundleTOC( folder );

        // If we couldn't fetch a list of property files, just try to find the file.
        if (propertyFilesList != null )
        {

            // Each table of contents line must equal the whole file name, including the
            // ".properties" suffix, because the match is exact string equality.
            bResult = propertyFilesList.contains( propertyFilename );
        }

        return( bResult );
    }
    
    /**
     * Method to construct a vector of each of the search strings in the order that we want to search for them.
     * Most to least specific.
     **/
    protected static Vector createSearchStrings(String baseName, Locale locale)
    {
        // getBundle stops at the first hit, so the most specific name must come first. For base
        // "msgs" and locale fr_CA with no variant, this yields "msgs_fr_CA", "msgs_fr" and then
        // "msgs". A null locale yields only "msgs".
        Vector OK_Search_Strings = new Vector();
        if (null != locale)
        {
            String lang = locale.getLanguage();
            String country = locale.getCountry();
            String variant = locale.getVariant();

            // A variant without a country adds no entry of its own, so only the language entry
            // remains for such a locale.
            if (! "".equals(lang) && ! "".equals(country) && ! "".equals(variant))
                OK_Search_Strings.addElement( new StringBuffer().append(baseName).append("_").append(lang).append("_").append(country).append("_").append(variant).toString() );

            if (! "".equals(lang) && ! "".equals(country))
                OK_Search_Strings.addElement( new StringBuffer().append(baseName).append("_").append(lang).append("_").append(country).toString() );

            if (! "".equals(lang))
                OK_Search_Strings.addElement( new StringBuffer().append(baseName).append("_").append(lang).toString() );
        }
        // Fall back to the root bundle name last.
        OK_Search_Strings.addElement(baseName);

        return( OK_Search_Strings );        
    }
    
    /**
     * Class Constructor
     */
    private STResourceBundle(InputStream is) throws IOException
    {
        // The stream is parsed completely here, but closing it is still the caller's job.
        super(is);
    }

    /**
     * Protected (do not want the public to call it at all.)
     * Method that adds an entry to the bundle cached table from a stream
     */
    protected static STResourceBundle addResourceBundleFromStream(String resourceBundleTableName, InputStream resourceBundleStream) throws IOException
    {
        Debug.println("addResourceBundleFromStream: " + resourceBundleTableName);
        STResourceBundle theResourceBundle = new STResourceBundle( resourceBundleStream );
        Debug.println("addResourceBundleFromStream: " + "Adding "  + resourceBundleTableName + " to cache table");        
        // The key is location plus file name, and any earlier bundle under the same key is
        // replaced.
        Resource_Bundle_Table.put( resourceBundleTableName, theResourceBundle );
        Debug.println( theResourceBundle.toString() );
        return( theResourceBundle );    
    }

    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
     */
    private static Class classForName(String className)
    {
        Class toReturn = null;
        
        try
        {
            toReturn = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // The checked exception becomes an Error so that callers need not declare it.
            throw( new NoClassDefFoundError(e.getMessage()) );
        }
        return(toReturn);
    }

    
    /**
     * Fetch the property file containing the table of contents for a given resource bundle folder.
     **/
    protected static Vector fetchResourceBundleTOC(String resourceLocation)
    {
        // A null location appends as the four characters "null", so the local table of contents is
        // cached as "nullproperties".
        String cachedName = new StringBuffer().append( resourceLocation ).append( RESOURCE_BUNDLE_TOC_NAME ).toString();

        Vector propertyFilesList = (Vector)Resource_Bundle_TOC_Table.get(cachedName);
        
        // A failed fetch is never cached, so every later call tries again.
        if ( propertyFilesList == null )
        {
            try
            {
                InputStream bundleInputStream = null;

                // A null location reads "/resources/properties" from the class path. Otherwise the
                // location is a URL prefix with no separator added, so it must end with "/".
                if ( resourceLocation == null )
                {
                    // Load TOC from a local resource.
                    bundleInputStream = ((stResourceBundleClass != null) ? stResourceBundleClass : (stResourceBundleClass = classForName("com.pelrara.sametime.core.util.STResourceBundle"))).getResourceAsStream( new StringBuffer().append( "/" ).append( resourcesFolder ).append( "/" ).append( RESOURCE_BUNDLE_TOC_NAME ).toString() );
                }
                else
                {
                    // Load TOC from an external resource location
                    URLConnection conn = (new URL( new StringBuffer().append( resourceLocation ).append( RESOURCE_BUNDLE_TOC_NAME ).toString() )).openConnection();
                    // This allows the connection to interact with the user, for example to ask for
                    // authentication.
                    conn.setAllowUserInteraction( true );
                    bundleInputStream = conn.getInputStream();
                }

                if ( bundleInputStream == null )
                    return( null );

                // The platform default charset is used, and every line, including an empty one,
                // becomes an entry.
                InputStreamReader tocInputStreamReader = new InputStreamReader( bundleInputStream );
                BufferedReader tocBufferedReader = new BufferedReader( tocInputStreamReader );
                propertyFilesList = new Vector();
                String propertyFile;

                try
                {
                    propertyFile =  tocBufferedReader.readLine();
                    while ( propertyFile != null )
                    {
                        Debug.println("fetchResourceBundleList: " + "Adding "  + propertyFile);
                        propertyFilesList.addElement( propertyFile );                   
                        propertyFile = tocBufferedReader.readLine();
                    }
                }
                finally
                {
                    bundleInputStream.close();
                }
                Resource_Bundle_TOC_Table.put( cachedName, propertyFilesList );
            }
            catch (MalformedURLException mue)
            {
                // The error is printed and swallowed, so null is returned and isAvailable falls
                // back to trying the file.
                mue.printStackTrace();
            }
            catch (IOException io)
            {
                io.printStackTrace();
            }
            
        }
        
        return( propertyFilesList );
    }


    /**
     * Get a properties bundle directly with a locale.
     * Will look for a bundle for a given locale and default to root bundle, if a properties file for that locale is not available.
     **/
    public static synchronized STResourceBundle getBundle(String baseBundleName, Locale locale, String resourceLocation) throws MissingResourceException
    {
        // Only this entry point is synchronized; the cache helpers it calls are not.
        STResourceBundle resourceBundle = null;
        Vector searchStrings = createSearchStrings(baseBundleName, locale);
        Enumeration e = searchStrings.elements();

        while (true == e.hasMoreElements())
        {
            String searchString = (String)e.nextElement();
            // The first candidate that loads wins. No parent bundle is set here, so keys missing
            // from a locale file are not looked up in the root file.
            resourceBundle = fetchResourceBundle(resourceLocation, new StringBuffer().append(searchString).append( ".properties" ).toString());
            if (resourceBundle != null)
                break;
        }

        // The base name is passed as the missing key, and the class name argument is null.
        if (resourceBundle == null)
            throw new MissingResourceException(new StringBuffer().append("Error fetching property file ").append(baseBundleName).toString(), baseBundleName, null);

        return( resourceBundle );
    }
    
    /**
     * If bundle is in table of active bundles, return it.
     * Else if a properties file exists for the bundle being requested, load it and add it to the table.
     * Else return null
     **/
    protected static STResourceBundle fetchResourceBundle(String resourceLocation, String propertyFile)
    {
        // The cache is checked before the table of contents, so a cached bundle is returned
        // without consulting it again.
        STResourceBundle resourceBundle = (STResourceBundle)Resource_Bundle_Table.get( new StringBuffer().append( resourceLocation ).append( propertyFile ).toString() );
        
        if ( resourceBundle == null && isAvailable( propertyFile, resourceLocation ) )
        {
            try
            {
                InputStream bundleInputStream = null;
                
                if ( resourceLocation == null )
                {
                    // Load property file from a local resource.
                    bundleInputStream = ((stResourceBundleClass != null) ? stResourceBundleClass : (stResourceBundleClass = classForName("com.pelrara.sametime.core.util.STResourceBundle"))).getResourceAsStream( new StringBuffer().append( "/" ).append( resourcesFolder ).append( "/" ).append( propertyFile ).toString() );
                }
                else
                {
                    // Load property file from an external resource location
                    URLConnection conn = (new URL( new StringBuffer().append( resourceLocation ).append( propertyFile ).toString() )).openConnection();
                    conn.setAllowUserInteraction( true );
                    bundleInputStream = conn.getInputStream();
                }

                if ( bundleInputStream == null )
                    return( null );

                // The bundle is cached under the same location plus file name key that is looked
                // up above.
                try
                {
                    resourceBundle = addResourceBundleFromStream( new StringBuffer().append( resourceLocation ).append( propertyFile ).toString(), bundleInputStream );
                }
                finally
                {
                    bundleInputStream.close();
                }
            }  
            catch (MalformedURLException mue)
            {
                // A failure leaves null, so getBundle moves on to the next, less specific
                // candidate.
                mue.printStackTrace();
            }
            catch (IOException io)
            {
                io.printStackTrace();
            }
        }
        return( resourceBundle );
    }
}
