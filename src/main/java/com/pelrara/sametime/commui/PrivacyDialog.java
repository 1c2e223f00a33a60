/*
 * Shows a PrivacyPanel with OK and Cancel buttons. OK, Enter and the OK mnemonic call the panel's
 * submit and hide the dialog only when it returns true. Cancel, Escape, the Cancel mnemonic and
 * the title-bar close only hide it. The keyboard handler adds the panel's own action keys after
 * these dialog keys, and the finished dialog is placed beside its parent frame when it fits,
 * otherwise centred on the screen. Showing or hiding the dialog is passed on to the panel, which
 * reloads the privacy list when shown and drops its add dialog when hidden.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

public class PrivacyDialog extends Dialog{

    PrivacyPanel m_privacy;
    private STSession m_session;
    private STBundle m_resourceFile;

    private Button m_btnOK;
    private Button m_btnCancel;


// Constructor -------------------------------------------------------------

	public Insets getInsets() {
        // Adds 10 pixels on top, 15 on each side and 6 at the bottom to the platform insets,
        // building a new Insets so the object from the superclass is not changed.
        Insets i = super.getInsets();
        return (new Insets(i.top+10, i.left+15, i.bottom+6, i.right+15));
    }

    public PrivacyDialog(Frame frame, STSession session) {

        super(frame);
        // resource file is used and created one before any getString method called
		ResourceLoaderService rls = (ResourceLoaderService)session.getCompApi( "com.pelrara.sametime.resourceloader.ResourceLoaderComp" );
		// The component is looked up by its registered name and cast; the title and both button
		// labels below read from this bundle, so it must be loaded first.
		m_resourceFile = rls.getBundle("properties/commui");


        setTitle(m_resourceFile.getString("PRIVACY_FRAME_TITLE"));
        m_session = session;

		m_btnOK = new Button(m_resourceFile.getString("BTN_LBL_OK"));
        m_btnCancel = new Button(m_resourceFile.getString("BTN_LBL_CANCEL"));
        // Both buttons share one listener; actionPerformed tells them apart by event source.
        ActionListener buttonListener = new ActionListener() {
	        public void actionPerformed(ActionEvent ae) {PrivacyDialog.this.actionPerformed(ae); };
		};
        m_btnOK.addActionListener(buttonListener);
        m_btnCancel.addActionListener(buttonListener);


        // Built after m_session is assigned, because the panel takes the session in its
        // constructor.
        m_privacy = new PrivacyPanel(m_session);

        GridBagLayout gbLayout = new GridBagLayout();
        GridBagConstraints gbConstraints = new GridBagConstraints();

        Container p = new Panel(gbLayout);

        Panel bufferPanel = new Panel();
		p.add(bufferPanel);
        // GridBagLayout splits spare width by weight, so this filler gets 0.6/1.6 of it and the
        // button row (weight 1) gets 1/1.6, which pushes the buttons toward the right.
        gbConstraints.weightx = 0.6;
        gbLayout.setConstraints(bufferPanel, gbConstraints);
        
		// One row, two columns and a 10-pixel gap make OK and Cancel the same width.
		Container btnContainer = new Panel(new GridLayout(1, 2, 10, 0));
        btnContainer.add(m_btnOK);
        btnContainer.add(m_btnCancel);

        p.add(btnContainer);

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = 1;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.BOTH;
        gbLayout.setConstraints(btnContainer, gbc);

        setLayout(new BorderLayout(5,5));
        setBackground(SystemColor.control);
        setResizable(false);
        // pack() below resets the size to the preferred size, so these numbers do not decide the
        // final bounds.
        setSize(275, 400);

        this.add("Center", m_privacy);
        this.add("South", p);

        addWindowListener(new PrivacyDialogWindowListener(this));
        // add accessibility handler to anything that can currently have focus
    	AccessibilityHelpers.addKeyListenerToSubComponents (this, createKeyHandler());
        // Packing first makes getPreferredSize below reflect the real layout.
        pack();


        // The parent is the frame passed to super(frame).
        Rectangle rect = this.getParent().getBounds();

        Dimension d = getPreferredSize();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // place beside the parent if it fits, otherwise center on the screen
        if (( rect.x + rect.width + d.width ) < screen.width && rect.y < screen.height) {
            // Example: parent at x=100 with width 600, dialog width 300, screen width 1280 gives
            // 1000 < 1280, so the dialog opens at x=700, level with the parent; a parent at x=900
            // gives 1800, so it is centred instead.
            setBounds(rect.x + rect.width, rect.y, d.width, d.height);
        }
        else {
            // set to the middle of the screen
            setBounds((screen.width - d.width)/2, (screen.height- d.height)/2, d.width, d.height);
        }


    }


    /**
     * Draws two black rectangles, one a pixel outside the panel's bounds and one on them, giving
     * the panel a two-pixel frame.
     */
    public void paint(Graphics g) {
        Rectangle rect = m_privacy.getBounds();
        g.setColor(Color.black);
        g.drawRect(rect.x-1, rect.y-1, rect.width+1, rect.height+1);
        g.drawRect(rect.x, rect.y, rect.width, rect.height);
    }


    /**
     * The panel's setVisible(true) reloads the privacy list from the server when logged in, and
     * setVisible(false) disposes its add dialog, so both follow the dialog.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        m_privacy.setVisible(b);
    }


// Listener Implementation -------------------------------------------------

	protected void actionPerformed(ActionEvent e) {

        // submit returns false after showing the empty-list popup; the dialog then stays open so
        // the user can correct the list.
        if (e.getSource() == m_btnOK) {

            if (m_privacy.submit()) setVisible(false);
        } else if (e.getSource() == m_btnCancel) {

            setVisible(false);
        }
    }


    /**
     * Builds the keyboard map. Mnemonic key codes come from bundle strings through
     * getKeyCodeByString, and the panel's keys for the radio buttons, Add and Remove are appended
     * last.
     */
    private KeyHandler createKeyHandler() {
        Vector v = new Vector();
        v.addElement(new KeyAction(KeyEvent.VK_ENTER) {
	        public void executeKeyMethod() {
	            if (m_privacy.submit())
	                PrivacyDialog.this.setVisible(false);
            }
		});
        v.addElement(new KeyAction(KeyEvent.VK_ESCAPE) {
	        public void executeKeyMethod() {
	            PrivacyDialog.this.setVisible(false);
	        }
		});
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_CANCEL"))) {
	        public void executeKeyMethod() {
	            PrivacyDialog.this.setVisible(false);
	        }
		});
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_OK"))) {
	        public void executeKeyMethod() {
	            if (m_privacy.submit())
	                PrivacyDialog.this.setVisible(false);
            }
		});
		// Adds the panel's five mnemonic actions after the dialog's own four.
		Enumeration enumer = m_privacy.getActionKeys();
        while(enumer.hasMoreElements()) {
			v.addElement((KeyAction)enumer.nextElement());
		}
        return new KeyHandler(v);
	}

}
