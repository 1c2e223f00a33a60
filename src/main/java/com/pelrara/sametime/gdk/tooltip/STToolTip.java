/*
 * Declares a contract for reading and setting tooltip text per component, switching a hover-based
 * mode, and returning the tooltip components.
 */
package com.pelrara.sametime.gdk.tooltip;

import java.awt.Component;
import java.awt.Point;
import java.util.Vector;

public interface STToolTip
{
  public String getToolTipText(Component j, Point p);
  public void setToolTipText(Component j, String s);
  public void setHoverBased(boolean b);
  public boolean isHoverBased();
  public Vector getToolTipComponents();
}
