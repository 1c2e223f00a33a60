package com.pelrara.sametime.guiutils.misc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

/**
 * Progress bar that displays the percentage specified.
 */
public class ProgressBarPanel extends Panel {
  private int m_percent;
  private Color m_borderColor, m_fillColor;

  /**
   * Set the percentage to be complete. 0 to 100 in a linear scale.
   * @param value between 0 to 100 to set the bar to.
   */
  public void setPercentage(int value) {
    // The value is not clamped. Callers keep it within 0..100, or the fill runs past the border.
    m_percent = value;
    repaint();
  }

  /**
   * Create a panel with a status bar in it.
   */
  public ProgressBarPanel() {
    m_percent = 0;
    // Border and fill share one color.
    m_borderColor = SystemColor.activeCaption;
    m_fillColor = SystemColor.activeCaption;
  }

  /**
   * Paint the componenet. It draws a quare and fills in the bar with the
   * color specified.
   * @param g graphics context.
   */
  public void paint(Graphics g) {
     int width = getSize().width;
     int height = getSize().height;
     g.setColor(m_borderColor);
     g.drawRect(0, 0, width-1, height-1);
     g.setColor(m_fillColor);
     // Fills inside the 1px border. A width of 202 at 50% fills 100 pixels.
     g.fillRect( 1, 1, (int)((double)(width-2)*m_percent/100.0), height-2);
  }
}
