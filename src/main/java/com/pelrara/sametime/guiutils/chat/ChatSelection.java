/*
 * A paragraph index and a character offset, ordered first by paragraph and then by offset, like a
 * text position. ChatParagraph also stores line runs in it, using the paragraph field as a run
 * kind.
 */
package com.pelrara.sametime.guiutils.chat;

/**
 * A position in the transcript: a paragraph index and an offset.
 *
 */
public class ChatSelection {
	  protected int m_paraIdx;
	  protected int m_offset;

	  protected ChatSelection(int paraIdx, int offset) {
	    m_paraIdx = paraIdx;
	    m_offset = offset;
	  }

	  /**
	   * Copies both int fields, so later changes to pos do not affect the copy.
	   */
	  protected ChatSelection(ChatSelection pos) {
	    m_paraIdx = pos.m_paraIdx;
	    m_offset = pos.m_offset;
	  }

	  /**
	   * Lexicographic: (3,0) is greater than (2,99), and equal pairs are neither greater nor less.
	   */
	  protected boolean greaterThan(ChatSelection pos) {
	    return ((m_paraIdx > pos.m_paraIdx) || ((m_paraIdx == pos.m_paraIdx) && (m_offset > pos.m_offset)));
	  }

	  protected boolean lessThan(ChatSelection pos) {
	    return ((m_paraIdx < pos.m_paraIdx) || ((m_paraIdx == pos.m_paraIdx) && (m_offset < pos.m_offset)));
	  }
	  
	  /**
	   * Returns this only when it is strictly less, so a tie returns pos.
	   */
	  protected ChatSelection minSelection(ChatSelection pos) {
	    return (lessThan(pos))? this : pos;
	  }
	  
	  protected boolean greaterThanOrEqual(ChatSelection pos) {
	    return (greaterThan(pos) || equal(pos));
	  }

	  protected boolean lessThanOrEqual(ChatSelection pos) {
	    return (lessThan(pos) || equal(pos));
	  }

	  protected int getParaIdx() {
	    return m_paraIdx;
	  }

	  protected void setParaIdx(int paraIdx) {
	    m_paraIdx = paraIdx;
	  }
	  
	  protected void setSelection(ChatSelection pos) {
	    m_paraIdx = pos.m_paraIdx;
	    m_offset = pos.m_offset;
	  }
	  
	  protected void setSelection(int paraIdx, int offset) {
	    m_paraIdx = paraIdx;
	    m_offset = offset;
	  }

	  protected int getOffset() {
	    return m_offset;
	  }

	  protected void setOffset(int offset) {
	    m_offset = offset;
	  }

	  protected boolean equal(ChatSelection pos) {
	    return ((m_paraIdx == pos.m_paraIdx) && (m_offset == pos.m_offset));
	  }
	}
