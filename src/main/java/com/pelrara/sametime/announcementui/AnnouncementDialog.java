/*
 * Shows one received announcement in a top-level window. The constructor resolves the resource
 * loader, its bundle and the chat UI by component name, then builds and shows the window at once
 * and beeps. The title and details line are formatted from bundle strings with the sender's name,
 * display name and current local time. Buttons and key bindings either close the window or, when
 * replies are allowed, open a one-on-one chat with the sender. Window closing, Enter, Escape and
 * the close mnemonic all dispose the window.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.announcement.AnnouncementEvent;
import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.statusbar.Statusbar;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

 /**
  * Announcement Dialog
  */
public class AnnouncementDialog extends Frame {
    /**
     * Extra margin added to each side by getInsets, doubled at the top.
     */
    private static final short PADDING = 5;
    /**
     * Bundle that supplies every ANN_DLG_*, MN_BTN_*, font and status bar key read below.
     */
    private static String BUNDLE_FILE_NAME = "properties/announcementui";

    private STSession m_session;
    private Frame m_parent;
    AnnouncementEvent m_event;
    private ResourceLoaderService m_loader;
    STBundle m_resourceFile;
    ChatUI m_chatui;

    /**
     * Must run after the constructor has set m_event, m_loader and m_resourceFile, since it reads
     * all three.
     */
    private void showDialog() {

        String[] fmtArgs = new String[1];
        // The title uses getName while the details line uses getDisplayName.
        fmtArgs[0] = m_event.getSender().getName();
        setTitle(m_resourceFile.formatString("ANN_DLG_TITLE", fmtArgs));

        setBackground(SystemColor.control);
        // Uses the first font name in the platform font list.
        setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
        setLayout(new BorderLayout(0, 20));

        ButtonEventHandler buttonHandler = new ButtonEventHandler();
        Panel mainPanel = new Panel(new BorderLayout(0, 20));

        String[] args = new String[2];
        args[0] = m_event.getSender().getDisplayName();
        // Time is taken when the dialog is built, formatted in the default locale's short style.
        args[1] = DateFormat.getTimeInstance(DateFormat.SHORT).format( new Date(System.currentTimeMillis()) );
        Label titleLabel = new Label(m_resourceFile.formatString("ANN_DLG_DETAILS", args));
        TextArea  msg = new TextArea(m_event.getMsgText(), 3, 30, TextArea.SCROLLBARS_VERTICAL_ONLY);
        msg.setEditable(false);

        ButtonsPanel buttonsPanel;
        // Respond is offered only when the sender allowed replies; both layouts share the same
        // button handler.
        if (m_event.isResponseAllowed()) {
            String[] buttonLabels = new String[2];
            buttonLabels[0] = m_resourceFile.getString("ANN_DLG_BTN_RESPOND");
            buttonLabels[1] = m_resourceFile.getString("ANN_DLG_BTN_CLOSE");
            buttonsPanel = new ButtonsPanel(buttonLabels, buttonHandler, ButtonsPanel.RIGHT);
        } else {
            String[] buttonLabels = new String[1];
            buttonLabels[0] = m_resourceFile.getString("ANN_DLG_BTN_CLOSE");
            buttonsPanel = new ButtonsPanel(buttonLabels, buttonHandler, ButtonsPanel.RIGHT);
        }
        mainPanel.add(titleLabel, BorderLayout.NORTH);
        mainPanel.add(msg, BorderLayout.CENTER);
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        // Empty status text, with font and height read from the bundle and an image from the
        // loader.
        Statusbar statusBar = new Statusbar("",
                                            m_resourceFile.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE"),
                                            m_resourceFile.getInt("STATUSBAR_HEIGHT"),
                                            m_loader.getImage("images/no_encrypt_key.gif"));
        add(mainPanel, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        // center on screen and add key listener for dialog
        pack();
        // Centring example: a 1024x768 screen and a 300x200 window give a location of (362, 284).
        Dimension dialogSize = getSize();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((d.width - dialogSize.width) / 2, (d.height - dialogSize.height) / 2);
        // Done after pack so every subcomponent exists and receives the key handler.
        AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());
        
        pack();
        setResizable(false);

        setVisible(true);
        show();
    }

    /**
     * Example: platform insets of top 20 and left 4 become top 30 and left 9.
     */
    public Insets getInsets() {
        Insets insets = super.getInsets();
        return new Insets(insets.top + PADDING + PADDING, insets.left + PADDING,
                          insets.bottom + PADDING, insets.right + PADDING);
    }

    public AnnouncementDialog(STSession session, AnnouncementEvent e) 
    {
        m_session = session;
		m_event = e;
        addWindowListener( new WindowEventHandler() );

        // The bundle is fetched here because showDialog reads strings from it.
        m_loader = (ResourceLoaderService) m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        m_resourceFile = m_loader.getBundle(BUNDLE_FILE_NAME);
 
        // Used only by the Respond button and the respond mnemonic.
        m_chatui = (ChatUI) m_session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
 		showDialog();
        // Beeps only after the window has been shown.
        Toolkit.getDefaultToolkit().beep();
    }    

    private class WindowEventHandler extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            dispose();
        }
    }

    private class ButtonEventHandler implements ActionListener {
        public void actionPerformed(ActionEvent ev) {
            // Dispatches on the clicked button's label, compared with the bundle strings used to
            // build the buttons.
            String label = ((Button) ev.getSource()).getLabel();
            // Respond opens the chat but leaves this window open; only Close disposes it.
            if (label == m_resourceFile.getString("ANN_DLG_BTN_RESPOND"))
                m_chatui.create1On1ChatById(m_event.getSender());
            else if (label == m_resourceFile.getString("ANN_DLG_BTN_CLOSE"))
                dispose();
        }
    }

    /**
     * Builds four bindings; Enter closes the window rather than responding.
     */
    private KeyHandler createKeyHandler() {
        Vector keyActions = new Vector(); 
                    
        // For ENTER and ESC keys 
        keyActions.addElement(new KeyAction(KeyEvent.VK_ENTER) { 
            public void executeKeyMethod() { 
                dispose(); 
            }; 
        }); 
        keyActions.addElement(new KeyAction(KeyEvent.VK_ESCAPE) { 
            public void executeKeyMethod() { 
                dispose(); 
            }; 
        });
        // The mnemonic key code comes from a bundle string through getKeyCodeByString.
        keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_CLOSE"))) { 
            public void executeKeyMethod() { 
                dispose(); 
            }; 
        });
        // Bound even when replies are not allowed; the check inside makes it do nothing in that
        // case.
        keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_RESPOND"))) { 
            public void executeKeyMethod() { 
                if (m_event.isResponseAllowed())
                    m_chatui.create1On1ChatById(m_event.getSender()); 
            }; 
        });
        
        return (new KeyHandler(keyActions));
    }
}
