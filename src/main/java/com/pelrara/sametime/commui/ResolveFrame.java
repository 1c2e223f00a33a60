/*
 * Frame around a ResolvePanel built from the given users and text. The caller's listener receives
 * the panel's resolve events, and the frame's own adapter hides the frame on a successful resolve.
 * The frame is centred on screen using its fixed 250×300 size, and closing the window runs the
 * panel's cleanUp and disposes the frame.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;

public class ResolveFrame extends Frame {

    ResolvePanel m_resolve;
    private STSession m_session;


// Constructor -------------------------------------------------------------

	public Insets getInsets() {
        // Adds 5 pixels top, 6 bottom and 10 each side to the platform insets, in a new object.
        Insets i = super.getInsets();
        return new Insets(i.top+5, i.left+10, i.bottom+6, i.right+10);
    }

    public ResolveFrame(
    	ResolveViewListener rvl,
		STSession session,
        STUser[] snids,
        String text) {

        STBundle rb;

        ResourceLoaderService rls = (ResourceLoaderService)session.getCompApi( "com.pelrara.sametime.resourceloader.ResourceLoaderComp" );
        rb = rls.getBundle("properties/commui");


        setTitle(rb.getString("RESOLVE_FRAME_TITLE"));
        m_session = session;


        m_resolve = new ResolvePanel(m_session, snids, text);
        // Only resolved is overridden here; other event types reach rvl alone.
        m_resolve.addResolveViewListener(new ResolveViewAdapter() {
	        public void resolved(ResolveViewEvent e) {
	            ResolveFrame.this.resolved(e);
	        }
		});
        m_resolve.addResolveViewListener(rvl);

        setLayout(new BorderLayout(5,5));
        setBackground(SystemColor.control);
        setResizable(false);
        setSize(250, 300);
        add("Center", m_resolve);

        // No pack is done, so this is the 250×300 set above; on a 1280×1024 screen the frame lands
        // at (515, 362).
        Dimension ppSize = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((screenSize.width - ppSize.width)/2, (screenSize.height - ppSize.height)/2);

        addWindowListener(new ResolveFrameWindowListener(this));
    }
// Listener Implementation -------------------------------------------------

	protected void resolved(ResolveViewEvent e) {
		// Hidden rather than disposed, so the frame can be shown again.
		setVisible(false);
	}



}
