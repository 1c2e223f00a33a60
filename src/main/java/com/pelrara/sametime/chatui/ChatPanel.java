/*
 * Holds an ImPanel or a ConfPanel for one ChatModel and forwards editing, clipboard, focus and
 * listener calls to whichever inner panel is current, with a cast chosen by m_isInConfMode. It
 * listens to the model, and when the model switches to a conference it replaces the ImPanel with a
 * ConfPanel and moves over the text modifier, the chat edit listeners and the chat area listeners.
 * The one-argument constructor starts in conference mode and the three-argument one starts in IM
 * mode.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.chatui.conf.ConfPanel;
import com.pelrara.sametime.chatui.im.ImPanel;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.chat.ChatAreaListener;
import com.pelrara.sametime.guiutils.chat.ChatSendField;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.util.Vector;

public class ChatPanel extends Panel implements ChatModelListener {

	/**
	 * Its class must match m_isInConfMode, because each forwarding method casts on that flag.
	 */
	private Panel m_panel = null;

	private boolean m_isInConfMode = false;

	private ChatModel m_model;
	/**
	 * Kept here so that they can be re-added to a new ConfPanel. Chat edit listeners are read back
	 * from the ImPanel instead.
	 */
	private Vector m_chatAreaListeners = new Vector();
	/**
	 * Kept so that a ConfPanel created on a switch gets the same modifier.
	 */
	private TextModifier m_textModifier;

	public void addChatAreaListener(ChatAreaListener l) {
		if (m_isInConfMode)
			((ConfPanel) m_panel).addChatAreaListener(l);
		else
			((ImPanel) m_panel).addChatAreaListener(l);

		m_chatAreaListeners.addElement(l);
	}

	public void requestFocus() {
		m_panel.requestFocus();
	}

	public void switchToConference() {
		// Expects the current panel to be an ImPanel; its listeners are read before m_panel is
		// replaced.
		Vector chatEditListeners = ((ImPanel) m_panel).getChatEditListeners();

		m_isInConfMode = true;
		m_panel = new ConfPanel(m_model);
		
		((ConfPanel)m_panel).setTextModifier(m_textModifier);

		for (int i = 0; i < chatEditListeners.size(); i++) {
			ChatEditListener l = (ChatEditListener) chatEditListeners
					.elementAt(i);
			// m_isInConfMode is already true, so this adds the listener to the new ConfPanel.
			addChatEditListener(l);
		}

		for (int i = 0; i < m_chatAreaListeners.size(); i++) {
			ChatAreaListener l = (ChatAreaListener) m_chatAreaListeners
					.elementAt(i);
			((ConfPanel) m_panel).addChatAreaListener(l);
		}

		// arrange() removes the old ImPanel and shows the ConfPanel.
		arrange();
	}
	
	/**
	 * A switch to a meeting leaves the panel as it is.
	 */
	public void switchToMeeting(MeetingInfo mi) {
	}

	public ChatPanel(ChatModel model) {
		m_isInConfMode = true;
		m_panel = new ConfPanel(model);
		m_model = model;
		m_model.addChatModelListener(this);

		arrange();
	}

	public ChatPanel(ChatModel model, boolean setSplitDirectionVerticalByDefault, String defString) {
		m_isInConfMode = false;
		m_panel = new ImPanel(model, setSplitDirectionVerticalByDefault, defString);
		m_model = model;
		m_model.addChatModelListener(this);

		arrange();
	}

	public void paste() {
		if (m_isInConfMode)
			((ConfPanel) m_panel).paste();
		else
			((ImPanel) m_panel).paste();
	}

	public void setVisible(boolean on) {
		if (m_isInConfMode)
			((ConfPanel) m_panel).setVisible(on);
		else
			((ImPanel) m_panel).setVisible(on);
	}

	public void setTextModifier(TextModifier textModifier) {
		m_textModifier = textModifier;

		if (m_isInConfMode)
			((ConfPanel) m_panel).setTextModifier(textModifier);
		else
			((ImPanel) m_panel).setTextModifier(textModifier);
	}

	/**
	 * Chat edit listeners are not tracked here, so only the current inner panel forgets this one.
	 */
	public void removeChatEditListener(ChatEditListener l) {
		if (m_isInConfMode)
			((ConfPanel) m_panel).removeChatEditListener(l);
		else
			((ImPanel) m_panel).removeChatEditListener(l);
	}

	private void arrange() {
		// Clearing first keeps a single inner panel in the center after a switch.
		removeAll();
		setLayout(new BorderLayout());
		add(m_panel, BorderLayout.CENTER);
		validate();
	}

	public STUser[] getSelectedUsers() {
		// No filtering of external users.
		return getSelectedUsers(false, new STBoolean(false));
	}

	public STUser[] getSelectedUsers(boolean isForAllAction,
			STBoolean external) {

		if (m_isInConfMode) {
			STUser[] users = ((ConfPanel) m_panel).getSelectedUsers();

			// For all-actions, external users are dropped and external is set to true. Example: [A
			// internal, B external] returns [A] with external true. external is never set back to
			// false here.
			if (isForAllAction) {
				Vector filteredUsers = new Vector();

				for (int i = 0; i < users.length; i++) {
					if (!users[i].isExternalUser())
						filteredUsers.addElement(users[i]);
					else
						external.setValue(true);
				}

				users = new STUser[filteredUsers.size()];
				filteredUsers.copyInto(users);
			}

			return users;
		}

		// In IM mode the arguments are ignored and the result holds just the partner.
		STUser[] users = new STUser[1];
		users[0] = m_model.getPartner();
		return users;
	}

	public void copy() {
		if (m_isInConfMode)
			((ConfPanel) m_panel).copy();
		else
			((ImPanel) m_panel).copy();
	}

	public void sendAllText() {
		if (m_isInConfMode)
			((ConfPanel) m_panel).sendAllText();
		else
			((ImPanel) m_panel).sendAllText();
	}

	public ChatSendField getChatSendField() {
		if (m_isInConfMode)
			return ((ConfPanel) m_panel).getChatSendField();
		else
			return ((ImPanel) m_panel).getChatSendField();
	}

	public void addChatEditListener(ChatEditListener l) {
		if (m_isInConfMode)
			((ConfPanel) m_panel).addChatEditListener(l);
		else
			((ImPanel) m_panel).addChatEditListener(l);
	}

	public void clearAll() {
		if (m_isInConfMode)
			((ConfPanel) m_panel).clearAll();
		else
			((ImPanel) m_panel).clearAll();
	}


	public void removeChatAreaListener(ChatAreaListener l) {
		if (m_isInConfMode)
			((ConfPanel) m_panel).removeChatAreaListener(l);
		else
			((ImPanel) m_panel).removeChatAreaListener(l);

		// Removed here too, so a later switch does not re-add it.
		m_chatAreaListeners.removeElement(l);
	}

	public void cut() {
		if (m_isInConfMode)
			((ConfPanel) m_panel).cut();
		else
			((ImPanel) m_panel).cut();
	}
}
