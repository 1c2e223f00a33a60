/*
 * Hides the privacy dialog when its window is closed, as Cancel does, without disposing it.
 */
package com.pelrara.sametime.commui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PrivacyDialogWindowListener extends WindowAdapter {

    final PrivacyDialog dialog;

    PrivacyDialogWindowListener(PrivacyDialog dialog) {
        this.dialog = dialog;
    }

    public void windowClosing(WindowEvent e) {
        dialog.setVisible(false);
    }

}
