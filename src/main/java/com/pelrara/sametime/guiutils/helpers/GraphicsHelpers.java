package com.pelrara.sametime.guiutils.helpers;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Static class used for drawing 3D borders. The rectangles are given by their corners
 * (x1, y1) to (x2, y2), both inclusive; raised draws the light edge top-left.
 */
public final class GraphicsHelpers {

  private GraphicsHelpers() {}

  /**
   * Two-pixel border: an outer and an inner line in each shade.
   */
  static public void draw3dRect(Graphics g, int x1, int y1, int x2, int y2, boolean raised) {
    Color old = g.getColor();
    drawEdges(g, x1, y1, x2, y2, raised ? Color.white : Color.gray, raised ? Color.gray : Color.white);
    drawEdges(g, x1+1, y1+1, x2-1, y2-1, raised ? Color.lightGray : Color.darkGray, raised ? Color.darkGray : Color.lightGray);
    g.setColor(old);
  }

  /**
   * One-pixel border.
   */
  static public void drawFlat3dRect(Graphics g, int x1, int y1, int x2, int y2, boolean raised) {
    Color old = g.getColor();
    drawEdges(g, x1, y1, x2, y2, raised ? Color.white : Color.gray, raised ? Color.gray : Color.white);
    g.setColor(old);
  }

  static private void drawEdges(Graphics g, int x1, int y1, int x2, int y2, Color topLeft, Color bottomRight) {
    g.setColor(topLeft);
    g.drawLine(x1, y1, x2, y1);
    g.drawLine(x1, y1, x1, y2);
    g.setColor(bottomRight);
    g.drawLine(x1, y2, x2, y2);
    g.drawLine(x2, y1, x2, y2);
  }
}
