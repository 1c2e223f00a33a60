package com.pelrara.sametime.guiutils.chat;

import com.pelrara.sametime.core.util.Debug;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.lang.reflect.Method;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

/**
 * ChatParagraph
 *
 * A paragraph for the transcript which includes one or more lines.
 * A chat paragraph contains the needed methods to draw the lines in the
 * area using the paragraph color.
 * It also provides methods that are required in order to support text selection
 * in the area. (See highlightPara()).
 * 
 * @see com.pelrara.sametime.guiutils.chat.ChatLine
 *
 */
public class ChatParagraph {

	protected ChatTranscript m_transcript;
	/**
	 * Width the lines were last wrapped to. It is 0 until the first wrap, and calcLines does
	 * nothing while the transcript width still equals it.
	 */
	protected int m_transcriptWidth = 0;
	protected Color m_paraColor;
	/**
	 * false means left to right and true right to left, as the constants below show; the
	 * five-argument constructor passes false.
	 */
	protected boolean m_paraDirection;
	protected String m_paraText;
	protected Vector m_paraLines = new Vector();
	/**
	 * Index of this paragraph in the transcript's m_paraArray, and the input to computeLineYPos.
	 */
	protected int m_paraIdx;
	
	private static final boolean 	LEFT_TO_RIGHT = false;
	private static final boolean 	RIGHT_TO_LEFT = true;
	
	private static final String HTTP_STRING = "http";
	private static final String HTTPS_STRING = "https";
	private static final String FTP_STRING = "ftp";
	private static final String FILE_STRING = "file";
	private static final String URL_PREFIX = "://";
	private static final String WWW_STRING = "www.";

	protected Vector getParaLines() {
	  return m_paraLines;
	}

	private void addLine(int i, int j) {
	    int lineNo = m_paraLines.size();
	    Point point = new Point(m_transcript.computeLineXPos(lineNo), m_transcript.computeLineYPos(m_paraIdx, lineNo));
	    ChatLine chatline = new ChatLine(this, point, i, j);
	    if(lineNo > 0)
	        chatline.setLineSegments(buildLineSegments(lineNo));
	}

	/**
	 * Uses the reflectively loaded iterator for the default locale when loadDynamic returns one,
	 * else the JDK word iterator. getCharBreakIterator and getLineBreakIterator follow the same
	 * pattern.
	 */
	public BreakIterator getWordBreakIterator()
	{
	  BreakIterator retVal = loadDynamic("getWordInstance");
	  if (retVal == null)
	    retVal = BreakIterator.getWordInstance();

	  return retVal;
	}
	
	protected boolean IsVisible(int i, int j)
	{
	    if(getLinePosByLineNo(0).y >= i && getLinePosByLineNo(0).y < j || m_transcript.computeLineYPos(m_paraIdx + 1, 0) <= j && m_transcript.computeLineYPos(m_paraIdx + 1, 0) > i || getLinePosByLineNo(0).y <= i && m_transcript.computeLineYPos(m_paraIdx + 1, 0) >= j)
	        return true;
	    else
	        return false;

	}

	protected int findLineIdxByEndOffset(int offset, int startIdx) {
	    int idx = startIdx;
	    int nbLines = m_paraLines.size() - 1;
	    if(idx < nbLines)
	    {
	      ChatLine chatline = (ChatLine)m_paraLines.elementAt(idx);
	      for (; idx < nbLines && chatline.getEndOffset() < offset; idx++, chatline = (ChatLine)m_paraLines.elementAt(idx))
	        ;
	    }
	    return idx;

	}
	
	protected ChatLine getLineByPos(Point point) {
	    ChatLine chatline = null;
	    int i = 0;
	    if(m_paraLines.size() > 1)
	    {
	        chatline = (ChatLine)m_paraLines.elementAt(i + 1);
	        if(chatline.getLinePosition().x <= point.x)
	            i++;
	        else
	            chatline = (ChatLine)m_paraLines.elementAt(i);
	    } else
	    {
	        chatline = (ChatLine)m_paraLines.elementAt(i);
	    }
	    for(; point.y > chatline.getLinePosition().y + m_transcript.getLineHeight(); chatline = (ChatLine)m_paraLines.elementAt(i))
	    {
	        i++;
	        if(i == m_paraLines.size())
	        {
	            chatline = null;
	            break;
	        }
	    }

	    return chatline;
	}

