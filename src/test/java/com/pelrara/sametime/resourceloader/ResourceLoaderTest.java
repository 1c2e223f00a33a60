/*
 * Loads the resource loader component into a fresh session before each test and unloads it after.
 * The tests check that a named bundle gives its strings, formatted strings, string arrays and
 * fonts, and that bundles are cached per name. They also check that an image decodes, and that a
 * missing bundle or image comes back as null rather than an exception.
 */
package com.pelrara.sametime.resourceloader;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.core.comparch.STSession;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The resource loader component as the UI components reach it: loaded by name into a session,
 * reading the bundles and images shipped on the class path.
 */
class ResourceLoaderTest
{
    /**
     * Counts the sessions made so far, so each test's session gets its own name, for example
     * resources1 and then resources2.
     */
    private static int c_count;
    private STSession m_session;
    private ResourceLoaderService m_loader;

    @BeforeEach
    void load() throws Exception
    {
        m_session = new STSession("resources" + (++c_count));
        m_session.loadComponents(new String[] { "com.pelrara.sametime.resourceloader.ResourceLoaderComp" });
        m_session.start();
        m_loader = (ResourceLoaderService)m_session.getCompApi(ResourceLoaderService.COMP_NAME);
    }

    @AfterEach
    void unload()
    {
        // The session is stopped before it is unloaded, reversing the load-then-start order of
        // setup.
        m_session.stop();
        m_session.unloadSession();
    }

    @Test
    void commuiBundleGivesItsStringsAndAnImageLoads() throws Exception
    {
        STBundle bundle = m_loader.getBundle("properties/commui");
        assertEquals("OK", bundle.getString("BTN_LBL_OK"));
        assertEquals(3, bundle.formatStringArray("CHECK_BOX_TEXT").length);
        assertEquals("alice was added.", bundle.formatString("STATUS_MSG_ADDED", "alice"));
        assertTrue(bundle.formatStringArray("CONNECT_BAD_LOGIN", new Object[] { Integer.valueOf(529), "pelrara" })[0].contains("pelrara"));
        assertEquals(12, bundle.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE").getSize());
        // Asking again for the same name returns the very same bundle object, not a new load.
        assertSame(bundle, m_loader.getBundle("properties/commui"));

        Image image = m_loader.getImage("images/alert.gif");
        // Width and height of -1 grab the whole image, so getWidth then reports the image's own
        // width. grabPixels waits at most 5000 ms and returns false on a timeout.
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, -1, -1, false);
        assertTrue(grabber.grabPixels(5000));
        assertEquals(16, grabber.getWidth());
    }

    @Test
    void everyUiBundleLoadsInAnyLocaleAndWhatIsNotThereIsMissing()
    {
        m_loader.setLocale(Locale.FRANCE);
        String names[] = { "commui", "chatui", "awarenessui", "directoryui", "filetransferui", "announcementui" };
        for(int i = 0; i < names.length; i++)
            assertNotNull(m_loader.getBundle("properties/" + names[i]), names[i]);
        assertNull(m_loader.getBundle("properties/nosuchui"));
        assertNull(m_loader.getImage("images/nosuch.gif"));
    }
}
