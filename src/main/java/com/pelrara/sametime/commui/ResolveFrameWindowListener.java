/*
 * On window close, calls the resolve panel's cleanUp and then disposes the frame, whereas a
 * successful resolve only hides it.
 */
package com.pelrara.sametime.commui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ResolveFrameWindowListener extends WindowAdapter {

    final ResolveFrame frame;

    ResolveFrameWindowListener(ResolveFrame frame) {
        this.frame = frame;
    }

    public void windowClosing(WindowEvent e) {

        frame.m_resolve.cleanUp();
        frame.dispose();
    }
}