	/**
	 * flag true picks the line by start offset, so an offset on a line boundary goes to the later
	 * line; false picks by end offset and keeps it on the earlier one. The chosen line then turns
	 * the offset into a pixel position with the transcript's font metrics.
	 */
	Point getPosInParaByOffset(int offset, boolean flag) {
	    int i = 0;
	    if(flag)
	    { 
	      if (offset > 0)
            i = findLineIdxByStartOffset(offset);
	    }
	    else
	    {
          i = findLineIdxByEndOffset(offset, 0);
	    }
	    return ((ChatLine)m_paraLines.elementAt(i)).getPosInLineByOffset(m_transcript.getFontMetrics(), offset);

	}

	public int findLineIdxByStartOffset(int offset)
	{
	  int idx = 0;
	  int nbLines = m_paraLines.size() - 1;
	  if (offset > 0)
	  {
	    ChatLine chatline;
	    chatline = (ChatLine)m_paraLines.elementAt(idx);
	    for (; idx < nbLines && chatline.getEndOffset() <= offset; idx++, chatline = (ChatLine)m_paraLines.elementAt(idx))
	      ;

	  }
	  return idx;
	}
	
	/**
	 * Line start and end offsets index m_paraText directly.
	 */
	protected String getLineTextByLineNo(int lineNo) {
	    ChatLine chatline = getParaLine(lineNo);
	    return m_paraText.substring(chatline.getStartOffset(), chatline.getEndOffset());

	}

	protected ChatParagraph(ChatTranscript chattranscript, Color paraColor, String prefixText, String paraText, int idx, boolean direction) {
	    m_transcript = chattranscript;
	    m_paraColor = paraColor;
	    m_paraDirection = direction;
	    m_paraIdx = idx;
	    chattranscript.m_paraArray[idx] = this;
		if (prefixText.equals("")) {
			m_paraText = paraText;
			addLine(0, paraText.length());
		} else {
			m_paraText = prefixText + " " + paraText;
			addLine(0, prefixText.length() + 1);
		}
	    calcLines();

	}

	protected ChatParagraph(ChatTranscript chattranscript, Color paraColor, String prefixText, String paraText, int idx) {
	    this(chattranscript, paraColor, prefixText, paraText, idx, false);
	}

	/**
	 * Moves the paragraph reduction places down in the index and shifts every line vertically by
	 * yChange; the transcript's array entry is not touched here.
	 */
	protected void updatePara(int reduction, int yChange) {
	    m_paraIdx = m_paraIdx - reduction;
		int i;
	    for(i = 0; i < m_paraLines.size(); i++)
	        getParaLine(i).adjustLinePositionY(yChange);

	}

	protected void highlightPara(Graphics g, int firstSelectedOffset, int lastSelectedOffset) {
	    int firstLine = 0;
	    int lastLine = m_paraLines.size() - 1;

		if(firstSelectedOffset > 0)
			firstLine = findLineIdxByStartOffset(firstSelectedOffset);

		if (lastSelectedOffset != -1)
			lastLine = findLineIdxByEndOffset(lastSelectedOffset, firstLine);

		// -1 leaves that side of the line unbounded; only the first and
		// last selected lines get explicit offsets
		int startOffset = firstSelectedOffset;
		int endOffset = -1;
		FontMetrics fm = m_transcript.getFontMetrics();
		for (int lineIdx = firstLine; lineIdx <= lastLine; lineIdx++)
		{
			if (lineIdx > firstLine)
				startOffset = -1;
			if (lineIdx == lastLine)
				endOffset = lastSelectedOffset;
			((ChatLine)m_paraLines.elementAt(lineIdx)).highlightLine(g, fm, startOffset, endOffset);
		}
    }
     
	protected ChatTranscript getTranscript() 
	{
		return m_transcript;
	}  
	  
	protected void recalcLines() {
		ChatLine chatline = getParaLine(0);
		m_paraLines.removeAllElements();
		chatline.setLinePosition(new Point(m_transcript.computeLineXPos(0), m_transcript.computeLineYPos(m_paraIdx, 0)));
		m_paraLines.addElement(chatline);
		calcLines();
	}
	  
