/*
 * Draws an array of paragraphs in black, word-wrapping each through TextHelpers.alignParagraph.
 * The constructors and gap setters run calcDimension, which caches a size from the current font
 * and padding that getMinimumSize and getPreferredSize report. paint wraps again against the
 * panel's actual bounds.
 */
package com.pelrara.sametime.guiutils.misc;

import com.pelrara.sametime.guiutils.helpers.TextHelpers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.util.Vector;

public class TextPanel extends Panel
{

  /**
   * Width bounds, counted in font-size units rather than measured characters.
   */
  private short MIN_CHARS = 15;
  private short MAX_CHARS = 35;

  private int m_HPadding = 10;
  private int m_VPadding = 10;

  private int m_width;
  private int m_height;

  private String[] m_text;

  public TextPanel(String[] text)
  {
    m_text = text;
    setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
    calcDimension();
    setSize(m_width, m_height);
    setBackground(SystemColor.control);
  }


  public TextPanel(String[] text, int HPadding, int VPadding)
  {
    m_HPadding = HPadding;
    m_VPadding = VPadding;
    m_text = text;
    setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
    calcDimension();
    setSize(m_width, m_height);
  }


  public void paint(Graphics g)
  {
    FontMetrics fm = getFontMetrics(getFont());
    int textHeight = fm.getHeight();
    // The first baseline sits one line height below the top edge.
    int vPos = textHeight * 1;
    int width = (this.getBounds()).width - m_HPadding;
    int hPos = m_HPadding;
    g.setColor(Color.black);
    g.setFont(getFont());
    for(int i = 0; i < m_text.length; i++)
    {
      // width - hPos is the bounds width minus twice the horizontal padding, the same wrap width
      // that calcDimension uses.
      Vector lines = TextHelpers.alignParagraph(m_text[i], width - hPos, fm);

      for(int j = 0; j < lines.size(); j++)
      {
        g.drawString((String) lines.elementAt(j), hPos, vPos);
        vPos += textHeight;
      }
    }
  }


  public void setHGap(int hGap)
  {
    m_HPadding = hGap;
    // setSize is not called again, so the new size is seen only through getMinimumSize and
    // getPreferredSize.
    calcDimension();
    repaint();
  }


  public void setVGap(int vGap)
  {
    m_VPadding = vGap;
    calcDimension();
    repaint();
  }


  private void calcDimension()
  {
    int width = 0;
    int height = 0;

    Font font = getFont();
    FontMetrics fm = getFontMetrics(font);

    for(int i = 0; i < m_text.length; i++)
    {
      width = Math.max(width, fm.stringWidth(m_text[i]));
    }

    m_width = width;

    // With a 12-point font and 10-pixel padding the width is clamped to 200..440, so a 600-pixel
    // paragraph gives 440 and wraps at 420.
    m_width = Math.min(m_width, font.getSize() * MAX_CHARS + 2 * m_HPadding);
    m_width = Math.max(m_width, font.getSize() * MIN_CHARS + 2 * m_HPadding);

    for(int i = 0; i < m_text.length; i++)
    {
      Vector lines = TextHelpers.alignParagraph(m_text[i], m_width - 2 * m_HPadding, fm);
      height += lines.size();
    }

    // Three wrapped lines at 15 pixels with 10-pixel padding give 65.
    m_height = height * fm.getHeight() + 2 * m_VPadding;
  }


  public Dimension getMinimumSize()
  {
    return new Dimension(m_width, m_height);
  }


  public Dimension getPreferredSize()
  {
    return getMinimumSize();
  }

}
