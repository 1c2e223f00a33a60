/*
 * Carries the state of a ChatSendField to listeners. Each constructor fills a different part: the
 * submitted text, the empty and selected flags, or only the source; fields left unset keep their
 * defaults.
 */
package com.pelrara.sametime.guiutils.chat;

import java.util.EventObject;

public class ChatSendFieldEvent
extends EventObject {

	private String m_msg;
	private boolean m_isEmpty;
	private boolean m_isSelected;

	public boolean getIsEmpty() {
		return m_isEmpty;
	}

	public ChatSendFieldEvent(Object source, String msg) {
		super(source);
		m_msg = msg;
	}

	public ChatSendFieldEvent(Object source, boolean isEmpty, boolean isSelected) {
		super(source);
		m_isEmpty = isEmpty;
		m_isSelected = isSelected;
	}

	public ChatSendFieldEvent(Object source) {
		super(source);	
	}

	public String getMsg() {
		return new String(m_msg);
	}

	public boolean getIsSelected() {
		return m_isSelected;
	}
}
