package com.pelrara.sametime.guiutils.chat;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
This class manages the user's dragging of the mouse over the chat transcript.
It highlights the selected text as the user drags, and copies it to the clipboard.
*/
public class ChatSelector implements MouseListener, MouseMotionListener, FocusListener {
	protected ChatTranscript m_transcript;

	/**
	The selection state of the transcript.
	*/
	protected ChatSelection m_startSelection = new ChatSelection(0, 0);
	protected ChatSelection m_endSelection = new ChatSelection(0, 0);

	/**
	 * Fixed end of a drag or shift-arrow selection; the selection spans from here to the pointer
	 * in either order.
	 */
	private ChatSelection m_anchor = new ChatSelection(0, 0);
	private boolean m_dragging = false;
	private boolean m_hadSelection = false;

	private boolean m_hasClipboardAccess = false;

	// System clipboard, if it could be obtained
	private Clipboard m_clipboard;

	/**
	Place to store the current character-relative selection
	How we're selecting over particular characters determines how
	we decide which character ends the selection.
	*/
	private ChatSelection m_charRelSel = new ChatSelection(0, 0);
	private ChatSelection m_prevCharRelSel = new ChatSelection(0, 0);

	// The selection at the time of the mouseDragged event in the previous highlight
	private ChatSelection m_prevStartSelection = new ChatSelection(0, 0);
	private ChatSelection m_prevEndSelection = new ChatSelection(0, 0);

/**
Removes selection.
*/
protected void removeSelection()
{
	if (m_transcript.empty())
		return;

    boolean isNonEmptySelection = !m_startSelection.equal(m_endSelection);

    // Skip if there's no selection
    if (isNonEmptySelection) {
	    // Unhighlight before the reset below; once the fields are zeroed the old range can no
	    // longer be cleared.
	    if (m_transcript.m_hasFocus)
	        highlightAndDispose(null, null);
		m_startSelection.setSelection(0, 0);
		m_endSelection.setSelection(0, 0);
		m_transcript.getArea().statusChanged(false);
	}
}

/**
Highlights a selection in the transcript, or removes the highlighting.
@param g - the graphics context that the selection should be highlighted in.
@param selStart - the start of the selection, or null for the current selection.
@param selEnd - the end of the selection.
*/
protected void highlightSelection(Graphics g,
	ChatSelection selStart, ChatSelection selEnd)
{
	/*
	In this method, we just prepare for calling ChatParagraph.highlightPara.
	We allocate the selection to the paragraphs involved, where the paragraph's
	duty is to figure out the pixel offsets of the selection to be highlighted
	*/
	int i, curParaIdx, paraCount;
	int startOffset, endOffset;

    // A null selStart means the current selection, and selEnd is then ignored.
    if (selStart == null) { selStart = m_startSelection; selEnd = m_endSelection; }

    // Establish range of currently visible paragraphs; don't update any others
    int firstVisibleParaIdx = m_transcript.getFirstVisibleParaIdx();
    int lastVisibleParaIdx = m_transcript.getLastVisibleParaIdx(firstVisibleParaIdx);

	// Skip if there's no selection or if it is completely not visible
	if (selStart.equal(selEnd) || ((selEnd.m_paraIdx < firstVisibleParaIdx) ||
	    (selStart.m_paraIdx > lastVisibleParaIdx))) return;

	// Start with the paragraph which contains the selection start, and step
	// forward to the paragraph which contains the selection end.
	curParaIdx = selStart.m_paraIdx;
	paraCount = selEnd.m_paraIdx;

	startOffset = selStart.m_offset;
	endOffset = -1;	// start out with end of paragraph

    // Clip to the visible paragraphs. A start above the view begins at offset 0 of the first
    // visible paragraph.
    if (selStart.m_paraIdx < firstVisibleParaIdx) {
        curParaIdx = firstVisibleParaIdx;
        startOffset = 0;
    }

    if (selEnd.m_paraIdx > lastVisibleParaIdx)
        paraCount = lastVisibleParaIdx;

	// walk through the paragraphs, hightlighting them
	for (i = curParaIdx; i <= paraCount; ++i) {
		if (i > curParaIdx)
			startOffset = 0;

		// Only the true last paragraph stops at selEnd's offset. If it is below the view, the last
		// visible paragraph keeps -1 and is highlighted to its end.
		if ((i == paraCount) && (selEnd.m_paraIdx <= lastVisibleParaIdx))
			endOffset = selEnd.m_offset;

		// special cases (first & last paragraph can end/start in middle of para)
		m_transcript.m_paraArray[i].highlightPara(g, startOffset, endOffset);
	}
}

/**
Highlights a selection in a freshly obtained graphics context, then releases that context.
*/
private void highlightAndDispose(ChatSelection selStart, ChatSelection selEnd)
{
	Graphics g = m_transcript.getGraphics();
	highlightSelection(g, selStart, selEnd);
	if (g != null)
		g.dispose();
}

/**
Copy selected text to clipboard.
*/
protected void copySelectionToClip()
{
	/*
	This method needs to process the selection and convert it to a proper
	string which will be copied to the system clipboard
	*/

    boolean isNonEmptySelection = !m_startSelection.equal(m_endSelection);

	// Skip if there's no selection
    if (!isNonEmptySelection) return;

	// Get the selected text
	String copyText = getSelectedText();

	// Copy selected text into system clipboard
	if (m_clipboard != null) {
        StringSelection ss = new StringSelection(copyText);
    	// No owner is registered, so nothing is told when other contents replace this text.
    	m_clipboard.setContents(ss, null);
    }
}

/**
MouseListener implementation
*/
public void mouseClicked(MouseEvent e) {}

/**
MouseListener implementation
*/
public void mouseEntered(MouseEvent e) {}

/**
MouseListener implementation
*/
public void mouseExited(MouseEvent e) {}

/**
MouseListener implementation
*/
public void mousePressed(MouseEvent e) {
	// Cleared so the first drag event after a press re-anchors at the press point.
	m_dragging = false;

	// ignore click on empty transcript
	if (m_transcript.getParaCount() == 0)
		return;

	// Compared in mouseReleased so that statusChanged fires only when the selection goes from
	// empty to non-empty or back.
	m_hadSelection = !m_startSelection.equal(m_endSelection);

	int flags = e.getModifiers();
	// events synthesized by keyPressed carry the KEY_PRESSED id
	boolean fromKeyboard = e.getID() == KeyEvent.KEY_PRESSED;

	if ((flags & InputEvent.BUTTON3_MASK) != 0) {
		// Right click shows the popup and leaves the selection untouched; the last argument says
		// whether anything is selected.
		m_transcript.showPopup(e.getX(), e.getY(), m_startSelection.lessThan(m_endSelection));
		return;
	}

	if (((flags & InputEvent.BUTTON1_MASK) == 0) && !fromKeyboard) return;

	if (!fromKeyboard) {
		if (m_transcript.mouseIsOverURL(e.getPoint())) {
        	// notify the user
			m_transcript.requestURL(e.getPoint());
			return;
		}
    }

	/*
    Remove the old highlighting and set up selection variables
    */
	if (m_transcript.hasFocus())
	    highlightAndDispose(m_startSelection, m_endSelection);

    // Convert point clicked into a paraidx and offset
    Point ptClick = e.getPoint();
    m_startSelection = m_transcript.getSelectionByPoint(ptClick);
    m_endSelection.setSelection(m_startSelection);
}

/**
MouseMotionListener implementation
*/
public void mouseDragged(MouseEvent e) {

    // ignore drag on empty transcript
    if (m_transcript.getParaCount() == 0) return;

    int scrollDelta = 0;
    Point p = null;

    // initialization
    if (!m_dragging) {
    	// The first drag event only fixes the anchor at the press point and ignores the event's
    	// position, so start, end and anchor all stay equal.
    	m_charRelSel.setSelection(m_startSelection);
    	m_anchor.setSelection(m_startSelection);
    	m_dragging = true;
    }

    else {
    	 // Check if we need to scroll, and if so update scroll location and repaint
    	// If the dragged point is not visible, then scroll to make it visible
    	p = e.getPoint();
    	Rectangle rect = m_transcript.getViewPortRect();
    	// Outside the viewport: below clamps to the bottom-right corner, so the selection runs to
    	// paragraph end, and scrolls 15 down. Above clamps near the top-left and scrolls 15 up.
    	// Outside only sideways, the event is ignored.
    	if (!rect.contains(p)) {
    	    Point ptScroll = m_transcript.getArea().getScrollPosition();

            if (p.y >= (ptScroll.y + rect.height)) {
    	        p.y = ptScroll.y + rect.height - 1; // make sure we're not outside visible region
    	        p.x = ptScroll.x + rect.width - 1;  // make sure we're not outside visible region; set to end of paragraph

    	        // set autoscroll to down direction
    	        scrollDelta = 15;
    	    }

            else {
		        if (p.y <= ptScroll.y) {
    		        p.y = ptScroll.y + 1;    // make sure we're not outside visible region
                    p.x = ptScroll.x + 1;    // make sure we're not outside visible region

    		        // set autoscroll to up direction
                    scrollDelta = -15;
        		}
                else
                    return;
            }
        }

        // Dragging within one character changes nothing, so the comparison below skips all
        // redrawing.
        m_charRelSel = m_transcript.getSelectionByPoint(p);

        // See if we're over the same character we where the last time we were here.
        if (m_charRelSel.equal(m_prevCharRelSel)) {
        	// Since we're over the same character, we can shortcut further processing here.
	        return;
        }
    }

    // Save current state as previous state
    m_prevStartSelection.setSelection(m_startSelection);
    m_prevEndSelection.setSelection(m_endSelection);

    // normalize (adjust) the selection with respect to the anchor and whether we're going forward
    if (m_charRelSel.lessThan(m_anchor)) {
        m_startSelection.setSelection(m_charRelSel);
        m_endSelection.setSelection(m_anchor);
    }
    else {
        m_startSelection.setSelection(m_anchor);
        m_endSelection.setSelection(m_charRelSel);
    }

    // Only the parts that changed since the last drag event are passed to highlightSelection,
    // which also removes highlighting when drawn over it again. Backward case: with anchor (2,5),
    // previous selection (2,5)-(2,9) and a drag to (2,1), the range (2,1)-(2,5) gets added and
    // (2,5)-(2,9) gets cleared.
    if (m_startSelection.lessThan(m_prevStartSelection)) {
        // Backward Selection -- we've changed the starting edges
	    highlightAndDispose(m_startSelection, m_prevStartSelection.minSelection(m_anchor));

        // Also, check if the older selection extended beyond the selection
        if (m_prevEndSelection.greaterThan(m_anchor))
	        highlightAndDispose(m_anchor, m_prevEndSelection);
    }
    else if (m_startSelection.greaterThan(m_prevStartSelection)) {
        // Forward Selection -- we've removed the starting edges
	    highlightAndDispose(m_prevStartSelection, m_startSelection.minSelection(m_anchor));

        // Also, check if the older selection extended beyond the selection
        if (m_endSelection.greaterThan(m_anchor))
	        highlightAndDispose(m_anchor, m_endSelection);
    }
    else {
        // Same starting points, we've changed the ending edges
	    if (m_endSelection.greaterThan(m_prevEndSelection))
	        highlightAndDispose(m_prevEndSelection, m_endSelection);
	    else
	        highlightAndDispose(m_endSelection, m_prevEndSelection);
    }

    // Save the character Relative Selection
    m_prevCharRelSel.setSelection(m_charRelSel);

    // Do we need to auto scroll?
    if (scrollDelta != 0) {
        // Scroll only after the highlight is updated, then repaint the moved view.
        Point ptScroll = m_transcript.getArea().getScrollPosition();
        m_transcript.getArea().setScrollPosition(ptScroll.x, ptScroll.y + scrollDelta);
        m_transcript.repaint();
    }
}

/**
Constructor.
@param transcript - the transcript to track the selection on.
*/
protected ChatSelector(ChatTranscript transcript)
{
	m_transcript = transcript;

    // listen to events on the chat transcript
	m_transcript.addMouseListener(this);
	m_transcript.addMouseMotionListener(this);
	m_transcript.addFocusListener(this);

	// Try to get the system Clipboard access, if the caller is allowing us
	try {
		// Where a SecurityException denies access, m_clipboard stays null and copySelectionToClip
		// does nothing.
		m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		m_hasClipboardAccess = true;
	} catch (SecurityException e) {
		System.out.println("Security violation on getSystemClipboard");
		m_hasClipboardAccess = false;
	}

	// Setup keyselection mechanism
	m_transcript.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		    ChatSelector.this.keyPressed(e);
		}

