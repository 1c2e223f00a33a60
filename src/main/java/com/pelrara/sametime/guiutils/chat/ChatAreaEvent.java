/*
 * Carries either a clicked URL or a pair of selection and content flags from ChatArea to its
 * listeners; each constructor sets only its own fields, so the others stay null or false.
 */
package com.pelrara.sametime.guiutils.chat;

import java.util.EventObject;

/**
* Carry data and status information to and from the ChatArea
*
*/

public class ChatAreaEvent extends EventObject
{
  public boolean getSelectionStatus() { return m_selectionStatus; }
  private String m_url;
  private boolean m_selectionStatus;
  private boolean m_contentStatus;

  ChatAreaEvent(Object source, String urlString)
  {
  	super(source);
    m_url = urlString;
  }

  ChatAreaEvent(Object source, boolean bSelection, boolean bContent)
  {
  	super(source);
    m_selectionStatus = bSelection;
    m_contentStatus = bContent;
  }

  public String getURL()
  {
    return m_url;
  }

  public boolean getContentStatus()
  {
    return m_contentStatus;
  }

}
