package com.pelrara.sametime.guiutils.misc;

import com.pelrara.sametime.gdk.tooltip.STToolTip;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Image button is analgous to a button with supplied images instead of a label.
 */
public class  ImageButton
extends     Panel
implements  MouseListener, MouseMotionListener, STToolTip {
  private Image     enabledImg;
  private Image     disabledImg;
  private Image     pressedImg;
  private Image     mouseImg;
  /**
   * 1 = enabled, 2 = disabled, 3 = mouse over, 4 = pressed, matching the cases in paint.
   */
  private short     state = 1;
  private Vector    listeners = new Vector();
  private String    m_tip;
  private MediaTracker  m_tracker;

  public String  getToolTipText(Component c, Point p) { return m_tip; }
  public Vector  getToolTipComponents() {
    Vector  vec = new Vector();
    vec.addElement(this);
    return vec;
  }

  /**
   * Mouse event over this component.
   * @param ignored
   */
  public void mouseClicked(MouseEvent ignored) {  }

  /**
   * Mouse click on component, show pressed image.
   * @param e event generated.
   */
  public void mousePressed(MouseEvent e) {
    // A disabled button ignores presses. Every handler guards on state 2 the same way.
    if (state != 2) {
      state = 4;
      repaint();
    }
  }

  /**
   * Intentionally empty.
   * @param ignored
   */
  public void mouseDragged(MouseEvent ignored) { }

  /**
   * Construct image button.
   * @param enabledImg image to show when button enabled and mouse not over button
   * @param disabledImg image to show when button disabled
   * @param pressedImg image to show when button clicked
   * @param mouseImg image to show when mouse enters button
   * @param tipText tool tip text of the button
   */
  public ImageButton(Image enabledImg,
                     Image disabledImg,
                     Image pressedImg,
                     Image mouseImg,
                     String tipText)
  {
    this.enabledImg = enabledImg;
    this.disabledImg = disabledImg;
    this.pressedImg = pressedImg;
    this.mouseImg = mouseImg;
    m_tip = tipText;

    // Verify that images have loaded
    m_tracker = new MediaTracker(this);
    // An empty tracker reports all loaded, so the four images are always registered here.
    if (m_tracker.checkAll(true)) {
      m_tracker.addImage(enabledImg, 0);
      m_tracker.addImage(disabledImg, 1);
      m_tracker.addImage(pressedImg, 2);
      m_tracker.addImage(mouseImg, 3);
    }
    try {
      // Blocks construction until every image has loaded or failed. On interrupt the trace is
      // printed and construction continues.
      m_tracker.waitForAll();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    addMouseListener(this);
    addMouseMotionListener(this);
  }

  /**
   * Mouse released event, indicate that mouse click occurred
   * if mouse pointer over ImageButton.  Set image to mouse image.
   * @param e event generated.
   */
  public void mouseReleased(MouseEvent e) {
    // The hover image is shown after any release. Listeners fire only if the release is inside the
    // button, with id 0 and a null command.
    if (state != 2) {
      state = 3;
      repaint();
      Point point = e.getPoint();
      if (contains(point.x, point.y)) {
        Enumeration enum_ = listeners.elements();
        ActionEvent event = new ActionEvent(this, 0, null);
        while (enum_.hasMoreElements()) {
          ActionListener listener = (ActionListener)enum_.nextElement();
          listener.actionPerformed(event);
        }
      }
    }
  }

  /**
   * Mouse moved event.
   * @param e event generated.
   */
  public void mouseMoved(MouseEvent e) {}

  /**
   * Paint the correct image button image based upon its state.
   * @param g graphics context.
   */
  public void paint(Graphics g) {
    Image image = null;
    switch (state) {
      case 1:
        image = enabledImg;
        break;
      case 2:
        image = disabledImg;
        break;
      case 3:
        image = mouseImg;
        break;
      case 4:
        image = pressedImg;
        break;
    }

    if (image != null)
      g.drawImage(image,  0,  0, this);
  }

  /**
   * Remove action listener from button
   * @param listener to remove.
   */
  public void removeActionListener(ActionListener listener) {
    listeners.removeElement(listener);
  }

  /**
   * Mouse entered button's region.
   * @param e event generated.
   */
  public void mouseEntered(MouseEvent e) {
    if (state != 2) {
      state = 3;
      repaint();
    }
  }

  /**
   * Mouse left button's region.
   * @param e event generated.
   */
  public void mouseExited(MouseEvent e) {
    if (state != 2) {
      state = 1;
      repaint();
    }
  }

  public void setHoverBased(boolean boo) {
  }

  /**
   * Add action listener to button.
   * @param listener to add.
   */
  public void addActionListener(ActionListener listener) {
    listeners.addElement(listener);
  }

  /**
   * Returns minimum size based upon enabled image.
   */
  public Dimension getMinimumSize() {
    // Size comes from the enabled image alone. Image reports -1 for a dimension it does not yet
    // know.
    return new Dimension(enabledImg.getWidth(null),
                         enabledImg.getHeight(null));
  }

  /**
   * Returns preferred size based upon enabled image.
   */
  public Dimension getPreferredSize() {
    return getMinimumSize();
  }

  public void setToolTipText(Component c, String tip) {
  }

  /**
   * Always true, whatever setHoverBased was given.
   */
  public boolean isHoverBased() {
    return true;
  }

  /**
   * Set button state depending upon enable boolean.
   * @param enableFlag
   */
  public void setEnabled(boolean enableFlag) {
    // Component.setEnabled is not called, so mouse events still arrive and state 2 makes the
    // handlers ignore them. Re-enabling always returns to state 1, and a repaint happens only on
    // an actual change.
    short old_state = state;
    if (enableFlag) {
      if ( state == 2 )
        state = 1;
    }
    else
      state = 2;
    if ( old_state != state )
      repaint();
  }

}