		public void keyReleased(KeyEvent e) {
		    ChatSelector.this.keyReleased(e);
		}
	});
}

/**
MouseListener implementation
*/
public void mouseReleased(MouseEvent e) {
    // m_hadSelection, set in mousePressed, is compared at the end so status is reported only on a
    // change.
    m_dragging = false;

    // If there is no highlighting and the transcript isn't empty, then define the
    // first character selected (Simulate Dragging over the first character)
    if (!m_transcript.empty() && m_startSelection.equal(m_endSelection)) {
	    ChatParagraph p = m_transcript.m_paraArray[m_startSelection.getParaIdx()];

        // A click without a drag selects one character. Offset 4 becomes 4-5, and a click at the
        // end of a paragraph of length 10 becomes 9-10.
        if (m_startSelection.getOffset() == p.getParaLength())
            m_startSelection.setOffset(p.getParaLength() - 1);
        else
            m_endSelection.setOffset(m_startSelection.getOffset() + 1);

        highlightAndDispose(m_startSelection, m_endSelection);

        // now setup variables as if we were dragging
        m_anchor.setSelection(m_startSelection);
    }

    // Only report status if we had a change in selection
    if (!m_startSelection.equal(m_endSelection) != m_hadSelection)
		m_transcript.getArea().statusChanged(!m_startSelection.equal(m_endSelection));
}

