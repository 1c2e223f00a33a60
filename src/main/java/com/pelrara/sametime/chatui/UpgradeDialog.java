/*
 * A non-modal dialog with one checkbox per meeting tool and OK and Cancel buttons. When OK is
 * pressed, the checked tools become a Vector of Integer activity ids that is passed to the owning
 * ChatFrame's upgrade. Any button disposes of the dialog, and the window listener handles the
 * window's own close.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Dialog of a chat frame that picks the meeting tools to add to the chat; OK hands their
 * activity ids to the frame's upgrade.
 */
class UpgradeDialog extends Dialog implements ActionListener
{
	private ChatFrame m_owner;
	private STBundle m_res;
	private Checkbox[] m_tools;
	/**
	 * ACTIVITIES and LABELS are parallel arrays: index i pairs an activity id with the bundle key
	 * of its checkbox label, so both must keep the same length and order.
	 */
	private static final int[] ACTIVITIES = { ChatConstants.ST_AUDIO_ACTIVITY,
		ChatConstants.ST_VIDEO_ACTIVITY, ChatConstants.ST_SCREEN_SHARE_ACTIVITY,
		ChatConstants.ST_WHITEBOARD_ACTIVITY };
	private static final String[] LABELS = { "LBL_AUDIO", "LBL_VIDEO", "LBL_SCREEN_SHARE",
		"LBL_WHITE_BOARD" };

	UpgradeDialog(ChatFrame owner, STSession session, String title)
	{
		super(owner, title, false);
		m_owner = owner;
		m_res = ((ResourceLoaderService) session.getCompApi(
			"com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/chatui");

		setLayout(new BorderLayout(0, 4));
		add("North", new Label(m_res.getString("TOOLS_HEADER")));
		Panel tools = new Panel(new GridLayout(0, 1));
		m_tools = new Checkbox[ACTIVITIES.length];
		for (int i = 0; i < ACTIVITIES.length; i++) {
			m_tools[i] = new Checkbox(m_res.getString(LABELS[i]));
			tools.add(m_tools[i]);
		}
		add("Center", tools);
		add("South", new ButtonsPanel(new String[] { m_res.getString("BTN_LBL_OK"),
			m_res.getString("BTN_LBL_CANCEL") }, this));
		addWindowListener(new UpgradeDialogWindowListener(this));
		pack();
	}

	public void actionPerformed(ActionEvent event)
	{
		// The button is identified by its label text from the bundle, so OK is recognized only if
		// the command equals that same localized string.
		if (m_res.getString("BTN_LBL_OK").equals(event.getActionCommand())) {
			Vector activities = new Vector();
			for (int i = 0; i < ACTIVITIES.length; i++) {
				if (m_tools[i].getState())
					activities.addElement(new Integer(ACTIVITIES[i]));
			}
			// With no box checked, upgrade is not called at all; for example, checking only video
			// passes a one-element Vector holding the video activity id.
			if (activities.size() > 0)
				m_owner.upgrade(activities);
		}
		// Runs for OK and Cancel alike, so the dialog closes whichever button is pressed.
		dispose();
	}
}