	/**
	 * Wraps the text after line 0 into lines no wider than the transcript. lineStart is where the
	 * open line starts, segmentStart where the segment being measured starts, segmentEnd its break
	 * and lineWidth the width already used. It runs only when the width differs from the cached
	 * m_transcriptWidth; a width of zero or less changes nothing.
	 */
	private void calcLines() {
		int awidth = m_transcript.getTranscriptWidth();
		if(awidth <= 0)
		    return;
	    if(m_transcriptWidth != awidth)
		{
		    m_transcriptWidth = awidth;
		    BreakIterator breakiterator = getLineBreakIterator();
		    int i = getParaLine(0).getLineLength();
		    String s = m_paraText.substring(i, m_paraText.length());
		    breakiterator.setText(s);
		    int lineWidth = 0;
		    int lineStart = 0;
		    int segmentStart = 0;
		    int lineBreakWidth;

			FontMetrics fontmetrics = m_transcript.getFontMetrics();
			int segmentEnd;
		
		    // Each pass measures one segment between line-break opportunities and either adds it
		    // to the open line or closes the line. Example: with width 100, 70 already used and a
		    // 40-pixel segment, 110 exceeds 100, so the open line closes at segmentStart and the
		    // segment opens the next line with 40 used.
		    for(segmentEnd = breakiterator.next(); segmentEnd != -1;)
		    {
		        String segment = s.substring(segmentStart, segmentEnd);
		        lineBreakWidth = fontmetrics.stringWidth(segment);
		        boolean boolFit = true;
		        if(lineWidth + lineBreakWidth > m_transcriptWidth)
		        {
		            boolFit = false;
		        }
		        // A fitting segment that ends in a newline or carriage return closes the line at
		        // its own end.
		        if(boolFit && (segment.endsWith("\n") || segment.endsWith("\r")))
		        {
		            addLine(lineStart, segmentEnd);
		            lineWidth = 0;
		            lineStart = segmentEnd;
		        } else
				{
		            if(!boolFit)
		            {
						if(lineBreakWidth > m_transcriptWidth)
		                {
		                    // the word alone is wider than the transcript: split it by characters
		                    BreakIterator breakiterator1 = getCharBreakIterator();
					   		breakiterator1.setText(s.substring(lineStart, segmentEnd));
							// cutPos is the first character break, so at least one character goes
							// on the line; a one-character piece is taken whole.
							int cutPos = breakiterator1.next() + lineStart;
							int charWidth = 0;
							int wordEnd = segmentEnd;
							charWidth = fontmetrics.stringWidth(s.substring(lineStart, cutPos));
							if (cutPos >= wordEnd)
									charWidth = 0;
					      else
						  {
							int nextOffset = breakiterator1.next() + lineStart;
						    charWidth = fontmetrics.stringWidth(s.substring(lineStart, nextOffset));
					    	// Extends the piece one character break at a time while its width
					    	// stays below m_transcriptWidth, keeping the last break before the
					    	// width is reached.
					    	while(charWidth < m_transcriptWidth)
					    	{
							  cutPos = nextOffset;
							  nextOffset = breakiterator1.next() + lineStart;
							  charWidth = fontmetrics.stringWidth(s.substring(lineStart, nextOffset));
							}
							if (charWidth > m_transcriptWidth)
							  cutPos--;
						  }
					   addLine(lineStart, cutPos);
					   lineWidth = 0;
					   lineStart = cutPos;
					   segmentStart = cutPos;
					   // The line iterator is not advanced. The rest of the word, from cutPos to the
					   // same break, is measured again on an empty line, so a long word is cut
					   // into as many lines as it needs.
					   segmentEnd = wordEnd;
					   continue;
                    }
		            // The segment does not fit but is not too wide on its own, so the open line
		            // ends before it and the segment starts the next line.
		            addLine(lineStart, segmentStart);
		            lineStart = segmentStart;
		            lineWidth = 0;
		            // A wrapped segment that ends in a line break also closes its own line at
		            // once; lineBreakWidth is zeroed so the next line starts with 0 used.
		            if(segment.endsWith("\n") || segment.endsWith("\r"))
		            {
		                addLine(lineStart, segmentEnd);
		                lineStart = segmentEnd;
		                lineBreakWidth = 0;
		            }
		            }
		            lineWidth = lineWidth + lineBreakWidth;
		        }
			    segmentStart = segmentEnd;
		        segmentEnd = breakiterator.next();
		    }

		    // Text after the last close becomes the final line; segmentStart is at the end of s here.
		    if(lineWidth > 0)
		        addLine(lineStart, segmentStart);
		    // Lets the transcript recompute its text height once the line count has changed.
		    m_transcript.setTextHeight(this);
		}
	}
	  
