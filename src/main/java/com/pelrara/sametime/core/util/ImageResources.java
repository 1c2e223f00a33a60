/*
 * One shared instance caches images by class path resource name; getImage is synchronized so
 * concurrent callers load each name once.
 */
package com.pelrara.sametime.core.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Images loaded once from the class path by name, such as "images/alert.gif".
 */
public class ImageResources
{

    private static ImageResources c_instance = new ImageResources();
    private Hashtable m_images = new Hashtable();

    public static ImageResources getInstance()
    {
        return c_instance;
    }

    public synchronized Image getImage(String name)
    {
        Image image = (Image)m_images.get(name);
        if(image != null)
            return image;
        try
        {
            // Null locale and namespace make the name the whole resource path.
            InputStream in = LoaderHelpers.getResourceAsStream(null, null, name);
            image = Toolkit.getDefaultToolkit().createImage(in.readAllBytes());
            in.close();
            m_images.put(name, image);
        }
        catch(IOException e)
        {
            // A failed load is logged at level 2 and not cached, so the caller gets null and the
            // next call for that name tries again.
            Debug.println(2, "ImageResources: " + e);
        }
        return image;
    }
}
