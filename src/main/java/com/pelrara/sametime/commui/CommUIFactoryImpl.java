/*
 * Default CommUIFactory that shows its dialogs with AWT. Every dialog takes its title and button
 * labels from the same resource bundle and uses the session's main frame as its parent. Admin
 * messages are split into lines under an intro line. Resolve conflicts open a ResolveFrame that
 * reports the user's pick back to the given listener.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Frame;
import java.util.StringTokenizer;

/**
 * Default factory for creating Components used in CommUI.  Creates
 * Components for use with the Java Toolkit
 */
public class CommUIFactoryImpl implements CommUIFactory {

  public void showAdminMessage( STSession session, String message ) {
    StringTokenizer st;
    String[] lines;
    int counter;
    UbqDialog dialog;
    STBundle rf;

    // A null, empty or whitespace-only message shows no dialog.
    if( message == null || message.trim().length() == 0 ) {
      return;
    }

    rf = ((ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/commui");
    // CR and LF both split lines, and empty lines are dropped, e.g. "a\r\n\r\nb" gives tokens a
    // and b.
    st = new StringTokenizer(message, "\r\n");
    // One extra slot is kept for the intro line, so the two tokens above give a three-entry array.
    lines = new String[st.countTokens() + 1];
    lines[0] = rf.getString("ADMIN_MSG_INTRO");
    counter = 1;
    while( st.hasMoreTokens() ) {
      lines[counter++] = st.nextToken();
    }
    dialog = new UbqDialog(getMainFrame(session));
    dialog.resetDialog(rf.getString("ADMIN_POPUP_TITLE"), lines, rf.formatStringArray("BTN_LBL_OK"), false, "");
    dialog.setVisible(true);
  }

  public void openResolveDialog( STSession session, ResolveViewListener listener, STUser[] results, String original ) {
    ResolveFrame frame = new ResolveFrame(listener, session, results, original);
    frame.show();
  }

  public void showErrorMessage( STSession session, int reason, String[] messages ) {
    UbqDialog dialog;
    STBundle rf;
    ResourceLoaderService rls = (ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
    rf = rls.getBundle("properties/commui");
    dialog = new UbqDialog(getMainFrame(session));
    dialog.resetDialog(rf.getString("ERROR_POPUP_TITLE"), messages, rf.formatStringArray("BTN_LBL_OK"), false, "");
    dialog.setImage(rls.getImage("images/alert.gif"));
    dialog.setVisible(true);
  }

  /**
   * Falls back to a new, unshown Frame when the session has no mainFrame property, so the dialog
   * always has an owner.
   */
  Frame getMainFrame( STSession session ) {
    Frame frame = (Frame)session.getSessionProperty("mainFrame");

    if( frame == null ) {
      frame = new Frame();
    }
    return frame;
  }
}
