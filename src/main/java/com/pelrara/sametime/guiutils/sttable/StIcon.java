/*
 * Wraps an AWT image and blocks until the image has loaded, so its width and height can be read
 * once and cached. The string factory loads the image as a resource relative to the component's
 * class. The image factory returns null for a null image.
 */
package com.pelrara.sametime.guiutils.sttable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;

public class StIcon
{
    private Image image;
    private int height;
    private int width;

    public static StIcon getIcon(String imgName, Component c) {
        Image image = c.getToolkit().getImage(c.getClass().getResource(imgName));
        return new StIcon(image, c);
    }

    public static StIcon getIcon(Image img, Component c) {
        if (img == null)
            return null;
        else
            return new StIcon(img, c);
    }

    public void paintIcon(Graphics g, int x, int y, ImageObserver io) {
        if (image != null)
            g.drawImage(image, x, y, io);
    }

    public int getHeight() {
        return height;
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Waits on a MediaTracker before reading the size. An interrupt ends the wait early, and the
     * size is then read whatever the load state.
     */
    public StIcon(Image img, Component c) {
        image = img;
        MediaTracker mediatracker = new MediaTracker(c);
        mediatracker.addImage(img, 0);
        // The priority is lowered during the wait and then restored to what it was
        // before.
        int originalPriority = Thread.currentThread().getPriority();
        Thread.currentThread().setPriority(1);
        try
        {
            mediatracker.waitForID(0);
        }
        catch(InterruptedException interruptedexception) { }
        Thread.currentThread().setPriority(originalPriority);
        height = image.getHeight(c);
        width = image.getWidth(c);
    }
}
