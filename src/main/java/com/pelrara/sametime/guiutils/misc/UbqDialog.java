/*
 * Shows a message dialog with an optional image, paragraphs of text, a row of labelled buttons and
 * an optional checkbox. resetDialog rebuilds the content inside m_panel, replacing the previous
 * image, text and button panels. A button press stores the index of the matching label and hides
 * the dialog. Each hide, whether from a button, the window close box or a direct call, passes the
 * pressed index and the checkbox state to every registered UbqDialogListener. An index of -1 means
 * that no button was recorded.
 */
package com.pelrara.sametime.guiutils.misc;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class UbqDialog extends Dialog implements WindowListener, ActionListener
{

  /**
   * Added to each side of the platform insets.
   */
  private static final short PADDING = 5;
  private Panel m_panel = new Panel(new BorderLayout());
  private TextPanel m_textPanel;
  private Panel m_imagePanel;
  private ButtonsPanel m_buttonsPanel;
  private Checkbox m_checkBox = new Checkbox("", false);
  private Vector m_listeners = new Vector();
  /**
   * Splits single-string text into paragraphs. StringTokenizer skips empty tokens, so
   * "Hello~~World" gives two paragraphs.
   */
  private String LINE_SEPARATOR = "~";

  /**
   * Reset to -1 when the window opens, when it is closed from the close box, and when the buttons
   * are replaced.
   */
  private int m_pressedButton = -1;
  private String[] m_buttonsLabels;


  public void addListener(UbqDialogListener l)
  {
    m_listeners.addElement(l);
  }


  public void resetDialog(String title, String text, String[] buttons, boolean checkBoxVisible, String checkBoxLabel)
  {
    // Passing null removes any image left from a previous use.
    setImage(null);
    setTitle(title);
    setText(parseText(text));
    setButtons(buttons);
    setCheckBox(checkBoxVisible, checkBoxLabel);
  }


  public void resetDialog(String title, String[] text, String[] buttons, boolean checkBoxVisible, String checkBoxLabel)
  {
    setImage(null);
    setTitle(title);
    setText(text);
    setButtons(buttons);
    setCheckBox(checkBoxVisible, checkBoxLabel);
  }


  public Insets getInsets()
  {
    Insets insets = super.getInsets();
    return new Insets(insets.top + PADDING, insets.left + PADDING, insets.bottom + PADDING, insets.right + PADDING);
  }


  private void setCheckBox(boolean visible, String label)
  {
    m_checkBox.setLabel(label);
    // The checkbox starts unchecked on every reset, so an earlier answer is not carried over.
    m_checkBox.setState(false);
    m_checkBox.setVisible(visible);
  }


  public UbqDialog(Frame frame)
  {
    super(frame);
    setResizable(false);
    setLayout(new BorderLayout());
    addWindowListener(this);
    setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
    add("Center", m_panel);
    add("South", m_checkBox);
  }

  public void windowDeactivated(WindowEvent windowEvent){}

  public UbqDialog(Frame frame, String title, String[] text, String[] buttons, boolean checkBoxVisible, String checkBoxLabel)
  {
    this(frame);
    resetDialog(title, text, buttons, checkBoxVisible, checkBoxLabel);
  }


  public UbqDialog(Frame frame, String title, String[] text, String[] buttons)
  {
    this(frame, title, text, buttons, false, "");
  }


  public void windowClosing(WindowEvent windowEvent)
  {
    m_pressedButton = -1;
    setVisible(false);
  }


  public void setVisible(boolean visible)
  {
    if(visible)
    {
      // pack runs first so the centring uses the final bounds. For example, a 1024-pixel-wide
      // screen and a 300-pixel-wide dialog give x = 362.
      pack();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle rect = this.getBounds();
      setLocation((screenSize.width / 2) - (rect.width / 2), (screenSize.height / 2) - (rect.height / 2));
    }
    super.setVisible(visible);
    if(visible)
    {
      toFront();
    }
    else
    {
      // Runs on every call with false, including when the dialog is already hidden.
      notifyListenersDialogClosed();
    }
  }


  public boolean getCheckBoxState()
  {
    return m_checkBox.getState();
  }


  public void windowOpened(WindowEvent windowEvent)
  {
    m_pressedButton = -1;
  }


  public void windowClosed(WindowEvent windowEvent)
  {
  }


  public void windowDeiconified(WindowEvent windowEvent)
  {
  }


  public void windowActivated(WindowEvent windowEvent)
  {
  }


  public void actionPerformed(ActionEvent actionEvent)
  {
    // The first label equal to the action command wins when labels are duplicated. If no label
    // matches, the previous value is kept.
    for(int i = 0; i < m_buttonsLabels.length; i++)
    {
      if(actionEvent.getActionCommand().equals(m_buttonsLabels[i]))
      {
        m_pressedButton = i;
        break;
      }
    }
    setVisible(false);
  }


  private void notifyListenersDialogClosed()
  {
    // Both values are read once before the loop, so every listener gets the same result.
    int pressedButton = m_pressedButton;
    boolean checkBoxState = m_checkBox.getState();
    for(Enumeration listeners = m_listeners.elements(); listeners.hasMoreElements();)
    {
      ((UbqDialogListener) listeners.nextElement()).ubqDialogClosed(this, pressedButton, checkBoxState);
    }
  }


  private String[] parseText(String text)
  {
    int i = 0;
    StringTokenizer st = new StringTokenizer(text, LINE_SEPARATOR);
    String[] out = new String[st.countTokens()];
    while(st.hasMoreTokens())
    {
      out[i++] = st.nextToken();
    }
    return out;
  }


  private void setButtons(String[] buttons)
  {
    if(m_buttonsPanel != null)
    {
      m_panel.remove(m_buttonsPanel);
    }
    // The new panel is given this dialog, whose actionPerformed maps button commands back to
    // indices through m_buttonsLabels.
    m_buttonsPanel = new ButtonsPanel(buttons, this);
    m_panel.add("South", m_buttonsPanel);
    m_buttonsLabels = buttons;
    m_pressedButton = -1;
  }


  public Dimension getPreferredSize()
  {
    Dimension minSize = super.getPreferredSize();
    String title = getTitle();
    FontMetrics fm = getFontMetrics(getFont());
    // Widens the dialog to 1.4 times the title's pixel width when that is larger; for example, a
    // 200-pixel title gives 280.
    int titleWidth = (int) (1.4 * fm.stringWidth(title));
    if(titleWidth > minSize.width)
    {
      minSize.setSize(titleWidth, minSize.height);
    }
    return minSize;
  }


  public void setImage(Image image)
  {
    if(m_imagePanel != null)
    {
      m_panel.remove(m_imagePanel);
    }
    if(image != null)
    {
      m_imagePanel = new ImagePanel(image, 1, 1);
      m_panel.add("West", m_imagePanel);
    }
  }


  public void removeListener(UbqDialogListener l)
  {
    m_listeners.removeElement(l);
  }


  public void windowIconified(WindowEvent windowEvent)
  {
  }


  private void setText(String[] text)
  {
    if(m_textPanel != null)
    {
      m_panel.remove(m_textPanel);
    }
    // TextPanel works out its own size when it is constructed, so the next pack picks up the new
    // text.
    m_textPanel = new TextPanel(text);
    m_panel.add("Center", m_textPanel);
  }


  public int getPressedButton()
  {
    return m_pressedButton;
  }

}
