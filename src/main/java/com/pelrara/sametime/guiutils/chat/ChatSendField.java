/*
 * A multi-line AWT text area for composing chat messages, which reports its state to registered
 * ChatSendFieldListener objects. The key, mouse and text listeners it registers on itself keep two
 * flags current: m_isEmpty, through updateContent on each text change, and m_isSelected, through
 * updateSelection after key and mouse releases and clipboard edits. Each flip of a flag fires
 * contentChanged or selectionChanged, and an empty/non-empty flip also fires startedResponse or
 * stoppedResponse. Enter without Shift or Ctrl submits the text, and cut, copy and paste use the
 * system clipboard from Ctrl shortcuts or a right-click popup menu.
 */
package com.pelrara.sametime.guiutils.chat;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import java.util.Vector;

public class ChatSendField
extends TextArea
implements KeyListener,
		   ActionListener,
		   MouseListener,
		   TextListener {

    /**
     * Toggled by each TAB typed, so that alternate TABs move focus away or are consumed; a mouse
     * click resets it to true so the next TAB moves focus.
     */
    private boolean m_isTabFromTA = true;

    /**
     * Holds ChatSendFieldListener objects, which are notified in registration order.
     */
    private Vector m_listeners = new Vector();

    /**
     * Stays null when the system clipboard was denied; every clipboard method checks for null
     * first.
     */
    private Clipboard m_clipboard=null;

    /**
     * Starts true to match the empty initial text; m_isSelected records whether a non-empty
     * selection existed at the last updateSelection call.
     */
    private boolean m_isEmpty = true;
    private boolean m_isSelected = false;
    private STBundle m_resourceFile;

    private PopupMenu m_popupMenu;
    private MenuItem m_miCut;
    private MenuItem m_miCopy;
    private MenuItem m_miPaste;
    private MenuItem m_miClearAll;

    /**
     * Captured before every event except a right-button press, so a right click can put back the
     * selection as it was just before the press.
     */
    private int m_startSelection = -1;
    private int m_endSelection = -1;

    /**
     * Reports only transitions: start equal to end means nothing is selected. For example,
     * selecting 3..7 while m_isSelected is false flips it to true and fires selectionChanged once,
     * and repeated calls in the same state fire nothing.
     */
    private void updateSelection() {
	int start = getSelectionStart();
	int end = getSelectionEnd();
	boolean isNewSelection = (start== end);

	if ((isNewSelection && m_isSelected) || (!isNewSelection && !m_isSelected)) {
	    m_isSelected = !m_isSelected;
	    selectionChanged();
	}
    }

    protected void processEvent(AWTEvent e) {
	// Right-button presses skip the selection capture, so the saved values keep the pre-click
	// selection.
	if (e instanceof MouseEvent && e.getID() == MouseEvent.MOUSE_PRESSED) {
	    int mods = ((MouseEvent) e).getModifiers();
	    if ((mods & MouseEvent.BUTTON3_MASK) != 0) {
		super.processEvent(e);
		return;
	    }
	}
	
	m_startSelection = getSelectionStart();
	m_endSelection = getSelectionEnd();
	super.processEvent(e);
    }


    public  void mouseClicked(MouseEvent event) {
	m_isTabFromTA = true;
    }

    public void mousePressed(MouseEvent event) {
	int mods = event.getModifiers();
	// Restores the saved selection, refreshes which items are enabled, and then shows the popup at
	// the click point.
	if ((mods & MouseEvent.BUTTON3_MASK) != 0) {
	    setSelectionStart(m_startSelection);
	    setSelectionEnd(m_endSelection);
	    updateMenuItems();
	    m_popupMenu.show(this, event.getX(), event.getY());
	}
    }


    /**
     * The constructor for this class (form an AWT TextArea).
     *
     * @param rows Sets the number of preferred rows for this 'message send' TextArea.
     * @param columns Sets the number of preferred columns for this 'message send' TextArea.
     * @param font The default font for this 'message send' TextArea's text.
     * @param resourceFile The bundle holding the popup menu labels.
     */
    public ChatSendField(int rows, int columns, Font font, STBundle resourceFile) {
	// Starts with no text and shows only a vertical scrollbar.
	super(null, rows, columns, TextArea.SCROLLBARS_VERTICAL_ONLY);

	m_resourceFile = resourceFile;

	setFont(font);

	try {
	    m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	} catch (SecurityException exc) {
	    Debug.println("Security violation on getSystemClipboard");
	}

	// Must follow the assignment of m_resourceFile, because the menu labels are read from it.
	initPopupMenu();

	addKeyListener(this);
	addMouseListener(this);
	addTextListener(this);

	setForeground(SystemColor.textText);
	// Runs after initPopupMenu, so SystemColor.text is the background that remains.
	setBackground(SystemColor.text);
    } // end constructor


    /**
     * Handles all the key typed events for the 'message send' TextArea.
     */
    public void keyTyped(KeyEvent event)
    {
	// Only the TAB key is handled here.
    	if (event.getKeyChar() != '\t') {
	    return;
	}

	// The text is trimmed before the TAB is acted on. The first TAB calls nextFocus; if a second
	// TAB arrives here, it is consumed and the flag is reset.
	String text = getText();
	setText(text.trim());
	setCaretPosition(text.length());

	// Alternate between moving the focus away and consuming the TAB.
	if (m_isTabFromTA) {
            nextFocus();
	    m_isTabFromTA = false;
	}
	else {
	    event.consume();
	    m_isTabFromTA = true;
	}
    }


    /**
     * Handles all the key pressed events for the 'message send' TextArea.
     */
    public void keyPressed(KeyEvent event)
    {
        char keyChar = event.getKeyChar();

	// The Ctrl shortcuts are consumed so the text area's own key handling does not act on them as
	// well.
	if (event.isControlDown()) {
	    switch (event.getKeyCode()) {
	    case KeyEvent.VK_X:
	        cut();
		event.consume();
		break;

	    case KeyEvent.VK_C:
	        copy();
		event.consume();
		break;

	    case KeyEvent.VK_V:
	        paste();
		event.consume();
		break;

	    default:
		break;
	    }
	}

	// Special key handling.

	if ((keyChar == '\n') && ((event.getModifiers() & InputEvent.SHIFT_MASK)==0)) {
	    if ((event.getModifiers() & InputEvent.CTRL_MASK) != 0) {
		String str = getText();
		str += "\n";
		setText(str);
		setCaretPosition(str.length());
	    }
	    else {
		submitText();		
		event.consume();
	    }
	}
    } // end keyPressed



    /**
     * Handles all the key released events for 'message send' TextArea.
     */
    public void keyReleased(KeyEvent e) {
	// Catches selections made with the keyboard, such as Shift plus the arrow keys.
	updateSelection();
    }

    /**
     * Implementation for the ActionListener.
     */
    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == m_miCut) {
	    cut();
	}

	if (event.getSource() == m_miCopy) {
	    copy();
	}

	if (event.getSource() == m_miPaste) {
	    paste();
	}

	if (event.getSource() == m_miClearAll) {
	    clear();
	}
    }

    /**
     * The events for startedResponse and stoppedResponse carry only the source.
     */
    private void startedResponse() {
	ChatSendFieldEvent event = new ChatSendFieldEvent(this);
	for (int i = 0 ; i < m_listeners.size() ; i++) {
	    ((ChatSendFieldListener) m_listeners.elementAt(i)).startedResponse(event);
	}
    }

    private void stoppedResponse() {
	ChatSendFieldEvent event = new ChatSendFieldEvent(this);
	for (int i = 0 ; i < m_listeners.size() ; i++) {
	    ((ChatSendFieldListener) m_listeners.elementAt(i)).stoppedResponse(event);
	}
    }

    public void submitText() {
        String text = getText();

	// Caps the message: a 12000-character text is submitted as its first 10000 characters. Empty
	// text is still submitted.
	if (text.length() > 10000) {
	    text = text.substring(0, 10000);
	}

	// Clearing happens before textSubmitted, so listeners get contentChanged and stoppedResponse
	// first if the field had text, and then find it empty.
	clear();

	textSubmitted(text);
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Handles all the mouse release event for 'message send' TextArea.
     *
     * @param event The java.awt.event.MouseEvent object that was fired.
     */
    public void mouseReleased(MouseEvent event) {
	updateSelection();
    }

    public void copy() {
        String selectedText = getSelectedText();

	// Does nothing when there is no selection or no clipboard; no clipboard owner is registered.
	if ((selectedText == null) || (m_clipboard == null)) {
	    return;
	}

	StringSelection text = new StringSelection(selectedText);
	m_clipboard.setContents(text, null);
    }

    public void cut() {
	String selectedText = getSelectedText();
	if (selectedText == null) {
	    return;
	}

	if (m_clipboard != null) {
	    // The bounds are read before replaceRange, so the caret can return to where the removed
	    // text began. Without a clipboard, the text is left untouched.
	    int selectionStart = getSelectionStart();
	    int selectionEnd = getSelectionEnd();

	    StringSelection selection = new StringSelection(selectedText);
	    m_clipboard.setContents(selection, null);
	    replaceRange("", selectionStart, selectionEnd);
	    setCaretPosition(selectionStart);
	    updateSelection();
	}
    }

    public void paste() {
	if (m_clipboard == null) {
	    return;
	}

	Transferable contents = m_clipboard.getContents(null);
    	if (contents == null) {
	    return;
	}

    	try {
            String textValue = (String)contents.getTransferData(DataFlavor.stringFlavor);
            // Replaces the selection, or inserts at the caret when nothing is selected. With
            // "abcdef", selection 2..4 and "XY" on the clipboard, the result is "abXYef" with the
            // caret at 4.
            int insertPoint = getSelectionStart();
            replaceRange(textValue, insertPoint, getSelectionEnd());
	    setCaretPosition(insertPoint + textValue.length());
    	} catch (UnsupportedFlavorException err) {
	    // On failure the text is unchanged, but updateSelection still runs below.
	    System.err.println("ChatSendField: Cannot retreive data from the clipboard");
	    err.printStackTrace();
    	} catch (IOException ioerr) {
	    System.err.println("ChatSendField: Cannot retreive data from the clipboard");
	    ioerr.printStackTrace();
    	}
	updateSelection();
    }

    /**
     * Collapses the selection to position 0 and reports the change.
     */
    public synchronized void removeSelection() {
	setSelectionStart(0);
	setSelectionEnd(0);
	updateSelection();
    }

    public synchronized void clear() {
	setText("");
        updateSelection();
        // Called directly instead of waiting for the text event. A later call from
        // textValueChanged finds no flip and fires nothing.
        updateContent();
    }

    public boolean hasClipboardAccess() {
	if (m_clipboard == null) {
	    return false;
	}

	return true;
    }


    private void selectionChanged() {
	// Carries both flags, so a listener can enable or disable actions from one event.
	ChatSendFieldEvent event = new ChatSendFieldEvent(this, m_isEmpty, m_isSelected);
	for (int i = 0 ; i < m_listeners.size() ; i++) {
	    ((ChatSendFieldListener) m_listeners.elementAt(i)).selectionChanged(event);
	}
    }

    private void textSubmitted(String text) {
	ChatSendFieldEvent event = new ChatSendFieldEvent(this, text);
	for (int i = 0 ; i < m_listeners.size() ; i++) {
	    ((ChatSendFieldListener) m_listeners.elementAt(i)).textSubmitted(event);
	}
    }

    private void contentChanged() {
	ChatSendFieldEvent event = new ChatSendFieldEvent(this, m_isEmpty, m_isSelected);
	for (int i = 0 ; i < m_listeners.size() ; i++) {
	    ((ChatSendFieldListener) m_listeners.elementAt(i)).contentChanged(event);
	}
    }

    public void textValueChanged(TextEvent e) {
	if (e.getID() == TextEvent.TEXT_VALUE_CHANGED) {
	    updateContent();
	}
    }

    private void initPopupMenu() {
	m_popupMenu = new PopupMenu();

	// Labels come from the bundle keys; a separator keeps Clear All apart from the clipboard
	// items.
	m_miCut = new MenuItem(m_resourceFile.getString("MENUITEM_CUT"));
	m_popupMenu.add(m_miCut);
	m_miCut.addActionListener(this);

	m_miCopy = new MenuItem(m_resourceFile.getString("MENUITEM_COPY"));
	m_popupMenu.add(m_miCopy);
	m_miCopy.addActionListener(this);

	m_miPaste = new MenuItem(m_resourceFile.getString("MENUITEM_PASTE"));
	m_popupMenu.add(m_miPaste);
	m_miPaste.addActionListener(this);

	m_popupMenu.addSeparator();

	m_miClearAll = new MenuItem(m_resourceFile.getString("MENUITEM_CLEAR_ALL"));
	m_popupMenu.add(m_miClearAll);
	m_miClearAll.addActionListener(this);

	// Attaching the menu to this component lets show(this, x, y) place it over the field.
	add(m_popupMenu);
	
	// Set background color, if on a Unix-based platform
	if (StaticProps.m_bUnixOS) {
	    setBackground(StaticProps.m_bgColorUnix);
	}
	else {
	    setBackground(SystemColor.window);
	}
    }

    private void updateMenuItems() {
	String selectedText = getSelectedText();
	String text = getText();

	// With no clipboard, all three clipboard items are disabled. Otherwise Cut and Copy need a
	// non-empty selection, and Paste needs some clipboard contents of any flavor.
	if (m_clipboard == null) {
	    m_miCut.setEnabled(false);
	    m_miCopy.setEnabled(false);
	    m_miPaste.setEnabled(false);
	}
	else {
	    m_miCut.setEnabled(selectedText.length() != 0);
	    m_miCopy.setEnabled(selectedText.length() != 0);
	    m_miPaste.setEnabled(m_clipboard.getContents(null) != null);
	}

	m_miClearAll.setEnabled(text.length() != 0);
    }

    private void updateContent() {
	int lineLength = getText().length();
	boolean was = m_isEmpty;
	m_isEmpty = (lineLength == 0);

	// Fires only when emptiness flips. Going from "" to "h" fires contentChanged and then
	// startedResponse, "h" to "hi" fires nothing, and deleting back to "" fires contentChanged and
	// then stoppedResponse.
	if (((lineLength == 0) && (was == false)) || ((lineLength > 0) && (was == true))) {
	    m_isEmpty = !was;
	    contentChanged();
	    if (m_isEmpty) {
		stoppedResponse();
	    }
	    else {
		startedResponse();
	    }
	}
    }

    public void addSendFieldListener(ChatSendFieldListener listener) {
        // There is no duplicate check: a listener added twice is notified twice, and removeElement
        // drops only its first occurrence.
        m_listeners.addElement(listener);
    }

    public void removeSendFieldListener(ChatSendFieldListener listener) {
        m_listeners.removeElement(listener);
    }
} // end class ChatSendField
