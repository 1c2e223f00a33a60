/*
 * Wraps the directoryui directory dialog with Add and Close buttons for an AddDialog. Add passes
 * each selected entry to the owner's stObjectSelected under the entry's own name, and the dialog
 * stays open. Close hides and disposes of the dialog, and the dispose override makes the owner
 * visible again on every dispose.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

/**
 * The directory dialog that AddDialog opens. Add hands the selected entries to the AddDialog,
 * and the AddDialog, hidden while this dialog is open, shows again when it closes.
 */
class DirectoryDialog extends com.pelrara.sametime.directoryui.DirectoryDialog implements ActionListener {

  private AddDialog m_owner;
  private Button m_btnAdd;

  DirectoryDialog( Frame parent, STSession session, AddDialog owner ) {
    // The buttons panel is created here and passed through the private constructor, so the same
    // panel given to the superclass can have its buttons set after super returns.
    this(parent, session, owner, new ButtonsPanel());
  }

  private DirectoryDialog( Frame parent, STSession session, AddDialog owner, ButtonsPanel buttons ) {
    super(parent, session, buttons);
    m_owner = owner;
    STBundle res = ((ResourceLoaderService)session.getCompApi(ResourceLoaderService.COMP_NAME)).getBundle("properties/commui");
    buttons.setButtons(new String[] {res.getString("BTN_LBL_ADD"), res.getString("BTN_LBL_CLOSE")}, this, ButtonsPanel.RIGHT);
    // The Add button is looked up by its label, so actionPerformed can tell Add apart by event
    // source; any other source is taken as Close.
    m_btnAdd = buttons.getButton(res.getString("BTN_LBL_ADD"));
    pack();
  }

  public void actionPerformed( ActionEvent e ) {
    if( e.getSource() == m_btnAdd ) {
      Enumeration entries = getSelectedEntries().elements();
      while( entries.hasMoreElements() ) {
        STObject entry = (STObject)entries.nextElement();
        m_owner.stObjectSelected(entry.getName(), entry);
      }
    } else {
      setVisible(false);
      dispose();
    }
  }

  /**
   * Overridden so that the AddDialog reappears however this dialog is disposed, not only through
   * the Close button.
   */
  public void dispose() {
    super.dispose();
    m_owner.setVisible(true);
  }
}
