/*
 * Drives the participant pop-up menu of a conference chat and adds Add to List and Edit Nickname
 * items to ChatController. createMenuItems loads the chatui bundle and builds both items, and
 * enablePopupItems rebuilds the menu for the current selection. actionPerformed turns the selected
 * nodes into users and passes them to the ChatFactory's AddToListListener. Both extra items appear
 * only when that listener exists.
 */
package com.pelrara.sametime.chatui.conf;

import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.ChatController;
import com.pelrara.sametime.chatui.AddToListListener;
import com.pelrara.sametime.chatui.ChatFactory;
import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The controller for a conference chat window
 * Handles menu events
 */

public class ConfController extends ChatController {

   /**
    * Taken once from the ChatUI component; it routes both actions and decides whether the extra
    * items are shown.
    */
   private ChatFactory m_factory;

   /**
    * Constructor
    * @param session STSession object used to get the @see ChatUI component
    * @param model the model for this conference chat
    */
   public ConfController(STSession session, AwarenessModel model) {
      super(model);
      ChatUI chat_ui = (ChatUI)session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
      m_factory = chat_ui.getChatFactory();
   }


   /**
    * Called when the user clicks on a pop-up menu
    * @param e the event from the GUI
    */

   public void actionPerformed(ActionEvent e) {

      // An event from any other source is ignored and never reaches the superclass; other pop-up
      // commands go to ChatController.
      if (e.getSource() == m_popup) {
         String action_command = e.getActionCommand();
         if (action_command == m_res.getString("MENUITEM_ADD_TO_LIST")) {
            STUser[] users = m_model.getUsersFromNodes(m_selectedNodes);
            handleAddToList(users);
            return;
         } else if (action_command == m_res.getString("MENU_EDIT")) {
	    STUser[] users = m_model.getUsersFromNodes(m_selectedNodes);
	    handleEditNickname(users);
	    return;
	 }
         else super.actionPerformed(e);
      }
   }

   protected void handleAddToList(STUser[] users) {
      AddToListListener listener = m_factory.getAddToListListener();
      if (listener != null) {
         listener.addToList(users);
      }
   }

   /**
    * Only the first selected user is passed on, so the array must hold at least one user; without
    * a listener nothing happens.
    */
   protected void handleEditNickname(STUser[] stusers) {
     AddToListListener addtolistlistener = m_factory.getAddToListListener();
     if(addtolistlistener != null)
       addtolistlistener.editNickname(stusers[0]);
   }

   private MenuItem m_addToList, m_editNickname;
   /**
    * Set only by createMenuItems, which must run before actionPerformed compares command strings
    * with it.
    */
   private STBundle m_res;


   protected void createMenuItems() {

      ResourceLoaderService res = (ResourceLoaderService)
         m_model.getSession().getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
      m_res = res.getBundle("properties/chatui");


      m_addToList = new MenuItem(m_res.getString("MENUITEM_ADD_TO_LIST"));
      m_editNickname = new MenuItem(m_res.getString("MENU_EDIT"));
      super.createMenuItems();
   }


   public void enablePopupItems(Vector v_users) {

      // Example: if one of two selected nodes is offline, Message is disabled even when
      // m_messageEnabled is true; an empty selection disables the phone-call item.
      boolean anyoffline = false;
      Enumeration e = v_users.elements();
      while (e.hasMoreElements()) {
         AwarenessNode node = (AwarenessNode)e.nextElement();
         if (!node.isOnline()) {
            anyoffline = true;
            break;
         }
      }

      m_popup.removeAll();
      m_popup.add(m_message);
      if (m_phoneServiceId != null) {
         m_popup.add(m_startPhoneCall);
         m_startPhoneCall.setEnabled(v_users.size() > 0);
      }
      if (m_factory.getAddToListListener() != null) {
         m_popup.addSeparator();
         m_popup.add(m_editNickname);
	 m_popup.add(m_addToList);
      }
      if (m_deleteEnabled) {
         m_popup.add(m_separator);
         m_popup.add(m_remove);
      }
      m_message.setEnabled(!anyoffline && m_messageEnabled);
   }

}
