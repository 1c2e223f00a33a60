package com.pelrara.sametime.guiutils.chat;

import com.pelrara.sametime.core.util.StaticProps;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * This class represents a panel that contains a specific number
 * of paragraphs.  Each paragraph contains one or more ChatLine
 * objects.  This panel renders the paragraphs with the nick name
 * column on the left and the text to its right.
 **/

public final class ChatTranscript extends Panel
  implements
    AdjustmentListener,
    KeyListener,
    ActionListener {

    private String COPY_ITEM = "Copy";
    private String SELECT_ALL_ITEM = "Select All";

    private static final int EXTRA_HEIGHT = 3;
    private ChatArea m_area = null;
    protected ChatParagraph[] m_paraArray = null;
    private static FontMetrics m_fm = null;
    private static int m_nameWidth = 0;
    private PopupMenu m_popup;
    private static int m_textMargin = 2;
    //This is the same for all paragraphs:
    protected static int m_lineHeight = 0;
    private int m_maxNbOfPara = 0;
    private int m_paraCount = 0;
    //Used when truncating nick names, it represents the maximum
    //number of characters in a nick name:
    private static int m_maxNbOfCharsInName = 0;
    protected ChatSelector m_selector;
    protected Image m_offscreenImage = null;
    //Size of transcript panel:
    protected int m_width = 0;
    protected int m_height = 0;
    protected int m_textHeight = 0;
    private int m_lastScrollPosition = 0;
    private final String TAB_REPLACEMENT = "        ";
    protected boolean m_hasFocus = false;

    //This method returns true if the given point lies on a part
    //of a ChatLine that belongs to a URL.

    protected boolean mouseIsOverURL(Point pt) {

        if (m_paraCount == 0) {
            return false;
        }
        boolean clickIsOnURL = false;
        //Find out on which paragraph the user is clicking:
        int paraIdx = getParaIdxByPos(pt.y);

        //This returns the line that the user is currently on:
        ChatLine line = m_paraArray[paraIdx].getLineByPos(pt);
        if (line == null) {
            clickIsOnURL = false;

        } else {

            if (line.getLineSegments() == null) //This ChatLine has no sub-lines.
            {
                clickIsOnURL = false;

            } else {

                //we now know where the user is clicking relative
                //to the beginning of the line:
                int relativeOffset =
                    line.getOffsetByPos(m_fm, pt.x) - line.getStartOffset();

                //if the user clicks past the last offset of
                //the line, it is not on a URL
                if (relativeOffset == line.getLineLength()) {
                    // An offset equal to the line length lies past the last character.
                    return false;
                }

                //Find out if the position at the offset is part of a URL:
                clickIsOnURL = line.offsetIsURL(relativeOffset);
            }
        }
        return clickIsOnURL;
    }

    //This method copies the selected text to the clipboard:

    protected void copySelectionToClip() {
        m_selector.copySelectionToClip();
    }

    /**
     * This method invokes a different method depending on the 
     * key that the user pressed.
     * 
     * @param evt Specified event.
     */
    public void keyPressed(final KeyEvent evt) {

        int keyCode = evt.getKeyCode();

        if (evt.isControlDown()) {

            switch (keyCode) {

                case KeyEvent.VK_C: { 
                    copySelectionToClip();
                    break;
                } 
                case KeyEvent.VK_A: { 
                    selectAll();
                    break;
                } 
                default: 
                    break;
            } 
        } 
    }

    //Vertical position where the first paragraph starts:

    protected int getInitialHeight() {
        return 0;
    }

    protected Rectangle getViewPortRect() {
        return new Rectangle(m_area.getScrollPosition(), 
            m_area.getViewportSize());
    }

    public void update(Graphics g) {
        // This skips the background clear that Component.update does, since paint fills its own
        // background offscreen.
        paint(g);
    }


    //This method implements ActionListener:

    public void actionPerformed(ActionEvent evt) {

        String item = evt.getActionCommand();
        // Menu commands are compared with the same (possibly localized) labels used to build the
        // menu.
        if (COPY_ITEM.equals(item)) {
            copySelectionToClip();
        } else if (SELECT_ALL_ITEM.equals(item)) {
            m_selector.selectAll();
        } 
    }

    protected int getParaCount() {
        return m_paraCount;
    }

    //This method is used to get rid of all the text already rendered.

    protected void deleteAll() {

        m_paraCount = 0;

        // Even an empty transcript keeps EXTRA_HEIGHT. setTranscriptHeight then shrinks the panel
        // back to the viewport.
        m_textHeight = EXTRA_HEIGHT;

        for (int i = 0; i < m_maxNbOfPara; i++) {
            m_paraArray[i] = null;
        }

        setTranscriptHeight();

    }

    //This method is used to determine if a name can 
    //fit in the reserved space of a column.  
    //If the name cannot fit it gets truncated.

    protected String truncateName(String from) {

        //Try performing a non-truncated rendering:
        int width = m_fm.stringWidth(from);
        //if it does not fit:
        if (width > m_nameWidth) {
            //Remove one character at a time 
            //until the name fits into the container (for rendering).
            do {
                // One character is dropped at a time until the shortened name plus ".." fits. For
                // example, a name whose full width is 90 pixels in a 70 pixel column keeps losing
                // characters until name + ".." is 70 pixels or less.
                from = from.substring(0, from.length() - 1);

            } while (m_fm.stringWidth(from + "..") > m_nameWidth);
            from += "..";
        } 
        return from;
    }

    //This method is called to determine if the panel holding the 
    //transcript should have the scrollbar turned on:

    private void setTranscriptHeight() {

        //Get the height and width of the ChatArea:
        Dimension dim = m_area.getViewportSize();

        int scrollbarWidth = 0;

        if (m_textHeight > dim.height) {
            scrollbarWidth = m_area.getVScrollbarWidth();
        } 

        //We don't want the content to get hidden by the scrollbar,
        //therefore the width of the content gets adjusted.
        dim.width = dim.width - scrollbarWidth;


        int nHeight = 0;

        //If the text height is smaller than the height of the scrolled pane,
        //set this panel height with that height instead.

        if (m_textHeight < dim.height) {
            nHeight = dim.height;
        } else {
            nHeight = m_textHeight;
        } 

        // The panel is never shorter than the viewport, and it is narrowed by the scrollbar width
        // once the text overflows.
        setSize(dim.width, nHeight);

        m_area.validate();

        if (m_textHeight > dim.height) {

            // This scrolls so the newest text is at the bottom of the view. For example, a
            // viewport of 200 and a text height of 350 scroll to 150.
            int offset = m_textHeight - dim.height;
            //Scroll down so that the end of the text is visible:
            m_area.setScrollPosition(0, offset);
        } 
        repaint();
    }

    protected void requestURL(Point clickPoint) {

        //Find out on which paragraph the user is clicking:
        int paraIdx = getParaIdxByPos(clickPoint.y);
        ChatParagraph para = m_paraArray[paraIdx];

        //This returns the line that the user is currently on:
        ChatLine line = para.getLineByPos(clickPoint);

        //Find the segment the user is on, relative to the beginning 
        //of the line:

        int segmentIdx =
            line.getSegmentIdx(line.getOffsetByPos(m_fm, clickPoint.x)
                    - line.getStartOffset());

        //Get the actual start (relative to the beginning of the 
        //paragraph):
        int selectStart = line.getSegmentStart(segmentIdx) + line.getStartOffset();

        //Get the actual end (relative to the beginning of the 
        //paragraph):
        int selectEnd =
            line.getSegmentStart(segmentIdx + 1) + line.getStartOffset();

        //Get the line
        int lineIdx = para.findLineIdxByStartOffset(line.getStartOffset());

        //Check if you can merge with selectStart to the previous line:

        //if the start of the selection is at the 
        //beginning of the line:
        if (selectStart == line.getStartOffset()) {

            // The condition i > 1 means line 0, the name line, is never examined. The start moves
            // back to an earlier line's last segment, and it stops once a line holds more than one
            // segment.
            for (int i = lineIdx; i > 1; i--) {

                ChatLine currentLine = para.getParaLine(i - 1);

                //Get the sub-lines contained in the current line:
                Vector lineVector = currentLine.getLineSegments();

                if (lineVector == null) {
                    break;
                }

                //else, 
                //get the last sub-line in that line:
                ChatSelection sel =
                    (ChatSelection) lineVector.lastElement();

                if ((sel.getParaIdx()) > 0) {

                    //make the selection start at that sub-line:
                    selectStart = sel.getOffset() + currentLine.getStartOffset();
                    if (lineVector.size() > 1) {
                        break;
                    }
                }
            }
        } 


        //Check if you can merge with selectEnd up to the following line:

        //If the end of the selection is at the end of the line:
        if (selectEnd == line.getEndOffset()) {

            for (int i = lineIdx; i < para.getNbOfLines() - 1; i++) {

                ChatLine currentLine = para.getParaLine(i + 1);

                //Get the sub-lines contained in the current line:
                Vector lineVector = currentLine.getLineSegments();

                if (lineVector == null) {
                    break;
                }

                //else, 
                //get the first sub-line in that line:
                ChatSelection sel =
                    (ChatSelection) lineVector.firstElement();

                if ((sel.getParaIdx()) > 0) {
                    //get the start of the second sub-line
                    //or the end of current line if there's no second sub-line:
                    if (lineVector.size() > 1) {
                        // If the next line has more segments, the selection ends where its second
                        // segment starts. Otherwise the whole line is taken and the scan goes on.
                        selectEnd =
                            currentLine.getSegmentStart(1) + currentLine.getStartOffset();
                        break;
                    } 
                    selectEnd = currentLine.getEndOffset();
                } 

            }
        } 

        String text = para.getTextByOffsets(selectStart, selectEnd);

        //Pass the text to the ChatArea
        m_area.requestURL(text);
    }

    protected void showPopup(int x, int y, boolean hasSelection) {
        // Item 0 is the copy item because it is added first in init. It is enabled only when there
        // is a selection and clipboard access.
        m_popup.getItem(0).setEnabled
            (hasSelection && m_selector.hasClipboardAccess());
        m_popup.show(this, x, y);
    }

    //This method is used when adding text to keep track of where the line under
    //construction will be rendered in this panel.

    protected int computeLineYPos(int nPara, int nLineInPara) {

        int startLinePos = 0;

        if (nLineInPara == 0) {

            //If nPara is first in a list of paragraphs:
            if (nPara == 0) {

                startLinePos = getInitialHeight();

            } else {

                //Get the previous paragraph:
                ChatParagraph prevPara = m_paraArray[nPara - 1];

                //Get the position of the last line in the paragraph:
                startLinePos =
                    prevPara.getLinePosByLineNo(prevPara.getNbOfLines() - 1).y
                            + m_lineHeight;
            }
        } else {

            //Get the paragraph at the specified index:
            ChatParagraph para = m_paraArray[nPara];

            // Line 0 sits in the name column (see computeLineXPos), so line 1 shares its row. Only
            // lines from 2 on move down by one line height each.
            if (nLineInPara == 1) {

                startLinePos = para.getLinePosByLineNo(0).y;

            } else {

                startLinePos = para.getLinePosByLineNo(nLineInPara - 1).y + m_lineHeight;
            }
        } 

        return startLinePos;
    }

    //Calculate the entire transcript all over again.
    //This method is called when the pane must resize itself.

    protected void CalcTranscript() {

        for (int i = 0; i < m_paraCount; i++) {
            m_paraArray[i].recalcLines();
        }
    }

    protected String getSelectedText() {
        return m_selector.getSelectedText();
    } 

    //This method returns true as long as this panel accepts keyboard events.

    public boolean isFocusTraversable() {
        return true;
    }

    //This method returns true as long as this panel has the focus.

    public boolean hasFocus() {
        return m_hasFocus;
    }

    //Get the text height in the transcript:
    protected int getTextHeight() {
        return m_textHeight;
    }

    protected void setTextHeight(ChatParagraph para) {
        // The text ends where a paragraph after this one would start, plus EXTRA_HEIGHT pixels of
        // bottom padding.
        m_textHeight =
            computeLineYPos(para.getParaIdx() + 1, 0) + EXTRA_HEIGHT;
    }

    protected void addParagraph(Color nickColor, String nick, String text) {

        if (m_paraCount == m_maxNbOfPara) {
            //All the paragraphs are occupied,
            //it is time to remove some to have room for new paragraphs:
            removeParagraphs();
        } 

        //if the nickname is not empty:
        if (!nick.equals("")) {
            // nick must not be null. An empty nick is kept as is and not truncated.
            nick = truncateName(nick);
        }

        //An empty or null text is rendered as a single space:
        if ((text == null) || text.equals("")) {
            // An empty or null text becomes a single space, so every paragraph has at least one
            // character.
            text = " ";
        } 

        //Replace every tab by spaces:
        int indexOfTab = 0;
        int startIndex = 0;
        // Each tab becomes eight spaces whatever its column, so "a\tb" becomes "a", eight spaces,
        // then "b". Text with no tab skips the buffer.
        if ((indexOfTab = text.indexOf("\t", startIndex)) != -1) {

            StringBuffer strbuf = new StringBuffer();

            while (indexOfTab != -1) {

                strbuf.append(text.substring(startIndex, indexOfTab));

                strbuf.append(TAB_REPLACEMENT);

                startIndex = indexOfTab + 1;

                indexOfTab = text.indexOf("\t", startIndex);

            }
            int end = text.length();

            strbuf.append(text.substring(startIndex, end));

            text = strbuf.toString();

        } 

        //Create the paragraph:
        new ChatParagraph(this, nickColor, nick, text, m_paraCount);

        // m_paraCount is the index of the next free slot and is raised only after the paragraph is
        // built.
        m_paraCount++;

        setTranscriptHeight();
    }


    protected int getTextMargin() {
        return m_textMargin;
    }


    //This method implements AdjustmentListener.

    public void adjustmentValueChanged(AdjustmentEvent evt) {

        //Get the vertical scrolling position:
        int scrollPos = evt.getValue();

        // Repaints happen only when the value really changes. repaint(100) lets repeated scroll
        // events fold into one paint.
        if (scrollPos != m_lastScrollPosition) {
            //Request redisplay within 100 milliseconds:
            repaint(100);
            m_lastScrollPosition = scrollPos;
        }
    }


    ChatTranscript(ChatArea owner, int chatLines, Font font, 
                   int maxNbOfCharsInName, ResourceBundle resb) {

        // Without a bundle, the labels stay "Copy" and "Select All".
        if (resb != null) {
            if (resb.getString("MENUITEM_COPY") != null) {
                COPY_ITEM = resb.getString("MENUITEM_COPY");
            }
            if (resb.getString("MENUITEM_SELECT_ALL") != null) {
                SELECT_ALL_ITEM = resb.getString("MENUITEM_SELECT_ALL");
            }
        }

        init(owner, chatLines, font, maxNbOfCharsInName);
    }

    /**
     * This method does nothing.
     * 
     * @param evt Specified event.
     */
    public void keyTyped(final KeyEvent evt) {
    } 

    ChatTranscript(ChatArea owner, int chatLines, Font font, 
                    int maxNbOfCharsInName,
                    String copyItem, String selectItem) {

        COPY_ITEM = copyItem;
        SELECT_ALL_ITEM = selectItem;
        init(owner, chatLines, font, maxNbOfCharsInName);
    }


    //This method displays the paragraphs in the transcript panel.

    public void paint(Graphics graphics) {

        //Get the height of the chat area:
        Dimension chatAreaHeight = m_area.getViewportSize();

        if ((m_width <= 0) || (chatAreaHeight.height <= 0)) {
            return;
        }

        int initialMinY = m_area.getScrollPosition().y;

        int imageHeight = 0;

        if (StaticProps.m_bAIXOS) {
            imageHeight = m_textHeight;
        } else {
            imageHeight = chatAreaHeight.height;
        }
        // On AIX the image covers the whole text and every paragraph is drawn. Elsewhere it is
        // only viewport high and only visible paragraphs are drawn.
        Image img = createImage(m_width, imageHeight);
        Graphics g = img.getGraphics();
        g.setColor(this.getBackground());
        g.fillRect(0, 0, m_width, m_height);


        //Translate the offscreen image to the current scroll position:
        g.translate(0, -initialMinY);
        // After the translate, paragraphs draw in panel coordinates and land in the image relative
        // to the scroll position. The image is then drawn back at that same position.
        g.setFont(m_fm.getFont());

        int firstVisibleParaIdx = getFirstVisibleParaIdx();
        int lastVisibleParaIdx = getLastVisibleParaIdx(firstVisibleParaIdx);

        boolean parasOverlay = true;

        if (firstVisibleParaIdx < 0) {
            parasOverlay = false;
        }

        if (parasOverlay) {
            for (int i = firstVisibleParaIdx; i <= lastVisibleParaIdx; i++) {
                m_paraArray[i].paintParagraph(g);
            }
        } 

        //Draw the offscreen image at the scroll position:
        graphics.drawImage(img, 0, initialMinY, this);
        g.dispose();

        //This will highlight the selected text
        if (m_hasFocus) {
            // The highlight is drawn straight onto the panel after the image, so it would be
            // covered if drawn before it.
            m_selector.highlightSelection(graphics, null, null);
        }

    }


    //This method returns the index of the last visible paragraph
    //in the transcript according to the scroll position:
    protected int getLastVisibleParaIdx(int lastVisibleIdx) {

        //If there are no paragraphs in the transcript:
        if (empty()) {
            return -1;
        } 

        //or if we are running on AIX
        if (StaticProps.m_bAIXOS) {
            lastVisibleIdx = m_paraCount - 1;
            return lastVisibleIdx;
        }

        int i = lastVisibleIdx;

        int startY = m_area.getScrollPosition().y;
        int endY = startY + m_area.getViewportSize().height;

        // This extends from the first visible paragraph while the next one is also visible.
        while (i < m_paraCount - 1) {
            if (m_paraArray[i + 1].IsVisible(startY, endY)) {
                i++;
            } else {
                return i;
            }
        } 

        //If we get to the end of the loop, the last paragraph is visible.
        return i;


    }

    /**
     * This method does nothing.
     * 
     * @param evt Specified event.
     */
    public void keyReleased(final KeyEvent evt) {
    } 

    //This method returns the index of the paragraph at the specified vertical position
    protected int getParaIdxByPos(int pos) {

        int paraIdx = 0;

        if (pos >= getInitialHeight()) {

            //If we are not past the last paragraph:
            if (pos <= m_textHeight - EXTRA_HEIGHT) {

                // This is a linear scan from the first paragraph. A position above the initial
                // height maps to paragraph 0, and one below the text maps to the last paragraph.
                while (pos > computeLineYPos(paraIdx + 1, 0)) {
                    paraIdx++;
                } 

            } else {

                paraIdx = m_paraCount - 1;
            } 
        } 
        return paraIdx;
    }

    protected FontMetrics getFontMetrics() {
        return m_fm;
    }

    //This method returns the width minus the name width:

    protected int getTranscriptWidth() {
        // Text starts at m_nameWidth + 3 margins and this width leaves one more margin on the
        // right. For example, a width of 300, a name column of 80 and a margin of 2 give text from
        // x=86 over 212 pixels.
        return m_width - m_nameWidth - m_textMargin * 4;
    }

    protected int computeLineXPos(int nLineInPara) {

        if (nLineInPara == 0) {
            return m_textMargin;
        } else {
            return m_nameWidth + m_textMargin * 3;
        }
    }

    protected String[] getAllText() {

        String[] allText = new String[m_paraCount];
        for (int i = 0; i < m_paraCount; i++) {

            //Get the text rendered in the current paragraph:
            allText[i] = m_paraArray[i].getParaText();
        }

        return allText;
    }

    //Return the index of the first visible paragraph if there's one,
    //return -1 else.

    protected int getFirstVisibleParaIdx() {

        //If there are no paragraphs in the transcript
        if (empty()) {
            return -1;
        } 

        //or if we are running on AIX
        if (StaticProps.m_bAIXOS) {
            return 0;
        }

        //Determine if there are any paragraphs that would be seen 
        //given the current scroll position:
        int i = 0;

        int startY = m_area.getScrollPosition().y;
        int endY = startY + m_area.getViewportSize().height;

        //while no paragraph underneath the visible viewport
        while (i < m_paraCount - 1) {

            // The loop stops at the last index even when nothing is visible, so this returns -1
            // only for an empty transcript.
            if (m_paraArray[i].IsVisible(startY, endY)) {
                break;
            } else {
                i++;
            } 
        } 
        return i;

    }


    protected ChatParagraph getParaByIdx(int Idx) {

        return m_paraArray[Idx];
    }

    //This method make the entire content of this panel
    //become selected:

    protected void selectAll() {
        m_selector.selectAll();
    }

    public Dimension getPreferredSize() {
        //Minimal width is the name column plus 100 pixels
        int prefWidth = m_nameWidth + 100;

        int prefHeight = m_textHeight;

        //Get the height and width of the ChatArea:
        Dimension dim = m_area.getViewportSize();

        //If the preferred width is smaller than the width of the scrolled pane,
        //set this panel width with that width instead.
        int newWidth = Math.max(prefWidth, dim.width);

        //If the preferred height is smaller than the height of the scrolled pane,
        //set this panel height with that height instead.
        int newHeight = Math.max(prefHeight, dim.height);

        int scrollbarWidth = 0;

        if (m_textHeight > dim.height) {
            scrollbarWidth = m_area.getVScrollbarWidth();
        } 

        //We don't want the content to get hidden by the scrollbar,
        //therefore the width of the content gets adjusted.
        newWidth = newWidth - scrollbarWidth;


        if (newHeight > 0) {

            // This method has side effects: it stores the new size and re-wraps all paragraphs
            // when the width changes. A change in height alone does not re-wrap.
            if ((newWidth != m_width) || (newHeight != m_height)) {

                m_height = newHeight;

                // We don't have to review the organization of the text 
                // when the width hasn't changed:        
                if (newWidth != m_width) {

                    m_width = newWidth;

                    if (m_paraCount > 0) {

                        int prevBarWidth = scrollbarWidth;

                        CalcTranscript();

                        //The recalculation may have made the text
                        //taller than the viewport, which adds a scrollbar:
                        if (prevBarWidth == 0) {
                            // Re-wrapping at the full width may make the text overflow and bring
                            // up the scrollbar. In that case the lines are wrapped a second time
                            // at the width left beside it.
                            scrollbarWidth = 0;
                            if (m_textHeight > dim.height) {
                                scrollbarWidth = m_area.getVScrollbarWidth();
                            } 
                            if (scrollbarWidth > 0) {
                                //Re-calculate with the width left
                                //beside the scrollbar
                                newWidth = newWidth - scrollbarWidth;
                                m_width = newWidth;
                                CalcTranscript(); 
                            }
                        } 
                        //Calculating the new height of the 
                        //transcript after recalculating all the paragraphs:
                        newHeight = Math.max(m_textHeight, dim.height);

                        m_height = newHeight;
                    } 
                } 
           
                Rectangle rect = getBounds();
                repaint(100, rect.x, rect.y, newWidth, newHeight);
                }
            }
        return new Dimension(newWidth, newHeight);
    }

    protected int getLineHeight() {
        return m_lineHeight;
    }

    protected ChatArea getArea() {
        return m_area;
    }

    protected void clear() {

        if (!empty()) {
            deleteAll();
        } 

    }

    protected boolean empty() {

        if (m_paraCount == 0) {
            return true;
        } 
        return false;

    } 

    private void init(ChatArea owner, int chatLines, Font font, 
                       int maxNbOfCharsInName) {
        m_area = owner;
        m_maxNbOfPara = chatLines;

        //Create an array of paragraph elements that will
        //hold the paragraph that this component displays:
        m_paraArray = new ChatParagraph[chatLines];

        if (StaticProps.m_bUnixOS) {
            setBackground(StaticProps.m_bgColorUnix);
        } else {
            setBackground(SystemColor.window);
        }

        m_selector = new ChatSelector(this);

        // The metrics, name width, line height and name length are static, so only the first
        // transcript built sets them. Every later instance reuses that first font and name length,
        // whatever font and maxNbOfCharsInName it is given.
        if (m_fm == null) {
            m_fm = getFontMetrics(font);
            m_maxNbOfCharsInName = maxNbOfCharsInName;
            // The name column is sized from the width of 'n', not from real names. For example, 10
            // characters at 7 pixels per 'n' gives a 70 pixel column.
            m_nameWidth = (m_maxNbOfCharsInName * m_fm.charWidth('n'));
            m_lineHeight = m_fm.getHeight();
        } 

        // One scroll unit equals one text line.
        m_area.getVAdjustable().setUnitIncrement(m_lineHeight);

        //Capture keyboard events:
        addKeyListener(this);

        //Create a popup for the transcript:
        m_popup = new PopupMenu();
        m_popup.add(COPY_ITEM);
        m_popup.add(SELECT_ALL_ITEM);
        add(m_popup);
        m_popup.addActionListener(this);

        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

        //This object will get notified when the vertical scrollbar is moved:
        m_area.getVAdjustable().addAdjustmentListener(this);

        //Add a Focus Listener to the Panel
        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                m_hasFocus = false;
            } 

            public void focusGained(FocusEvent evt) {
                m_hasFocus = true;
            } 
        });
    }

    protected ChatSelection getSelectionByPoint(Point pt) {

        //Find out on which paragraph the user is clicking:
        int paraIdx = getParaIdxByPos(pt.y);

        //This returns the line that the user is currently on:
        ChatLine line = m_paraArray[paraIdx].getLineByPos(pt);

        //Return the exact offset relative to the beginning of the paragraph:
        int relativeOffset = 0;

        // A point below the last line maps to the end of the paragraph.
        if (line == null) {
            //This position is past the end of the last line
            relativeOffset = m_paraArray[paraIdx].getParaLength();

        } else {
            relativeOffset = line.getOffsetByPos(m_fm, pt.x);
        } 

        //Return the selection point where the mouse is:
        return new ChatSelection(paraIdx, relativeOffset);  
    }

    //This method removes half of the paragraphs from 
    //the arrays when the container is full:
    private void removeParagraphs() {

        //Only remove half of the paragraphs:
        int start = m_maxNbOfPara / 2;

        // Half the slots (rounded down) are dropped and the newer half kept. For example, with 10
        // slots, paragraphs 5..9 move to 0..4; with 11 slots, 5..10 move to 0..5.
        int nbOfKeeperParas = m_maxNbOfPara - start;

        m_paraCount = nbOfKeeperParas;

        //copy the paragraphs to keep:
        System.arraycopy(m_paraArray, start, m_paraArray, 0, 
            nbOfKeeperParas);

        // The vertical shift is the distance between where the first kept paragraph starts and
        // where the first paragraph should start. Kept paragraphs get this shift and the number of
        // dropped paragraphs.
        int margin =
            getInitialHeight();

        //Figure out the height to subtract:
        int sx = m_paraArray[0].getLinePosByLineNo(0).y - margin;

        for (int i = 0; i < m_maxNbOfPara; i++) {
            //if the element contains a paragraph
            if (i < nbOfKeeperParas) {

                // Slots past the kept ones are cleared so nothing is left pointing at dropped
                // paragraphs.
                m_paraArray[i].updatePara(start, sx);

            } else { //delete the paragraph:
                m_paraArray[i] = null;
            } 
        } 

    }

    protected void removeSelection() {
        m_selector.removeSelection();
    }

}
