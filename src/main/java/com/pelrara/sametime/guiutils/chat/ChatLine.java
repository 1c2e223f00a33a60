package com.pelrara.sametime.guiutils.chat;

import com.pelrara.sametime.core.util.Debug;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

// ******************************************************************
// LINE    A line represents on line of visible text in the ChatTranscript.
//         This is extremely fine grained.  A line is actually a segment
//         of text within a visual line of text.  A ChatParagraphs will
//         always have at least one line, and many paragraphs can span
//         multiple lines.
// ******************************************************************

 public class ChatLine
{
    protected ChatParagraph m_paragraph;      // reference to parent paragrph
    protected Point         m_linePosition;   // the (x,y) position of this line
    protected Vector        m_lineSegments = null;

    protected int           m_startOffset;    // is relative to the containing
    protected int           m_endOffset;      // paragraph, not the transcript

    /**
     * Returns the segment holding a line-relative index; an index on a boundary belongs to the
     * earlier segment. With segments starting at 0 and 5 in a line of length 10, index 5 gives 0
     * and index 6 gives 1; an index past the line length gives size().
     */
    protected int getSegmentIdx(int index)
    {
        int lIdx;

        Debug.stAssert(m_lineSegments != null);

        for (lIdx = 0; lIdx < m_lineSegments.size(); lIdx++)  {
            if (index > getSegmentStart(lIdx+1))
                continue;
            else
                break;
        }

        return lIdx ;
    }

    protected int getEndOffset(){
        return m_endOffset ;
    }

    protected void setEndOffset(int endOffset){
        m_endOffset = endOffset;
    }

    protected ChatLine(ChatParagraph paragraph, Point linePosition, int startOffset, int endOffset)
    {
        m_paragraph    = paragraph;
        m_linePosition = linePosition;
        m_startOffset  = startOffset;
        m_endOffset    = endOffset;
// HACK: if there are multiple lines for this paragraph, the offsets are
// relative to the containing paragraph, not relative to the first line in
// the paragraph
        if (paragraph.m_paraLines.size() > 0){
            ChatLine firstLine = (ChatLine) paragraph.m_paraLines.elementAt(0);
            int firstLineLength = firstLine.getLineLength();

            m_startOffset += firstLineLength;
            m_endOffset += firstLineLength;
        }

        // Creating a line registers it with its paragraph as a side effect.
        paragraph.m_paraLines.addElement(this);
    }

    /**
     * get the pixel position of this offset
     */
    Point getPosInLineByOffset(FontMetrics fM, int offset)
    {
        int newX = m_linePosition.x ;
        int newY = m_linePosition.y ;

        // An offset at or before the line start maps to the line's own x.
        if (offset > m_startOffset)
            newX += fM.stringWidth(m_paragraph.getTextByOffsets(m_startOffset, offset));

        return new Point(newX, newY);
    }

    protected int getStartOffset()
    {
        return m_startOffset;
    }

    protected void setStartOffset(int startOffset)
    {
        m_startOffset = startOffset;
    }

    protected int getSegmentStart(int lIdx)
    {
        // An index equal to size() is allowed and returns the line length as the end of the last
        // segment.
        Debug.stAssert(m_lineSegments != null && lIdx <= m_lineSegments.size());

        if (lIdx == m_lineSegments.size())
            return getLineLength();
        else
            return ((ChatSelection) m_lineSegments.elementAt(lIdx)).getOffset();
    }

    protected void adjustLinePositionY(int Dy)
    {
        // A positive Dy moves the line up.
        m_linePosition.y -= Dy ;
    }

    protected void highlightLine(Graphics g, FontMetrics fM, int tmpStart, int tmpEnd)
    {
        // -1 means from the line start; for tmpEnd it means to the line end.
        if(tmpStart == -1)
            tmpStart = m_startOffset;

        if(tmpEnd == -1)
            tmpEnd = m_endOffset;

        // we have to translate the start point and end point here
        int newX = m_linePosition.x;
      	int newY = m_linePosition.y;
        int newHeight = m_paragraph.getTranscript().getLineHeight();

        if (tmpStart > m_startOffset)
            newX += fM.stringWidth(m_paragraph.getTextByOffsets(m_startOffset, tmpStart));

   	    // Width runs from the highlight start to tmpEnd. If the text up to tmpStart is 30 pixels
   	    // wide and up to tmpEnd 80, the box starts at x+30 and is 50 wide.
   	    int newWidth = fM.stringWidth(m_paragraph.getTextByOffsets(m_startOffset, tmpEnd)) - newX + m_linePosition.x;

        // XOR painting lets a second call over the same rectangle undo the highlight; normal paint
        // mode is restored afterwards.
        g.setXORMode(Color.yellow);
        g.fillRect(newX, newY, newWidth, newHeight);
        g.setPaintMode();
    }

    /**
     * Walks character widths from the line's x until the running right edge passes xPos; returns a
     * paragraph offset, capped at the line end. With 5-pixel characters at x=10, xPos 17 gives
     * start+1. An empty line makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    protected int getOffsetByPos(FontMetrics fM, int xPos)
    {
        int       i    = 0;
        String    tmpString = m_paragraph.getTextByOffsets(m_startOffset, m_endOffset);
        int       charWidth = fM.charWidth(tmpString.charAt(i));

        while(xPos >= (m_linePosition.x + charWidth))
        {
            i++;
            if( i == tmpString.length())
                break;
            charWidth += fM.charWidth(tmpString.charAt(i));
        }

        return (i+m_startOffset);
    }

    protected Vector getLineSegments()                      { return m_lineSegments; }
    protected Point  getLinePosition()                      { return m_linePosition; }
    protected void   setLinePosition(Point linePosition)    { m_linePosition = linePosition; }
    protected void   setLineSegments(Vector lineSegments)   { m_lineSegments = lineSegments; }

    protected boolean segmentIsURL(int segIdx)
    {
        // A paragraph index above 0 marks a URL segment; 0 or less means plain text.
        if (((ChatSelection)m_lineSegments.elementAt(segIdx)).getParaIdx() > 0)
            return true;
        else
            return false;
    }

    /**
     * to figure out if this offset is part of a URL, ask the specific segment
     * that spans the specified offset
     */
    protected boolean offsetIsURL(int offset)
    {
        int segIdx = getSegmentIdx(offset);

        return segmentIsURL(segIdx);
    }

    protected int getLineLength()
    {
        return m_endOffset - m_startOffset ;
    }

}