	private Vector buildLineSegments(int lineNo) {
	    Vector vector = null;
	    String s = getLineTextByLineNo(lineNo);
	    int lineLength = getParaLine(lineNo).getLineLength();
	    String lowerText = s.toLowerCase();
	    int idx_http = lowerText.indexOf(HTTP_STRING);
	    int idx_https = lowerText.indexOf(HTTPS_STRING);
	    int idx_ftp = lowerText.indexOf(FTP_STRING);
	    int idx_file = lowerText.indexOf(FILE_STRING);
	    int idx_www = lowerText.indexOf(WWW_STRING);
	    boolean newLine = idx_http > -1 || idx_ftp > -1 || idx_file > -1;
	    boolean prevLine = false;
	    int nextPara = 0;
		
	    if(lineNo > 0)
		{
	        Vector prevSegments = getParaLine(lineNo - 1).getLineSegments();
	        if(prevSegments != null)
			{
	            nextPara = ((ChatSelection)prevSegments.lastElement()).getParaIdx();
	            // A link is carried over when the previous line ended in a link run and its last
	            // character is not whitespace.
	            boolean hasNextPara = nextPara > 0;
	            char lastChar = getLineTextByLineNo(lineNo - 1).charAt(getParaLine(lineNo - 1).getLineLength() - 1);
				boolean lastCharIsWhitespace = Character.isWhitespace(lastChar);
	            prevLine = hasNextPara && !lastCharIsWhitespace;
	        }
	    }
	    // Lines with no link marker and no carried link get no runs and are drawn as plain text.
	    if(!prevLine && !newLine && idx_www <= -1)
	        return vector;
	    BreakIterator breakiterator = getWordBreakIterator();
	    breakiterator.setText(lowerText);
	    int from = 0;
	    int end = breakiterator.next();
	    int lastEnd = 0;
	    int idxNextSegment = 0;
	    while(end != -1) 
		{
	        String word = lowerText.substring(from, end);
	        // A protocol word counts only when "://" follows it directly in the line.
	        boolean isRemoteProt = word.startsWith(HTTP_STRING) || word.startsWith(HTTPS_STRING) || word.startsWith(FTP_STRING) || word.startsWith(FILE_STRING);
	        isRemoteProt = isRemoteProt && lowerText.length() > end + 3 &&
	            			lowerText.regionMatches(end, URL_PREFIX, 0, 3);
	        if(isRemoteProt || prevLine || word.startsWith(WWW_STRING))
			{
	            if(isRemoteProt)
				{
					// skip the "://" separator words
					int nbWordSkipped = 2;
				    for(int k = 0; k < nbWordSkipped + 1; k++) 
					  end = breakiterator.next();
	            }
	                
	            // The link extends break by break to the first whitespace or to the line end.
	            for(; end < lineLength; end = breakiterator.next())
				{
	              char c = lowerText.charAt(end);
	              if(Character.isWhitespace(c))
	                break;
	            }

                if(vector == null)
				{
	                vector = new Vector();
	            }
                
                if(prevLine)
				{
                    vector.addElement(new ChatSelection(nextPara + 1, idxNextSegment));
                    prevLine = false;
                } 
				else
				{
                    if(from > idxNextSegment)
                        vector.addElement(new ChatSelection(0, idxNextSegment));
                    vector.addElement(new ChatSelection(1, from));
                }
				idxNextSegment = end;
            }
            from = end;
            end = breakiterator.next();
        }
	        
        // Text after the last link becomes a closing plain run.
        if(from > idxNextSegment && vector != null)
            vector.addElement(new ChatSelection(0, idxNextSegment));

	    return vector;
	}

