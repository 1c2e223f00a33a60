package com.pelrara.sametime.guiutils.misc;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 *  Group panel allows one to group a set of components together.
 */
public class GroupPanel extends Panel {

  String m_title;

  public Insets getInsets() {
    Insets insets = (Insets) super.getInsets().clone();
    // Returns a clone so the superclass insets are not altered. The extra top space holds the
    // title text.
    insets.top += 17;
    insets.bottom += 15;
    insets.left += 5;
    insets.right += 5;
    return insets;
  }


  /**
   * Construct a group panel with a specified title.
   * @param title of panel.
   */
  public GroupPanel(String title) { m_title = title; }

  /**
   * paint panel
   */
  public void paint(Graphics g) {
    Rectangle rect = getBounds();
    FontMetrics fmetrics = g.getFontMetrics();
    int offset = 10;
    int end = offset + fmetrics.stringWidth(m_title);
    // The border runs through the middle of the text height, so the title sits on the line.
    int ascent = fmetrics.getHeight() / 2 + 2;
    // The shrunken height places the bottom edge 'ascent' pixels above the panel bottom.
    rect.setSize(rect.width, rect.height - ascent);

    g.setColor(Color.gray);
    // Horiz Top
    g.drawLine(0, ascent, offset-2, ascent);
    g.drawLine(end+2, ascent, rect.width-2, ascent);
    // Vertical
    g.drawLine(0, ascent, 0, rect.height-2);
    g.drawLine(rect.width-2, ascent, rect.width-2, rect.height-2);
    // Horiz Bot
    g.drawLine(0, rect.height-2, rect.width-2, rect.height-2);
    // White lines one pixel inside the gray ones give the etched look.
    g.setColor(Color.white);
    // Horiz Top
    g.drawLine(1, ascent+1, offset-2, ascent+1);
    g.drawLine(end+2, ascent+1, rect.width-2, ascent+1);
    // Vertical
    g.drawLine(1, ascent+1, 1, rect.height-2);
    g.drawLine(rect.width-1, ascent, rect.width-1, rect.height-1);
    // Horiz Bot
    g.drawLine(0, rect.height-1, rect.width-1, rect.height-1);
    g.setColor(Color.black);
    g.drawString(m_title, offset, fmetrics.getHeight()-2);
  }
}
