package com.pelrara.sametime.guiutils.chat;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.guiutils.helpers.GraphicsHelpers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;
import java.util.Vector;

/**
* This is a read-only notepad interface that formats text Paragraphs
* with Font and Color for the Sametime Client.<br>
* This component is for information only purposes and has no editing
* functions.<br>
*
*/

public final class ChatArea extends ScrollPane
{

 	private ChatTranscript m_transcript;
	private Vector m_chatAreaListeners = new Vector();
	/**
	 * Static, so setURLColor changes the URL color for every ChatArea at once.
	 */
	protected static Color m_urlColor = new Color(0, 128, 0);

  /**
  * Removes the current text selection.
  */
  public void removeSelection()
  {
 	 m_transcript.removeSelection();
  }

   /**
   * Adds the given ChatAreaListener
   * @param l ChatAreaListener
   */
  public void addChatAreaListener(ChatAreaListener l)
    { m_chatAreaListeners.addElement(l); }

  /**
  * Adds the given FocusListener
  */
  public void addFocusListener(FocusListener l)
    { m_transcript.addFocusListener(l); }

  /**
  * Returns the insets of the chat area.
  */

  public Insets getInsets()
    { return new Insets(2, 3, 2, 3); }

  /**
  * Creates a chat area.
  * @param lines, int, the number of lines
  * @param font, Font
  * @param fontSize, int
  * @param rb, a ResourceBundle
  */

  public ChatArea(int lines, Font font, int fontSize, ResourceBundle rb)
  {
    // AIX always shows scrollbars; other systems show them only as needed.
    super(StaticProps.m_bAIXOS ?  SCROLLBARS_ALWAYS : SCROLLBARS_AS_NEEDED);

	Debug.println("We are running on AIX = "+StaticProps.m_bAIXOS);

    // The transcript gets this area as its parent before it is added as the only child of the
    // scroll pane.
    m_transcript = new ChatTranscript(this, lines, font, fontSize, rb);

    add(m_transcript);

  }

  /**
  * Creates a chat area.
  * @param lines, int, the number of lines
  * @param font, Font
  * @param fontSize, int
  * @param lastmessage, may be null
  * @param sessionEnd, may be null
  */

 public ChatArea(int lines, Font font, int fontSize, String lastMsg, String sessionEnd)
 {
	super(StaticProps.m_bAIXOS ?  SCROLLBARS_ALWAYS : SCROLLBARS_AS_NEEDED);

	Debug.println("We are running on AIX = "+StaticProps.m_bAIXOS);

	m_transcript = new ChatTranscript(this, lines, font, fontSize, lastMsg, sessionEnd);

	add(m_transcript);
 }

    public ChatArea(int lines, Font font, int fontSize)
  {
    super(StaticProps.m_bAIXOS ?  SCROLLBARS_ALWAYS : SCROLLBARS_AS_NEEDED);

	Debug.println("We are running on AIX = "+StaticProps.m_bAIXOS);

    m_transcript = new ChatTranscript(this, lines, font, fontSize, null);

    add(m_transcript);
  }


  /**
  * Write a message to the text area that is indented and starts in a new line.
  * @param message String the body of the paragraph to write
  * @param color  Color the user's name in the indicated color.
  */

  public synchronized void writeSeparator(String message, Color color)
  {
    // Emptiness is read before adding, so contentChanged(true) fires only on the change from empty
    // to non-empty.
    boolean wasEmpty = isEmpty();

    // A separator is a paragraph with an empty user name.
    m_transcript.addParagraph(color, "", message);

	if(wasEmpty)
        contentChanged(true);
  }

  /**
  * Notify the client that the selection status of the
  * text has changed.
  * @param boolean true, if selection is not empty
  *
  */

  protected void statusChanged(boolean bSelectionStatus)
  {
	// Selection events always carry a content status of false.
	ChatAreaEvent e = new ChatAreaEvent(this, bSelectionStatus, false);
	for(int i=0; i<m_chatAreaListeners.size(); i++)
	{
      ((ChatAreaListener) m_chatAreaListeners.elementAt(i)).chatAreaStatusChanged(e);
	}
  }

  public void setURLColor(Color color)
  {
  	m_urlColor = color;
  }

  /**
  * Draws the 3D border around the chat area.
  */
  public void paint(Graphics g)
    {
    // Drawn one pixel in from the left and across the full height of the area.
    GraphicsHelpers.draw3dRect(g, 1, 0, getSize().width-1, getSize().height, false);
    }


 /**
 * Write a message to the text area that is indented and starts in a new line.
 * @param userName String the name of the message sender
 * @param message String the body of the paragraph to write
 * @param color  Color the user's name in the indicated color.
 */

    public synchronized void write(String userName, String message, Color color)
    {
        // Same empty-to-non-empty check as writeSeparator.
        boolean wasEmpty = isEmpty();
        m_transcript.addParagraph(color, userName, message);

        if(wasEmpty)
            contentChanged(true);

    }

   /**
  * Update the contents of the notepad
  */

  public void update(Graphics g)
    { paint(g); }

  /**
   * Copies only the current selection to the clipboard.
   */
  public void copy()
  {
  	m_transcript.copySelectionToClip();
  }

  public String[] getAllText()
  {
    return m_transcript.getAllText();
  }

 /**
  * Allows the client to select all text in the ChatArea.
  */

  public void selectAll()
  {
    // Focus is requested before selecting.
    m_transcript.requestFocus();
    m_transcript.selectAll();
  }

  public Object getEventSource()
  {
    // Events come from the transcript component, not from this scroll pane.
    return (Object)m_transcript;
  }


  /**
  * Returns the preferred size of the ChatArea
  */

  public Dimension getPreferredSize()
  {
    // Fixed at 280 by 90 whatever line count was passed; getMinimumSize returns the same.
    return new Dimension(280, 90);
  }

  /**
  * Removes the given ChatAreaListener
  */

  public void removeChatAreaListener (ChatAreaListener l)
  {
    m_chatAreaListeners.removeElement(l);
  }

  /**
  * Clears the ChatArea of all paragraphs.
  */

  public void clear()
  {
  	// The selection is dropped before the paragraphs are cleared.
  	removeSelection();
    m_transcript.clear();
    // Fires on every clear, even if the area was already empty.
    contentChanged(false);
  }

  /**
  * Notify the client that a URL has been selected for
  * processing.
  * @param String, the text representation of the URL.
  *
  */

  protected void requestURL(String urlString)
  {
	ChatAreaEvent e = new ChatAreaEvent(this, urlString);
    for(int i=0; i<m_chatAreaListeners.size(); i++)
	{
      ((ChatAreaListener) m_chatAreaListeners.elementAt(i)).chatURLClicked(e);
	}
  }

    /**
  * Returns the minimum size of the ChatArea
  */

  public Dimension getMinimumSize()
    { return getPreferredSize(); }

 /**
 * @return true if the transcript is empty.
 */

    public boolean isEmpty()
    {
        return m_transcript.empty();
    }

  /**
  * Notfies client of any text change.
  * Generally only change from empty or zero text.
    */
  private void contentChanged(boolean bContent)
  {
	// Content events always carry a selection status of false, so listeners should read only the
	// status that matches the callback.
	ChatAreaEvent e = new ChatAreaEvent(this, false, bContent);
      for(int i=0; i<m_chatAreaListeners.size(); i++)
    	((ChatAreaListener) m_chatAreaListeners.elementAt(i)).chatAreaContentChanged(e);
  }


  /**
  * Returns a String representing the current text selection, if any.
  */

  public String getSelectedText()
  {
    return m_transcript.getSelectedText();
  }


}
