/*
 * Tree node for one watched user that turns its STUserStatus into display traits. Any status other
 * than offline counts as online, and online nodes draw in a shared bold font, with green text on
 * the window colour that inverts when selected. It also builds a one-line description from the
 * status text or a bundle message. setStatus must be called before any online, colour, font or
 * description query, since they all read the status.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.Vector;

public class AwarenessNode extends ModelNode {
    private static final Color ACTIVE_BG_COLOR = SystemColor.window;
    private static final Color ACTIVE_FG_COLOR  = new Color(0, 128, 0);

    private static final Color ACTIVE_SELECTED_FG = ACTIVE_BG_COLOR;
    private static final Color ACTIVE_SELECTED_BG = ACTIVE_FG_COLOR;

    /**
     * Shared by all nodes and loaded once from the first node's bundle, so later bundles don't
     * change it.
     */
    private static Font c_activeFont;
    private static Font c_font;

    private STUserStatus m_status;      // user status info
    private String       m_description;
    private String       m_name;

    private Hashtable    m_attributes = new Hashtable();

    protected STBundle   m_res;

    /**
     * A non-blank status description wins, prefixed with the name or, with no name, the node text,
     * as in "Ann: at lunch". Otherwise a bundle message is picked by status, with mobile checked
     * first; an unknown status yields null.
     */
    public String getDescription() { 
       String result = null;
       if (m_description != null && m_description.trim().length() != 0) {
           String name = m_name != null ? m_name : m_value;
           result = name + ": " + m_description;
       } else {
           if (m_status.isStatus(STUserStatus.ST_USER_STATUS_MOBILE)) {
                result = m_res.formatString("IS_MOBILE", m_name);
           } else {
            if (m_status.isStatus(STUserStatus.ST_USER_STATUS_ACTIVE)) {
                result = m_res.formatString("IS_NOW_ACTIVE", m_name);
            } else if (m_status.isStatus(STUserStatus.ST_USER_STATUS_AWAY)) {
                result = m_res.formatString("IS_NOW_AWAY", m_name);
            } else if (m_status.isStatus(STUserStatus.ST_USER_STATUS_DND)) {
                result = m_res.formatString("ASKED_NOT_TO_BE_DISTURBED", m_name);
            } else if (m_status.isStatus(STUserStatus.ST_USER_STATUS_NOT_USING)) {
                result = m_res.formatString("IS_NOT_USING", m_name);
            } else if (m_status.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE)) {
                result = m_res.formatString("IS_NOW_OFFLINE", m_name);
            } else {
                Debug.println("getDescription() : Unknown user status - returning description null");
            }
           }
       }
       return result;
    }

    protected Color getBackground() {
        if (isOnline()) {
            return isSelected() ? ACTIVE_SELECTED_BG : ACTIVE_BG_COLOR;
        } else {
            return super.getBackground();
        }
    }

    public AwarenessNode(Object key, String text, String name,
        Image icon, STBundle res) {
        super(key, text, icon);
        m_name = name;
        m_res = res;
        updateFonts();
    }

    public AwarenessNode(Object key, String text,
        Image icon, STBundle res) {
        super(key, text, icon);
        m_name = null;
        m_res = res;
        updateFonts();
    }

    public AwarenessNode(Object key, String text,
            String name,
            Image icon, Vector left, Vector right,
            STBundle res) {
        super(key, text, icon, left, right);
        m_name = name;
        m_res = res;
        updateFonts();
    }

    /**
     * Away, DND and not-using all count as online; only offline does not.
     */
    public boolean isOnline() {
        boolean result = true;
        if (m_status.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE)) {
            result = false;
        }
        return result;
    }


    /**
     * Every constructor calls this, but fonts load only the first time; the active font is the
     * plain font in bold at the same size.
     */
    private void updateFonts() {
        if (c_font == null) {
            c_font =
                m_res.getFont("FONT_PLAIN_NAME",
                              "FONT_PLAIN_STYLE",
                              "FONT_PLAIN_SIZE");
            Debug.println(4, "Awareness Node Font Name: " + 
                          c_font.getName());
            Debug.println(4, "Awareness Node Font Size: " +
                          c_font.getSize());
            c_activeFont =
                new Font(c_font.getName(), Font.BOLD, c_font.getSize());
        }
    }

    public Hashtable getAttributes() { return m_attributes; }

    protected Font getFont() {
        return isOnline() ? c_activeFont : c_font;
    }

    /**
     * The new status's description replaces the old one as well.
     */
    public void setStatus(STUserStatus status) {
        m_status = status;
        m_description = status.getStatusDescription();
    }

    protected short getStatus() { return m_status.getStatusType(); }

    public String getName() { return m_name; }

    protected Color getForeground() {
        if (isOnline()) {
            return isSelected() ? ACTIVE_SELECTED_FG : ACTIVE_FG_COLOR;
        } else {
            return super.getForeground();
        }
    }


}
