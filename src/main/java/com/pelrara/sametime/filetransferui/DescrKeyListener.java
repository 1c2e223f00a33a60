/*
 * Each Tab typed in the SendFileDialog description area trims its text, and the shared
 * m_isTabFromTA flag decides whether focus moves on.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DescrKeyListener extends KeyAdapter {
   final SendFileDialog dialog;
   DescrKeyListener(SendFileDialog mpm){
      dialog=mpm;
   }
   public void keyTyped( KeyEvent e ) {
      if ( e.getKeyChar() == KeyEvent.VK_TAB ) {
         String str = dialog.m_descrTxt.getText();
         // trim the string.
         dialog.m_descrTxt.setText( str.trim() );
         dialog.m_descrTxt.setCaretPosition( str.length() );
         // Flag set: focus moves to the next component and the flag clears. Flag clear: the Tab is
         // consumed and the flag is set, so two Tabs are needed to leave the area.
         if ( dialog.m_isTabFromTA ) {
            dialog.m_descrTxt.nextFocus();
            dialog.m_isTabFromTA = false;
         } else {
            e.consume();
            dialog.m_isTabFromTA = true;
         }
      }
   }
} // End of class DescrKeyListener
