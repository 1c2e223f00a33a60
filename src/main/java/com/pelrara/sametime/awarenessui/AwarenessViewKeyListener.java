/*
 * Forwards every key press from the tree view to the controller's keyPressed, where Enter messages
 * the current selection.
 */
package com.pelrara.sametime.awarenessui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class AwarenessViewKeyListener extends KeyAdapter {
   final AwarenessViewController controller;

   AwarenessViewKeyListener(AwarenessViewController controller) {
      this.controller = controller;
   }

   public void keyPressed(KeyEvent e) {
     controller.keyPressed(e);
   }
}
