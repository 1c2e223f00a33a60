/*
 * Closes a DirectoryDialog when its window is closed.
 */
package com.pelrara.sametime.commui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DirectoryDialogWindowListener extends WindowAdapter {

  final DirectoryDialog dialog;

  DirectoryDialogWindowListener( DirectoryDialog dialog ) {
    this.dialog = dialog;
  }

  /**
   * Hides the dialog and then disposes it, so its native window resources are released.
   */
  public void windowClosing( WindowEvent e ) {
    dialog.setVisible(false);
    dialog.dispose();
  }
}