/**
MouseMotionListener implementation

Controls the cursor (mouse pointer) graphic.
*/
public void mouseMoved(MouseEvent e) {
	if (m_transcript.mouseIsOverURL(e.getPoint()))
		m_transcript.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	else
		m_transcript.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
}

/**
KeyListener implementation. Synchronize the highlighting and selection when key pressed.
The arrow keys change the selection.	
*/
public void keyPressed(KeyEvent e) {
	// VK_LEFT, VK_UP, VK_RIGHT and VK_DOWN are consecutive codes, so this range test accepts
	// exactly the arrow keys.
	int keyCode = e.getKeyCode();

	// Detect if this was one of the arrow keys.
	if (keyCode < KeyEvent.VK_LEFT || keyCode > KeyEvent.VK_DOWN)
		return;

	boolean hadSelection = !m_startSelection.equal(m_endSelection);
	boolean stretchingSelection = e.isShiftDown();

	switch (keyCode) {
		// LEFT ARROW KEY
		case KeyEvent.VK_LEFT: {
				ChatSelection selDir;

				// The edge away from the anchor moves; with an empty selection, the start moves.
				if (m_startSelection.lessThan(m_anchor) ||
						m_endSelection.equal(m_startSelection))
					selDir = m_startSelection;
				else
					selDir = m_endSelection;

				int paraIdx = selDir.getParaIdx();
				ChatParagraph para = m_transcript.m_paraArray[paraIdx];
				int offset;

				// At a paragraph start, step to one character before the end of the previous
				// paragraph.
				if (selDir.getOffset() == 0) {
					// If we're at the beginning of the transcript, then beep
					if (paraIdx == 0) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					para = m_transcript.m_paraArray[paraIdx - 1];
					offset = para.getParaLength() - 1;
				}
				else
					offset = selDir.getOffset() - 1;

				// Without shift, collapse to one character. A synthesized press one offset to the
				// right sets start = end there, and the drag below then moves to offset.
				if (!stretchingSelection) {
					// Force desired starting position to where end of selection is ending
					Point ptSelection = para.getPosInParaByOffset(offset + 1, false);
					MouseEvent selEvent = new MouseEvent(m_transcript, KeyEvent.KEY_PRESSED,
							0, 0, ptSelection.x, ptSelection.y + 2, 1, false);
					mousePressed(selEvent);

					// Setup crucial dragging parameters
					m_charRelSel.setSelection(m_endSelection);
					// The press just reset m_dragging, so dragging state is set here directly;
					// otherwise the drag below would only re-anchor and ignore its point.
					m_anchor.setSelection(m_endSelection);

					// Enable dragging
					m_dragging = true;
				}

				Point ptSelection = para.getPosInParaByOffset(offset, false);
				MouseEvent selEvent = new MouseEvent(m_transcript, MouseEvent.MOUSE_DRAGGED,
						0, 0, ptSelection.x, ptSelection.y + 2, 1, false);
				mouseDragged(selEvent);
			}
			break;

		// RIGHT ARROW KEY
		case KeyEvent.VK_RIGHT: {
				ChatSelection selDir;

				// Mirror of the left-arrow case: the edge away from the anchor moves, and an empty
				// selection moves its end.
				if (m_endSelection.greaterThan(m_anchor) ||
						m_endSelection.equal(m_startSelection))
					selDir = m_endSelection;
				else
					selDir = m_startSelection;

				int paraIdx = selDir.getParaIdx();
				ChatParagraph para = m_transcript.m_paraArray[paraIdx];
				int offset;

				// At a paragraph end, continue at offset 1 of the next paragraph, so the character
				// at offset 0 gets selected.
				if (selDir.getOffset() == para.getParaLength()) {
					// If we're at the end of the transcript, then beep
					if (paraIdx == m_transcript.getParaCount() - 1) {
						Toolkit.getDefaultToolkit().beep();
						return;
					}
					para = m_transcript.m_paraArray[paraIdx + 1];
					offset = 1;
				}
				else
					offset = selDir.getOffset() + 1;

				if (!stretchingSelection) {
					// Force desired starting position to where end of selection is ending
					Point ptSelection = para.getPosInParaByOffset(offset - 1, true);
					MouseEvent selEvent = new MouseEvent(m_transcript, KeyEvent.KEY_PRESSED,
							0, 0, ptSelection.x, ptSelection.y + 2, 1, false);
					mousePressed(selEvent);

					// Setup crucial dragging parameters
					m_charRelSel.setSelection(m_endSelection);
					m_anchor.setSelection(m_endSelection);

					// Enable dragging
					m_dragging = true;
				}

				Point ptSelection = para.getPosInParaByOffset(offset, true);
				MouseEvent selEvent = new MouseEvent(m_transcript, MouseEvent.MOUSE_DRAGGED,
						0, 0, ptSelection.x, ptSelection.y + 2, 1, false);
				mouseDragged(selEvent);
			}
			break;

		// UP ARROW KEY
		case KeyEvent.VK_UP:
			// Up and down arrows leave the selection unchanged.
			break;

		// DOWN ARROW KEY
		case KeyEvent.VK_DOWN:
			break;
	}

	boolean hasSelection = !m_startSelection.equal(m_endSelection);
	if (hasSelection != hadSelection)
		m_transcript.getArea().statusChanged(hasSelection);
}

