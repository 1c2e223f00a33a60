/*
 * Forwards the add dialog's closing and closed events to the panel, which disposes it and clears
 * its reference so the next Add makes a new one.
 */
package com.pelrara.sametime.commui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class PrivacyPanelWindowListener extends WindowAdapter {

    final PrivacyPanel panel;

    PrivacyPanelWindowListener(PrivacyPanel panel) {
        this.panel = panel;
    }

    public void windowClosing(WindowEvent e) {
        panel.windowClosing(e);
    }


    public void windowClosed(WindowEvent e) {
        panel.windowClosed(e);
    }

}
