package com.pelrara.sametime.core.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens resources on the class path, under the namespace and locale folders when they are given.
 */
public class LoaderHelpers
{

    public static InputStream getResourceAsStream(String locale, String namespace, String name)
        throws IOException
    {
        String path = name;
        if(locale != null && locale.length() > 0)
            path = locale + "/" + path;
        if(namespace != null && namespace.length() > 0)
            path = namespace + "/" + path;
        InputStream in = LoaderHelpers.class.getClassLoader().getResourceAsStream(path);
        if(in == null)
            throw new FileNotFoundException("Resource not found: " + path);
        return in;
    }
}
