/*
 * Closes the upgrade dialog by disposing it when the user closes its window; the dialog is the one
 * given to the constructor.
 */
package com.pelrara.sametime.chatui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UpgradeDialogWindowListener extends WindowAdapter {
   
   final UpgradeDialog m_dialog;

   UpgradeDialogWindowListener(UpgradeDialog upgradedialog) {
      this.m_dialog = upgradedialog;
   }

   public void windowClosing(WindowEvent windowevent) {
      m_dialog.dispose();
   }
}
