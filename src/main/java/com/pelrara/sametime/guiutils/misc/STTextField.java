package com.pelrara.sametime.guiutils.misc;

import com.pelrara.sametime.core.util.Debug;

import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

/**
 * A simple layer on top of java.awt.TextField.
 * <p>
 * This class adds copy & paste capabillities to TextField.
 */

public class STTextField extends TextField implements KeyListener
{

  private Clipboard m_clipboard = null;
  private boolean m_isSelected = false;

  /**
   * Constructs a new text field.
   */
  public STTextField()
  {
    super();
    commonInit();
  }


  public void keyTyped(KeyEvent e)
  {
  }


  public void keyPressed(KeyEvent e)
  {
    char c = e.getKeyChar();
    // Only Ctrl-modified keys are handled, and they are matched by key code. Consuming the event
    // keeps the field from also processing the keystroke itself.
    if(e.isControlDown())
    {
      switch(e.getKeyCode())
      {
        case KeyEvent.VK_X:
          cut();
          e.consume();
          break;
        case KeyEvent.VK_C:
          copy();
          e.consume();
          break;
        case KeyEvent.VK_V:
          paste();
          e.consume();
          break;
        default:
          break;
      }
    }
  }


  /**
   * Constructs a new message field with as many columns as specified.
   */
  public STTextField(int i)
  {
    super(i);
    commonInit();
  }

  /**
   * Constructs a new message field, using the specified string, as many columns as the number of characters in the string.
   */
  public STTextField(String s)
  {
    super(s);
    commonInit();
  }


  /**
   * Constructs a new message field, using the specified string,  as many columns as the number of characters in the string and the specified number.
   */
  public STTextField(String s, int i)
  {
    super(s, i);
    commonInit();
  }


  private void commonInit()
  {
    // getSystemClipboard throws SecurityException when clipboard access is denied. m_clipboard
    // then stays null, and copy, cut and paste return without doing anything.
    try
    {
      // get the clipboard
      m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    }
    catch(SecurityException se)
    {
      Debug.println("Security violation on getSystemClipboard");
    }
    // The field listens to its own keys, so the Ctrl+X/C/V shortcuts work without any outside
    // wiring.
    addKeyListener(this);
  }


  /**
   * Pastes the content of the system clipboard into the TextField.
   */

  public void paste()
  {
    if(m_clipboard == null)
    {
      return;
    }

    try
    {
      Transferable transferData = m_clipboard.getContents(null);
      if(transferData == null)
      {
        return;
      }
      // Clipboard contents without a string flavor raise UnsupportedFlavorException, which is
      // logged and leaves the text unchanged.
      String toPaste = (String) transferData.getTransferData(DataFlavor.stringFlavor);
      int start = getSelectionStart();
      int end = getSelectionEnd();
      int caret = getCaretPosition();
      String commited = null;
      // Text replaces the current selection and is inserted at its start. A selection start at or
      // past the end appends.
      if(start < getText().length())
      {
        String before = getText().substring(0, start);
        String after = getText().substring(end);
        commited = before + toPaste + after;
      }
      else
      {
        commited = getText() + toPaste;
      }
      setText(commited);
      // The caret is placed after the pasted text, counted from the selection start. For example,
      // start 3 and pasting "abc" puts the caret at 6.
      setCaretPosition(start + toPaste.length());
    }
    catch(UnsupportedFlavorException ufe)
    {
      System.err.println("STTextField : Cannot retreive data from the clipboard");
      ufe.printStackTrace();
    }
    catch(IOException ioe)
    {
      System.err.println("STTextField : Cannot retreive data from the clipboard");
      ioe.printStackTrace();
    }
  }


  public void keyReleased(KeyEvent e)
  {
  }


  /**
   * Copies the current TextField selection into the system clipboard.
   */

  public void copy()
  {
    String selection = getSelectedText();
    // Nothing is copied when getSelectedText returns null or no clipboard is available.
    if((selection == null) || (m_clipboard == null))
    {
      return;
    }
    m_clipboard.setContents(new StringSelection(selection), null);
  }


  /**
   * Cuts the current TextField selection into the system clipboard.
   */

  public void cut()
  {
    String selection = getSelectedText();
    if(selection == null)
    {
      return;
    }

    // Without a clipboard, cut leaves the text untouched instead of deleting the selection.
    if(m_clipboard != null)
    {
      int start = getSelectionStart();
      int end = getSelectionEnd();
      m_clipboard.setContents(new StringSelection(selection), null);
      String text = getText();
      // For example, "hello world" with selection 5..11 becomes "hello" with the caret at 5.
      String before = text.substring(0, start);
      String after = text.substring(end, text.length());
      String commited = before + after;
      setText(commited);
      // The caret goes to the end of the remaining text, not to the cut point.
      setCaretPosition(commited.length());
    }
  }

}