/**
KeyListener implementation. Does nothing.
*/
public void keyReleased(KeyEvent e) {
}

/**
Are we able to grab the data from the system clipboard?
@return whether we have access to the system clipboard.
*/
public boolean hasClipboardAccess()
{
	return m_hasClipboardAccess;
}

/**
FocusListener implementation. Need to highlight transcript when receiving focus.
*/
public void focusGained(FocusEvent e)
{
    // we (may) have gotten focus (again), so need to highlight (again).
    highlightAndDispose(null, null);
}

/**
FocusListener implementation. Need to remove highlighting when losing focus.
*/
public void focusLost(FocusEvent e)
{
	// we've lost focus, so need to unhighlight
	highlightAndDispose(null, null);
}

/**
Select the entire transcript.
*/
protected void selectAll()
{
    if (m_transcript.empty()) return;

    // Keep track of whether there is currently selection
   	boolean noSelection = m_startSelection.equal(m_endSelection);

    // If we have the focus and a selection, then unselect it
    if (m_transcript.m_hasFocus && !noSelection) {
        // Old highlighting exists only while focused, so it is cleared only then.
        ChatSelection selStart = m_startSelection;
        ChatSelection selEnd = m_endSelection;

	    highlightAndDispose(selStart, selEnd);
	}

    // Selection from beginning to end of transcript
    m_startSelection.setSelection(0, 0);
    // The end is the length of the last paragraph, so its final character is included.
    int lastpara = m_transcript.getParaCount() - 1;
    ChatParagraph p = m_transcript.getParaByIdx(lastpara);
    m_endSelection.setSelection(lastpara, p.getParaLength());

    // highlight selection if we have focus
    if (m_transcript.m_hasFocus) {
        ChatSelection selStart = m_startSelection;
        ChatSelection selEnd = m_endSelection;

	    // statusChanged is raised only when there was no selection before; otherwise the status
	    // was already true.
	    highlightAndDispose(selStart, selEnd);
	}

    // if we weren't able to go from noSelection to Selection, then status isn't set yet
    if (noSelection)
    	m_transcript.getArea().statusChanged(true);
}

