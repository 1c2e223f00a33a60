package com.pelrara.sametime.guiutils.misc;

import com.pelrara.sametime.core.util.Debug;

import java.awt.TextArea;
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
 * Text area which handles copy, cut and paste through the system
 * clipboard on Ctrl+C, Ctrl+X and Ctrl+V.
 */
public class STTextArea extends TextArea implements KeyListener {

  /**
   * Null when clipboard access is refused, and copy, cut and paste then return without acting.
   */
  private Clipboard    m_clipboard = null;  // Add to emulate clipboard copy/paste
  private boolean      m_isSelected = false;


  public STTextArea() {
    super();
    commonInit();
  }

  public void keyTyped (KeyEvent e)
  {
      // This method does nothing
  }

  public void keyPressed (KeyEvent e)
  {
    e.getKeyChar();

    // Handled keys are consumed so the text area does not also act on them.
    if (e.isControlDown()) {
     switch (e.getKeyCode()) {
        case KeyEvent.VK_C:
            this.copy();
            e.consume();
            break;
        case KeyEvent.VK_X:
            this.cut();
            e.consume();
            break;
        case KeyEvent.VK_V:
            this.paste();
            e.consume();
            break;
      }
    }
  }

  public STTextArea(String text, int rows, int columns, int scrollbars) {
    super(text, rows, columns, scrollbars);
    commonInit();
  }

  /**
   * Constructors need a little init work
   */
  private void commonInit() {
    // A refused clipboard is only logged, and the area still works for typing.
    try {
      m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    } catch (SecurityException se) {
      Debug.println("Security violation on getSystemClipboard");
    }
    addKeyListener(this);
  }


 /**
   * Pastes the contents of the clipboard into the current text area
   * at the current location of the cursor
   */

public void paste() {
    if (m_clipboard == null)
        return;
    try {

        // Replaces the current selection, or inserts at the caret when nothing is selected.
        Transferable contents = m_clipboard.getContents(null);
        if (contents != null) {
           // Non-text clipboard content throws UnsupportedFlavorException, which is logged below
           // and leaves the text unchanged.
           String str = (String) contents.
                getTransferData(DataFlavor.stringFlavor);

            // get the current location of the cursor
            int loc=this.getSelectionStart();
            String txt = "";

            int end = this.getSelectionEnd();
            int cursorLoc = loc;
            // With the selection start at the end, the clipboard text is simply appended.
            if(cursorLoc<getText().length()){
                txt = getText().substring(0,cursorLoc) + str + getText().substring(end);
            }else{
                txt = getText() + str;
            }

          this.setText(txt); //get whatever was there before
          // add the contents of the clipboard to what was there before
          this.setCaretPosition(cursorLoc + str.length()); // set the caret to the end of the added text
      }
    } catch (UnsupportedFlavorException e) {
      System.err.println("STTextArea : Cannot retreive data from the clipboard");
      e.printStackTrace();
    } catch (IOException e) {
      System.err.println("STTextArea : Cannot retreive data from the clipboard");
      e.printStackTrace();
    }
  }

public void keyReleased (KeyEvent e)
{
    // This method does nothing
}

  /**
   * Copies the selected text to the clipboard.
   */

 public void copy() {
    // Nothing is copied without a selection or a clipboard.
    String str = getSelectedText();
    if  ( (str == null) ||
         (m_clipboard == null) )
      return;
      m_clipboard.setContents( new StringSelection(str), null );
  }

  /**
   * Copies the current selected string to the clipboard and deletes that
   * selection
   */

  public void cut() {
    String str = getSelectedText();
    if (str==null)
        return;
    // Without a clipboard the selection is not removed either, so cut never loses text.
    if (m_clipboard != null) {
      int start = getSelectionStart();
      int stop = getSelectionEnd();
      m_clipboard.setContents( new StringSelection(str), null);
      String txt = getText();
      String start_str = txt.substring(0,start);
      String stop_str = txt.substring(stop,txt.length());
      String result = start_str + stop_str;
      //delete the text that has selected
      this.setText(result);
      // The caret moves to the end of the text, not to where the cut happened.
      this.setCaretPosition(result.length());
    }
  }

}
