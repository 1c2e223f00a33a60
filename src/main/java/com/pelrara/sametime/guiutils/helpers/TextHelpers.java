package com.pelrara.sametime.guiutils.helpers;

import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Static class used for accessing String helpers.
 */
public final class TextHelpers {
  /**
   * Read once when the class loads, so later changes to the default locale do not affect line
   * breaking.
   */
  static private Locale  currentLocale = Locale.getDefault();

  /**
   * Converts a vector of strings to a single string by concatening the
   * vector strings into one.
   * @param aligned contains un-aligned lines.
   * @return single string representing the passed in vector
   */
  static public String dealignParagraph(Enumeration aligned) {
    // Convert un-aligned paragraph into proper paragraph
    String  r = (String)aligned.nextElement();
    // A line ending in '~' is a word that alignParagraph split mid-word, so the marker is dropped
    // and the next line joined directly. Other lines are joined as is, because word breaks keep
    // their trailing whitespace. The first element is read unconditionally, so the enumeration
    // must not be empty.
    while (aligned.hasMoreElements())
      if ( r.charAt(r.length()-1) == '~' )
        r = r.substring(0, r.length()-1) + (String)aligned.nextElement();
      else
        r = r + (String)aligned.nextElement();
    return r;
  }

  /**
   * Given a paragraph of text split the paragraph into appropriate lines.
   * @param type - type of line, normal, server, etc.
   * @param nickname of person paragraph is from.
   * @param text paragraph of text.
   * @param width specifies the number of pixels available for line breaking
   * @param hptr points to the height, incremented by the height of the added lines
   * @param lineheight of a single line in the paragraph in pixels
   * @param fontmetrics passed in for an accurate pixel width
   * @return Vector of paragraph lines.  Actual width does not exclude margin
   * space, or scroll bars.
   */
  static public Vector  alignParagraph(Integer type, String nickname,
      String text, int width, int hptr[], int lineheight, FontMetrics fontmetrics)
  {
    // Empty text gives null rather than an empty vector, and hptr is left unchanged.
    if ( text.length() == 0 )
      return null;

    // Split text into appropriately sized lines
    Vector  alignedParagraph = new Vector();

    String  cvtd;
    String  portion;

    // Elements 0 and 1 are the type and nickname, which is why only size()-2 lines count toward
    // the height.
    alignedParagraph.addElement(type);
    alignedParagraph.addElement(nickname);
    // Narrower than 50 pixels, no wrapping is done: the whole text becomes one line and one
    // lineheight is added.
    if ( width < 50 ) {
      alignedParagraph.addElement(text);
      // Adds the height of the one unwrapped line.
      hptr[0] += lineheight*(alignedParagraph.size() - 2);
      return alignedParagraph;
    }

    // Line-break boundaries make each portion a word plus its trailing whitespace, so joined lines
    // rebuild the text exactly.
    BreakIterator bi = BreakIterator.getLineInstance(currentLocale);
    bi.setText(text);

    cvtd = "";
    int start = bi.first();
    for (int end = bi.next();
         end != BreakIterator.DONE;
         start = end, end = bi.next()) {
      portion = text.substring(start,end);

      // If no data, set as remainder and continue parsing
      if ( cvtd.equals("") ) {
        cvtd = portion;
      }
      // Else see if remainder + data of word would be larger than fits, if
      // so output line and set word as remainder
      else if ( fontmetrics.stringWidth(cvtd+portion) > width) {
        // The pending line is emitted without the new word, which then starts the next line.
        alignedParagraph.addElement(cvtd);
        cvtd = portion;
      }
      // Else merely tack on word
      else
        cvtd += portion;

      // Check to see if longer than width, if so split to multiple lines
      while (fontmetrics.stringWidth(cvtd) > width) {
        // A single word wider than width is chopped from its end until the rest plus '~' fits.
        // With 10px per character and width 60, "abcdefghij" gives "abcde~" and carries "fghij".
        // The loop repeats while the carried tail is still too wide.
        String line = "";
        do {
          line = cvtd.charAt(cvtd.length()-1) + line;
          cvtd = cvtd.substring(0, cvtd.length()-1);
        } while (fontmetrics.stringWidth(cvtd+"~") > width);
        alignedParagraph.addElement(cvtd+"~");
        cvtd = line;
      }

    }

    // Output remainder if any
    if ( cvtd.length() > 0 )
      alignedParagraph.addElement(cvtd);
    // Increment height
    hptr[0] += lineheight*(alignedParagraph.size()-2);
    // Return results
    return alignedParagraph;
  }

  /**
   * Given a paragraph of text split the paragraph into appropriate lines.
   * @param text paragraph of text.
   * @param width specifies the number of pixels available for line breaking
   * @param fontmetrics passed in for an accurate pixel width
   * @return Vector of paragraph lines.  Actual width does not exclude margin
   * space, or scroll bars.
   */
  static public Vector  alignParagraph(String text, int width, FontMetrics fontmetrics) {
    // Same algorithm as the other overload, but without type and nickname entries and without
    // height tracking. Empty text gives null.
    if ( text.length() == 0 )
      return null;

    // Split text into appropriately sized lines
    Vector  alignedParagraph = new Vector();

    String  cvtd;
    String  portion;

    // Below 50 pixels the text is returned unwrapped as a single line.
    if ( width < 50 ) {
      alignedParagraph.addElement(text);
      return alignedParagraph;
    }

    BreakIterator bi = BreakIterator.getLineInstance(currentLocale);
    bi.setText(text);

    cvtd = "";
    int start = bi.first();
    for (int end = bi.next();
         end != BreakIterator.DONE;
         start = end, end = bi.next())
    {
      portion = text.substring(start,end);

      // If no data, set as remainder and continue parsing
      if ( cvtd.equals("") ) {
        cvtd = portion;
      }
      // Else see if remainder + data of word would be larger than fits, if
      // so output line and set word as remainder
      else if ( fontmetrics.stringWidth(cvtd+portion) > width) {
        alignedParagraph.addElement(cvtd);
        cvtd = portion;
      }
      // Else merely tack on word
      else
        cvtd += portion;

      // Check to see if longer than width, if so split to multiple lines
      while (fontmetrics.stringWidth(cvtd) > width) {
        String line = "";
        do {
          line = cvtd.charAt(cvtd.length()-1) + line;
          cvtd = cvtd.substring(0, cvtd.length()-1);
        } while (fontmetrics.stringWidth(cvtd+"~") > width);
        alignedParagraph.addElement(cvtd+"~");
        cvtd = line;
      }

    }

    // Output remainder if any
    if ( cvtd.length() > 0 )
      alignedParagraph.addElement(cvtd);

    // Return results
    return alignedParagraph;
  }

  /**
   * Truncates text to designated length and appends ... in the case
   * that it was shortened.
   * @param text String to truncate.
   * @param fontMetrics font metrics string is set in
   * @param pixelLength designated length to shorted string to.
   * @return truncated string. Returns empty string in the case width is too
   * small to see text.
   */
  static public final String  truncateText(String text,
                                           FontMetrics fontMetrics,
                                           int pixelLength)
  {
    // Text strictly narrower than pixelLength is returned untouched, with no "..." added.
    if (fontMetrics.stringWidth(text) < pixelLength)
      return text;
    String  shortened = text;
    // Drops one character at a time and re-measures with "..." appended. If even one character
    // plus "..." does not fit, "" is returned.
    while (fontMetrics.stringWidth(shortened) >= pixelLength) {
      if (text.length() == 1) return "";
      text = text.substring(0, text.length() - 1);
      shortened = text + "...";
    }
    return shortened;
  }
}