/**
 * Obtain the selected text.
 * @return an empty string if nothing is selected.
 */
protected String getSelectedText()
{
    if (m_startSelection.equal(m_endSelection))
    	return "";

	StringBuffer copyText = new StringBuffer();
	ChatParagraph p;
	int startOffset = m_startSelection.m_offset;
	int endOffset;

	// For every paragraph inclusive between the start and end paragraphs
	// collect the text in that paragraph between the start and end offsets
	for (int i = m_startSelection.m_paraIdx; i <= m_endSelection.m_paraIdx; i++) {
		if (i > m_startSelection.m_paraIdx)
			startOffset = 0;

		p = m_transcript.m_paraArray[i];

		// if it is the ending paragraph, then use the end selection's offset;
		// else use the entire paragraph
		if (i == m_endSelection.m_paraIdx)
			endOffset = m_endSelection.m_offset;
		else
			endOffset = p.getParaLength();

		// Append the string representing the paragraph to the String
		copyText.ensureCapacity(copyText.length() + endOffset - startOffset);
		// Every paragraph, including the last, gets a trailing newline. Selection (0,3)-(1,2)
		// yields para 0 from offset 3 to its end, "\n", para 1 offsets 0-2, "\n".
		copyText.append(p.getTextByOffsets(startOffset, endOffset) + "\n");
	}

	return copyText.toString();
}

}
