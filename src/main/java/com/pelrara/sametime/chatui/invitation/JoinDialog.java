/*
 * A non-modal invitation dialog that builds its labels, a read-only text area and three buttons,
 * then packs and shows itself in the constructor. Button presses arrive in actionPerformed and are
 * told apart by their localized labels from the chatui bundle. Respond only notifies the listener
 * and leaves the dialog open. Join, Close and the window's close all go through close, which
 * disposes of the dialog before telling the listener which way it ended.
 */
package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Shows an invitation to a meeting (its name, the invitation text, whether it is secure) and
 * shows itself at once. Join and Close (also the window's close) end it; Respond opens a chat
 * with the inviter and leaves it open.
 */
public class JoinDialog extends Dialog implements ActionListener
{
	private JoinDialogListener m_listener;
	private STBundle m_res;

	public JoinDialog(Frame owner, String title, String inviterName, MeetingTypes type,
		String meetingDisplayName, String joinText, boolean encrypted, STSession session,
		JoinDialogListener listener, STUser inviter)
	{
		super(owner, title, false);
		m_listener = listener;
		m_res = ((ResourceLoaderService) session.getCompApi(
			"com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/chatui");

		setLayout(new BorderLayout(0, 4));
		Panel info = new Panel(new GridLayout(0, 1));
		info.add(new Label(m_res.getString("LBL_MEETING_NAME") + " " + meetingDisplayName));
		// The secure label is added only for an encrypted meeting, so the info panel has two or
		// three rows.
		if (encrypted)
			info.add(new Label(m_res.getString("LBL_SECURE")));
		info.add(new Label(m_res.getString("LBL_INVITATION")));
		add("North", info);
		TextArea text = new TextArea(joinText, 4, 30, TextArea.SCROLLBARS_VERTICAL_ONLY);
		text.setEditable(false);
		add("Center", text);
		add("South", new ButtonsPanel(new String[] { m_res.getString("BTN_LBL_JOIN"),
			m_res.getString("BTN_LBL_RESPOND"), m_res.getString("BTN_LBL_CLOSE") }, this));
		// Closing the window counts as Close, so the listener always hears exactly one of join or
		// close when the dialog ends.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event) {
				close(false);
			}
		});
		pack();
		setVisible(true);
	}

	public void actionPerformed(ActionEvent event)
	{
		String cmd = event.getActionCommand();
		// Commands are compared with the bundle strings; any label other than Respond or Join,
		// including Close, is handled as a close.
		if (cmd.equals(m_res.getString("BTN_LBL_RESPOND")))
			m_listener.joinDlgRespondButtonPressed(this);
		else
			close(cmd.equals(m_res.getString("BTN_LBL_JOIN")));
	}

	private void close(boolean join)
	{
		// The dialog is disposed before the listener is called, so a listener that opens a chat or
		// meeting no longer has this dialog in front of it.
		dispose();
		if (join)
			m_listener.joinDlgJoinButtonPressed(this);
		else
			m_listener.joinDlgCloseButtonPressed(this);
	}
}
