/*
 * A fixed-size window, centred on the screen, that shows two lines of instruction text above a
 * CapabilitiesList of the given users and a single Close button. The constructor first builds the
 * layout, which creates the list and loads the bundle, then installs the keyboard handler on the
 * sub-components and a window-closing listener, and finally adds the users. The close box, the
 * button, Enter, Escape and the close mnemonic all go through setVisible(false), which disposes
 * the list and the window, so a dialog serves a single showing.
 */
package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.TextPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * The ToolsDialog provides a dialog for displaying the tool capabilities settings.
 *
 * @hidden
 */
public class ToolsDialog extends Frame {

    private CapabilitiesList m_list; /** the CapabilitiesList component */

    private static final int DEFAULT_WIDTH  = 350;
    private static final int DEFAULT_HEIGHT = 300;

    private ResourceLoaderService m_loader; /** Resource loader service */
    private STBundle m_res;                 /** local Sametime resource bundle */

    /**
     * Adds 5 pixels to the bottom inset reported by the frame and leaves the other sides
     * unchanged.
     */
    public java.awt.Insets getInsets() {
        Insets old = super.getInsets();
        return new Insets(old.top, old.left, old.bottom+5, old.right);
    }


    /**
     * Creates the dialog listing the capabilities of the given users
     */
    public ToolsDialog(STSession session, STUser[] users) {

      // initLayout must run first: it creates m_list and loads m_res, both needed by the key
      // handler and by addUsers below.
      initLayout(session);

      AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());
      /**
       * Add the listener to close the dialog
       */
      addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
              ToolsDialog.this.setVisible(false);
          }
      });

      m_list.addUsers(users);
    }

    /**
     * Hiding releases the list and then the frame; m_list is set to null so a second hide, such as
     * a window close after Escape, does not dispose again.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (!b && m_list != null) {
            m_list.dispose();
            m_list = null;
            dispose();
        }
    }

    /**
     * Initialize the Graphic resources for the layout
     */
    protected void initLayout(STSession session) {

        // The bundle is loaded before anything that reads a label from it.
        m_res = ((ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp"))
                .getBundle("properties/awarenessui");

        // Create the dialog layout
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setLayout(new BorderLayout(0,0));
        setResizable(false);

        /* Center the dialog */
        Dimension dim   = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        // Centres using the size just set; for example on a 1024 by 768 screen the 350 by 300
        // window is placed at (337, 234).
        setLocation((dim.width-dialogSize.width)/2, (dim.height-dialogSize.height)/2);

        setTitle(m_res.getString ("AVAILABLE_TOOLS_DLG_TITLE"));
        setBackground(SystemColor.control);

        // North Panel which contains instructions
        Panel instPanel = new Panel();
        instPanel.setLayout(new BorderLayout(0,6));

        TextPanel text = new TextPanel(new String[] {m_res.getString ("TOOLS_DLG_TEXT_1")});
        text.setVGap(2);
        text.setHGap(2);
        instPanel.add(text, BorderLayout.NORTH);

        text = new TextPanel(new String[] {m_res.getString ("TOOLS_DLG_TEXT_2")});
        text.setVGap(0);
        text.setHGap(2);
        instPanel.add(text, BorderLayout.CENTER);

        add(instPanel, BorderLayout.NORTH);

        /* Panel to display the capabilities table */
        Panel capabilityPanel = new Panel();
        capabilityPanel.setLayout(new BorderLayout(0,5));

        // Built with selectable false, as the second constructor argument.
        m_list = new CapabilitiesList(session, false);
        capabilityPanel.add(m_list, BorderLayout.CENTER);

        /* A 'Close' button panel. */
        String buttonLabels[] = {m_res.getString ("BTN_LBL_CLOSE")};

        // Forwards the button click to the dialog's own actionPerformed, which hides and disposes
        // it.
        ActionListener buttonHandler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ToolsDialog.this.actionPerformed(e);
            }
        };

        ButtonsPanel btnPanel = new ButtonsPanel(buttonLabels, buttonHandler, ButtonsPanel.RIGHT);
        capabilityPanel.add(btnPanel, BorderLayout.SOUTH);

        add(capabilityPanel, BorderLayout.CENTER);
    }

    /**
     * Handles the Close button: hides the dialog.
     */
    protected void actionPerformed(ActionEvent e) {
      ToolsDialog.this.setVisible(false);
    }

    // ******************************************************
    // API for accessibility
    // ******************************************************

    /**
     * Create and return the keyboard accelerators for this dialog
     */
    private KeyHandler createKeyHandler() {
      // Enter, Escape and the key named by the MN_BTN_CLOSE label all hide the dialog the same way
      // the Close button does; m_res must already be loaded for the third key.
      Vector keys = new Vector();
      keys.addElement(new KeyAction(KeyEvent.VK_ENTER){ public void executeKeyMethod() { ToolsDialog.this.setVisible(false); }});
      keys.addElement(new KeyAction(KeyEvent.VK_ESCAPE){ public void executeKeyMethod() { ToolsDialog.this.setVisible(false); }});
      keys.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_res.getString("MN_BTN_CLOSE"))){ public void executeKeyMethod() { ToolsDialog.this.setVisible(false); } });
      return new KeyHandler(keys);
    }

}
