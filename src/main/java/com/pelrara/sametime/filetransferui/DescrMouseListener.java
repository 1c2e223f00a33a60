/*
 * Any click in the SendFileDialog description area sets the shared m_isTabFromTA flag, so the next
 * Tab typed there moves focus instead of being swallowed.
 */
package com.pelrara.sametime.filetransferui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DescrMouseListener extends MouseAdapter {
   final SendFileDialog dialog;
   public void mouseClicked( MouseEvent e ) {
      dialog.m_isTabFromTA = true;
   }
   DescrMouseListener(SendFileDialog mpm){
      dialog=mpm;
   }


} // End of class DescrMouseListener
