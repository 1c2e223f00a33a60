package com.pelrara.sametime.guiutils.misc;

import com.pelrara.sametime.core.util.Debug;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Image panel is an panel which paints an imave.
 */
public class ImagePanel extends Panel {
  // Alignment specifiers
  /** Align image to top of panel.  */
  public static final int ALIGN_TOP     = 0;
  /** Align image to center of panel.  */
  public static final int ALIGN_CENTER  = 1;
  /** Align image to bottom of panel. */
  public static final int ALIGN_BOTTOM  = 2;
  /** Align image to left of panel. */
  public static final int ALIGN_LEFT    = 0;
  /** Align image to right of panel. */
  public static final int ALIGN_RIGHT   = 2;

  /**
   * Horizontal and vertical constants share values (LEFT = TOP = 0, RIGHT = BOTTOM = 2), so one
   * switch serves both axes.
   */
  private int       m_xAlign;
  private int       m_yAlign;

  // Computed auto-positioning
  private int       m_xPos, m_yPos;

  Image   m_image;

 /**
  * Construct to image set for the panel.
  * @param image used by this panel.
  * @param xAlign determines where image is aligned horizontally within the panel.
  * @param yAlign determines where image is aligned vertically within the panel.
  */
  public ImagePanel(Image image, int xAlign, int yAlign) {
    m_image = image;
    m_xAlign = xAlign;
    m_yAlign = yAlign;
    setLayout(null);
    // During construction the size is 0x0, so this position holds only until setBounds recomputes
    // it.
    positionImage();
  }

  /**
   * Paint the image of the panel.
   * @param g graphics context of panel.
   */
  public void paint(Graphics g) {
    g.drawImage(m_image, m_xPos, m_yPos, this);
  }

  /**
   * Position the image within the panel.
   */
  protected void positionImage() {
    Dimension size = getSize();
    // Passing this as observer lets size queries start loading. The position is not redone when
    // loading completes, only on setBounds.
    m_xPos = computeAlignment(size.width, m_image.getWidth(this), m_xAlign);
    m_yPos = computeAlignment(size.height, m_image.getHeight(this), m_yAlign);
  }

  /**
   * Compute alignment of image within the panel.
   * @param fixed part of panel
   * @param item size of image
   * @param alignment to perform.
   * @return 0 based position.
   */
  protected int computeAlignment(int fixed, int item, int alignment) {
    int ret;
    switch (alignment) {
      case ALIGN_LEFT:
        ret = 0;
        break;
      case ALIGN_CENTER:
        // Halves are taken separately: a fixed size of 101 and an item of 50 give 50 - 25 = 25.
        ret = fixed / 2 - item / 2;
        break;
      case ALIGN_RIGHT:
        ret = fixed - item;
        break;
      default:
        // An unknown alignment asserts and falls back to 0.
        Debug.stAssert(false);
        ret = 0;
        break;
    }
    return ret;
  }

  /**
   * @return Dimension based upon size of contained image.
   */
  public Dimension  getMinimumSize() {
    return new Dimension(m_image.getWidth(this), m_image.getHeight(this));
  }

  /**
   * @return Dimension based upon size of contained image.
   */
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  /**
   * @see java.awt.Component#setBounds(int, int, int, int)
   */
  public void setBounds(int x, int y, int w, int h) {
    // Re-centers the image for the new size.
    super.setBounds(x, y, w, h);
    positionImage();
  }
}