	protected String getTextByOffsets(int firstOffset, int lastOffset) {
		return m_paraText.substring(firstOffset,lastOffset);
	}
	
	/**
	 * Invokes the named static factory on the optional class by reflection, passing the default
	 * locale. Any exception, including a missing class, is logged at level 5 and yields null, so
	 * callers fall back to the JDK iterators.
	 */
	private BreakIterator loadDynamic(String methodName)
	{
	  BreakIterator retVal = null;
	  
	  try
	  {
		Class cbiClass = Class.forName("lotus.fc.util.cbreak.CBreakIterator");
		Debug.println(5,"Class Loaded for generating Iterator: "+cbiClass.toString());
		Class[] types = new Class[1];
		types[0] = Locale.class;
		Method method = cbiClass.getMethod(methodName, types);
		Object[] args = new Object[1];
		args[0] = Locale.getDefault(); 
		retVal = (BreakIterator)method.invoke(null, args);
		Debug.println(5,"Iterator class: "+retVal.getClass().toString());
	  }
	  catch (Exception e)
	  {
		Debug.println(5,"Exception in loading BreakIterator: "+e);
	  }
	  
	  return retVal;
	}

	protected int getParaLength() {
	  return m_paraText.length();
	}

	protected String getParaText() {
	  return m_paraText;
	}

	protected int getParaIdx() {
	  return m_paraIdx;
	}

	protected int getNbOfLines() {
	  return m_paraLines.size();
	}

	protected boolean getParaDirection() {
	  return m_paraDirection;
	}

	protected void setParaDirection(boolean flag) {
	  m_paraDirection = flag;
	}
	
	/**
	 * Lines with runs are drawn run by run, x advancing by each run's width, with links in the
	 * area's URL color and underlined two pixels below the baseline. Lines without runs are drawn
	 * trimmed in the paragraph color.
	 */
	protected void paintParagraph(Graphics g) {
	  FontMetrics fm = m_transcript.getFontMetrics();
	  // A line's y is its top, so the ascent is added to reach the text baseline.
	  int ascent = fm.getAscent();
	  
	  for (int idx = 0; idx < m_paraLines.size(); idx++) {
	    String lineText = getLineTextByLineNo(idx); 
	    Point p = getLinePosByLineNo(idx);
        ChatLine pline = getParaLine(idx);
        Vector vector = pline.getLineSegments();
        if(vector != null) 
		{
            int baseline = p.y + ascent;
            int x = p.x;
            for(int seg = 0; seg < vector.size(); seg++) 
			{
                int segStart = pline.getSegmentStart(seg);
                int segEnd = pline.getSegmentStart(seg + 1);
                boolean isURL = pline.segmentIsURL(seg);
                
                if(isURL)
				{
                	g.setColor(m_transcript.getArea().m_urlColor);
                }
                else
				{
                	g.setColor(m_paraColor);
                }
                            
                String segText = lineText.substring(segStart, segEnd);
				g.drawString(segText, x, baseline);
                int segWidth = fm.stringWidth(segText);
                
                if(isURL)
                        g.drawLine(x, baseline + 2, x + segWidth, baseline + 2);
                
                x += segWidth;
            }
        } 
		else 
		{
            g.setColor(m_paraColor);
            g.drawString(lineText.trim(), p.x, p.y + ascent);
        }
    }
}  	  
  	
	protected ChatLine getParaLine(int lineNo) {
		return (ChatLine)m_paraLines.elementAt(lineNo);
	}
	  
	protected Point getLinePosByLineNo(int lineNo) {
		return getParaLine(lineNo).getLinePosition(); 
	}
  
	protected Color getParaColor() {
	  	return m_paraColor;
	}

	protected void setParaColor(Color color) {
		m_paraColor = color;
	}

	public BreakIterator getCharBreakIterator()
	{
	  BreakIterator retVal = loadDynamic("getCharacterInstance");
	  if (retVal == null)
	    retVal = BreakIterator.getCharacterInstance();

	  return retVal;
	}
	
	public BreakIterator getLineBreakIterator() {
		 BreakIterator retVal = loadDynamic("getLineInstance");
		 if (retVal == null)
		   retVal = BreakIterator.getLineInstance();
		
		 return retVal;
	}
	
}
