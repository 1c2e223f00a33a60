/*
 * Paints a status line inside a flat 3D box, with an optional image in a second box at the right
 * edge. The setters store the text or image and request a repaint, and resetStatus brings back the
 * text given at construction. The caller fixes the height, and the minimum size is the same as the
 * preferred size.
 */
package com.pelrara.sametime.guiutils.statusbar;

import com.pelrara.sametime.guiutils.helpers.GraphicsHelpers;
import com.pelrara.sametime.guiutils.helpers.TextHelpers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class Statusbar extends Panel
{
	private String m_defaultStatus = "";
	private String m_status = "";
	private int m_height = 0;
	private Font m_font = null;
	private Image m_encImage = null;
	/**
	 * Gap in pixels on each side of the image inside its box.
	 */
	private int m_imagePad = 3;

	public Statusbar(String a_defaultStatus, Font a_font, int a_height)
	{
		m_defaultStatus = a_defaultStatus;
		m_status = a_defaultStatus;
		m_font = a_font;
		m_height = a_height;
	}

	public Statusbar(String a_defaultStatus, Font a_font, int a_height, Image a_encImage)
	{
		this(a_defaultStatus, a_font, a_height);
		m_encImage = a_encImage;
	}

	public void paint(Graphics g)
	{
		int seperator = 0;
 		if (m_encImage == null)
		{
  			GraphicsHelpers.drawFlat3dRect(g, 0, 1, getSize().width-1, getSize().height-2, false);
		}
		else
		{
    			// The left box ends where the image box begins: with width 200 and a 16 px image,
    			// 200 - (6 + 16 + 2) = 176.
    			seperator = getSize().width - ((m_imagePad*2) + m_encImage.getWidth(this) + 2);
    			GraphicsHelpers.drawFlat3dRect(g, 0, 1, seperator, getSize().height-2, false);
    			GraphicsHelpers.drawFlat3dRect(g, seperator+2, 1, getSize().width-1, getSize().height-2, false);
    			g.drawImage( m_encImage, seperator+2+m_imagePad, 6, this);
		}
  		g.setColor(java.awt.Color.black);
		g.setFont(m_font);
		// When an image is shown, the text is truncated to the left box; otherwise to the width
		// less 8. The baseline sits at y 16.
		g.drawString(TextHelpers.truncateText(m_status, g.getFontMetrics(), (seperator != 0) ? seperator : getSize().width-8 ), 4, 16);
	}

	public void setEncImage(Image a_image)
	{
		m_encImage = a_image;
		repaint();
	}
	public void setStatus(String a_status)
	{
		m_status = a_status;
		repaint();
	}

	public void resetStatus()
	{
		m_status = m_defaultStatus;
		repaint();
	}

	public Dimension getPreferredSize()
	{
		return new Dimension(100, m_height);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}
}
