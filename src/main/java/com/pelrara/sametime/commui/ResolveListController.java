/*
 * Turns a pick in the resolve panel's awareness list into a choice. Enter with one selected node,
 * or a double-click, casts that node's key to an STUser and reports it to the listener with no
 * name. The popup menu offers only the message item.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.awarenessui.ChatController;
import com.pelrara.sametime.awarenessui.list.AwarenessList;
import com.pelrara.sametime.awarenessui.list.AwarenessListModel;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.tree.TreeNode;

import java.awt.event.KeyEvent;

class ResolveListController extends ChatController {

	private ResolveListListener m_resolveView;

	/**
	 * Constructor
	 * @param list The <code>AwarenessList</code> to associate with
	 * @param resolveView The <code>ResolvePanel</code> to associate with
	 */
	public ResolveListController (AwarenessList list, ResolveListListener resolveView) {
		super((AwarenessListModel)list.getModel());

		m_resolveView = resolveView;
	}

	public void keyPressed(KeyEvent ke) {
		// Enter acts only when exactly one node is selected; with none or several it does nothing.
		if (ke.getKeyCode() == KeyEvent.VK_ENTER && m_selectedNodes != null && m_selectedNodes.size() == 1) {
			nodeDoubleClicked((TreeNode)m_selectedNodes.firstElement());
		}
	}

	protected void initPopup() {
		m_popup.add(m_message);
	}

	public void nodeDoubleClicked(TreeNode treeNode) {
		STUser user;

		user = (STUser)treeNode.getKey();
		// The name is left null, so ResolvePanel.stObjectSelected substitutes the name it stored
		// in showMatches.
		m_resolveView.stObjectSelected(null, user);
	}
}
