package com.pelrara.sametime.guiutils.misc;

import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Panel with one or more buttons along with a listener that listens for
 * any button. You can determine which button was clicked by interrogating
 * the event passed to the listener. Similarly you can get references to
 * buttons returned from getButton
 * @param labels contains button names
 * @param listener action listener, used to handle button events.
 * @param justification determines alignment of buttons.
 */
public class ButtonsPanel extends Panel {
  /** justify buttons against left */
  static public final short LEFT=0;
  /** justify buttons in center */
  static public final short CENTER=1;
  /** justify buttons against right */
  static public final short RIGHT=2;

  /** 1 pixel of padding minimum used when sizing component */
  private final static short PADDING=1;
  /** 10 pixels are always between each button */
  private final static short GAP = 10;
  /** At least 6 chars permitted in button labels. Used to compute sizes. */
  private final static short MIN_CHARS = 6;
  /** Minimum height of a button */
  private final static int MIN_HEIGHT = 21;

  /**
   * Stays null until setButtons, and every method checks for that.
   */
  private Button[]  m_buttons;
  private int       m_minWidth = 50;
  private short     m_allignment = RIGHT;
  private ActionListener  m_listener;

  /**
   * Detaches m_listener from the buttons so they stop firing into it. The m_buttons array itself
   * is kept.
   */
  public void removeAll() {
    super.removeAll();
    for (int i=0; m_buttons != null && i<m_buttons.length; i++)
       m_buttons[i].removeActionListener(m_listener);
  }

  void componentResized(ComponentEvent e) {
    layoutButtons();
    repaint();
  }

  /**
   * Create buttons pane.
   */
  public ButtonsPanel() {
    // With a null layout nothing repositions the buttons on resize except this listener.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        ButtonsPanel.this.componentResized(e); }} );
    setLayout(null);
    // Starts with the first font the toolkit lists. The setFont override also recomputes
    // m_minWidth.
    setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
  }

  /**
   * Create a panel filled with buttons centered in panel.
   * @param labels contains button names wanted on the panel
   * @param listener action listener used to listen to button messages
   */
  public ButtonsPanel(String[] labels, ActionListener listener) {
    this(labels, listener, CENTER);
  }

  /**
   * Create a panel filled with buttons justified in panel.
   * @param labels contains button names wanted on the panel
   * @param listener action listener used to listen to button messages
   * @param justification determines justification of buttons
   */
  public ButtonsPanel(String[] labels, ActionListener listener, short justification) {
    this();
    setButtons(labels, listener, justification);
  }

  /**
   * Layout the buttons.
   */
  private void layoutButtons() {
    if (m_buttons == null) return;
    // Minimum button width is font size times 6, so a 12-point font gives 72 pixels.
    m_minWidth = getFont().getSize() * MIN_CHARS;
    int buttonWidth = m_minWidth;
    // Every button gets the width of the widest one, so the row is uniform.
    for (int i=0; i<m_buttons.length; i++) {
      Dimension size = m_buttons[i].getPreferredSize();
      buttonWidth = Math.max(buttonWidth, size.width);
    }
    int width = m_buttons.length * buttonWidth;

    // Determine left position
    int offset=0;
    Dimension size = getSize();
    // CENTER example: a 300px panel with three 72px buttons needs 216 + 2*10 = 236, so the offset
    // is (300-236)/2 = 32. No clamping is done, so the offset goes negative when the panel is too
    // narrow. An unknown justification leaves the offset at 0.
    switch (m_allignment) {
      case LEFT:
        offset = PADDING;
        break;
      case CENTER:
        int total = (size.width -  (width + (m_buttons.length-1) * GAP));
        offset = total / 2;
        break;
      case RIGHT:
        offset = size.width - (width + (m_buttons.length-1) * GAP + PADDING);
        break;
    }

    // Left is set, now deal with buttons
    int top = 0;
    // Uses the first button's preferred height capped by the panel height, then raised to at least
    // 21. A short panel therefore gets a negative top.
    int height = Math.min(size.height, m_buttons[0].getPreferredSize().height);
    height = Math.max(MIN_HEIGHT, height);
    top = (size.height - height) / 2;
    int left = offset;
    for (int i=0; i<m_buttons.length; i++) {
      // Do not allow height to be expanded, it just does not look right
      int h = m_buttons[i].getPreferredSize().width;

      m_buttons[i].setBounds(left, top, buttonWidth, height);
      left += GAP + buttonWidth;
    }
  }

  /**
   * Set font used for buttons.
   * @param font used for button labels.
   */
  public void setFont(Font font) {
    super.setFont(font);
    m_minWidth = getFont().getSize() * MIN_CHARS;
  }

  /**
   * Set the button names
   * @param labels contains button names wanted on the panel
   * @param listener action listener used to listen to button messages
   * @param justification determines justification of buttons
   */
  public void setButtons(String[] labels, ActionListener listener, short justification) {
    // New buttons replace any already in the panel. No layout happens until the next
    // resize or setBounds.
    removeAll();
    m_allignment = justification;
    m_listener = listener;

    Button[]  buttons = new Button[labels.length];
    for (int i=0; i<labels.length; i++) {
      buttons[i] = new Button(labels[i]);
      add(buttons[i]);
      buttons[i].addActionListener(listener);
    }
    m_buttons = buttons;
  }

  /**
   * Get button specified by a name
   * @param name of button.
   * @return button with specified name
   */
  public Button getButton(String name) {
    // Returns the first button whose label matches, or null.
    if (m_buttons == null) return null;
    Button button = null;
    for (int i=0; i<m_buttons.length; i++) {
      if (m_buttons[i].getLabel().equals(name)) {
        button = m_buttons[i];
        break;
      }
    }
    return button;
  }

  /**
   * Compute the minimum size of the component
   * @return provides minium size of button panel
   */
  public Dimension getMinimumSize() {
    // Uses only the font-based minimum width per button, ignoring label widths. With no buttons
    // the size is 0x0.
    m_minWidth = getFont().getSize() * MIN_CHARS;
    Dimension  size = new Dimension();
    if (m_buttons != null) {
      size.width = 2 * PADDING + GAP * (m_buttons.length - 1) + m_minWidth * m_buttons.length;
      size.height = m_buttons[0].getPreferredSize().height;
    }
    return size;
  }

  /**
   * Compute the preferred size of the component
   * @return returns the preferred size of the button panel
   */
  public Dimension getPreferredSize() {
    // Each button is counted at the widest preferred width (at least the font minimum) plus
    // padding and gaps.
    m_minWidth = getFont().getSize() * MIN_CHARS;
    int width = m_minWidth;
    Dimension  size = new Dimension();
    if (m_buttons != null) {
      for (int i=0; i<m_buttons.length; i++) {
        Dimension b_size = m_buttons[i].getPreferredSize();
        width = width < b_size.width ? b_size.width : width;
      }

      size.width = 2 * PADDING + GAP * (m_buttons.length - 1) + width * m_buttons.length;
      size.height = m_buttons[0].getPreferredSize().height;
    }
    return size;
  }

  /**
   * Set bounds of panel, this triggers the layout.
   * @param x,y coordinates of panel.
   * @param width,height size of panel.
   */
  public void setBounds(int x, int y, int width, int height) {
    // Also lays out the buttons, since the null layout never does.
    super.setBounds(x, y, width, height);
    layoutButtons();
  }

}
