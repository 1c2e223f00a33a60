package com.pelrara.sametime.guiutils.misc;

import com.pelrara.sametime.guiutils.helpers.GraphicsHelpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;

/**
 * Panel that holds one component and draws a sunken 3D border around it.
 */
public class BorderPanel extends Panel {

  public BorderPanel(Component inner) {
    super(new BorderLayout());
    add("Center", inner);
  }

  public Insets getInsets() {
    return new Insets(2, 2, 2, 2);
  }

  public void paint(Graphics g) {
    super.paint(g);
    GraphicsHelpers.draw3dRect(g, 0, 0, getSize().width-1, getSize().height-1, false);
  }
}
