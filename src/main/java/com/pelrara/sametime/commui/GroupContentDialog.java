/*
 * A non-modal dialog that lists the names of a group's members. The constructor builds and shows
 * the dialog first, then starts an asynchronous group-content query. When the query succeeds, the
 * member names are added to the visible list. On success or failure the dialog detaches its
 * listener from the getter that sent the event. Enter, Escape, the OK mnemonic, the OK button and
 * the window close box all just hide the dialog.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.lookup.GroupContentEvent;
import com.pelrara.sametime.lookup.GroupContentGetter;
import com.pelrara.sametime.lookup.GroupContentListener;
import com.pelrara.sametime.lookup.LookupService;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

/**
 * Dialog used to show the members of a group
 */
public class GroupContentDialog extends Dialog {

  private Button m_btnOK;
  private List m_lstMembers;
  private STTextField m_tfGroupName;
  private STBundle m_resourceFile;
  /**
   * Kept as a field so the same instance can be removed from the getter when a result or failure
   * arrives.
   */
  private GroupContentListener m_groupContentListener;

  /**
   * Adds 10 pixels of padding on every side to the platform insets.
   */
  public Insets getInsets() {
    Insets insets = super.getInsets();
    return new Insets(insets.top + 10, insets.left + 10, insets.bottom + 10, insets.right + 10);
  }

  protected void groupContentQueried( GroupContentEvent e ) {
    STObject[] o;
    STObject temp;
    String name;

    e.getGroup();
    o = e.getGroupContent();
    // Names are added in the order the query returned them.
    for( int i = 0; i < o.length; i++ ) {
      temp = o[i];
      name = temp.getName();
      m_lstMembers.add(name);
    }
    ((GroupContentGetter)e.getSource()).removeGroupContentListener(m_groupContentListener);
  }

  /**
   * Create GroupContentDialog and show the results when available. GroupContentDialog
   * is visible when it returns.
   */
  public GroupContentDialog( Frame f, STSession s, STGroup o ) {
    // Created non-modal, so the constructor returns while the query is still pending.
    super(f, false);
    LookupService ls;
    GroupContentGetter gcg;
    ls = (LookupService)s.getCompApi("com.pelrara.sametime.lookup.LookupComp");
    m_resourceFile = ((ResourceLoaderService)s.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/commui");
    Debug.stAssert(ls != null);
    gcg = ls.createGroupContentGetter();
    m_groupContentListener = new GroupContentListener() {
      public void groupContentQueried( GroupContentEvent e ) {
        GroupContentDialog.this.groupContentQueried(e);
      }

      public void queryGroupContentFailed( GroupContentEvent e ) {
        GroupContentDialog.this.queryGroupContentFailed(e);
      }
    };
    gcg.addGroupContentListener(m_groupContentListener);
    // Runs before the query starts, because groupContentQueried fills m_lstMembers, which is
    // created here.
    init(o.getName());
    // Added after init so the key handler reaches the components init created.
    AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());
    gcg.queryGroupContent(o);
  }

  protected void queryGroupContentFailed( GroupContentEvent e ) {
    ((GroupContentGetter)e.getSource()).removeGroupContentListener(m_groupContentListener);
  }

  protected void actionPerformed( ActionEvent e ) {
    setVisible(false);
  }

  /**
   * Size comes from bundle values, and both pack() and the placement in init use it.
   */
  public Dimension getPreferredSize() {
    return new Dimension(m_resourceFile.getInt("GROUP_CONTENT_DLG_WIDTH"), m_resourceFile.getInt("GROUP_CONTENT_DLG_HEIGHT"));
  }

  private KeyHandler createKeyHandler(){
    Vector vActions = new Vector();
    vActions.addElement(new KeyAction(KeyEvent.VK_ENTER){
      public void executeKeyMethod() { GroupContentDialog.this.setVisible(false); }});
    vActions.addElement(new KeyAction(KeyEvent.VK_ESCAPE){
      public void executeKeyMethod() { GroupContentDialog.this.setVisible(false); }});
    // The OK mnemonic key is read from the bundle, so it follows the localized button label.
    vActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_OK"))){
      public void executeKeyMethod() { GroupContentDialog.this.setVisible(false); }});
    return new KeyHandler(vActions);
  }

  protected void init(String groupName) {
    setTitle(m_resourceFile.getString("FRM_TITLE_GROUP_CONTENT"));
    setLayout(new BorderLayout(10, 10));

    Label lblGroup = new Label(m_resourceFile.getString("LBL_GROUP_NAME"));
    Label lblMemebers = new Label(m_resourceFile.getString("LBL_MEMBERS"));

    Panel pnlWest = new Panel();
    pnlWest.setLayout(new BorderLayout(10, 10));
    pnlWest.add("North", lblGroup);

    Panel pnlTemp = new Panel();
    pnlTemp.setLayout(new BorderLayout());
    pnlTemp.add("North", lblMemebers);
    pnlWest.add("Center", pnlTemp);

    Panel pnlCenter = new Panel();
    pnlCenter.setLayout(new BorderLayout(10, 10));
    m_tfGroupName = new STTextField(groupName);
    m_tfGroupName.setEditable(false);
    m_lstMembers = new List();
    pnlCenter.add("North", m_tfGroupName);
    pnlCenter.add("Center", m_lstMembers);

    ActionListener actionListener = new ActionListener(){
      public void actionPerformed( ActionEvent e ) {
        GroupContentDialog.this.actionPerformed(e);
      }
    };
    ButtonsPanel pnlButtons = new ButtonsPanel(new String[]{m_resourceFile.getString("BTN_LBL_OK")}, actionListener, ButtonsPanel.RIGHT);
    // The button is found by its label text, so it must match the label used to build the panel.
    m_btnOK = pnlButtons.getButton(m_resourceFile.getString("BTN_LBL_OK"));

    pnlCenter.add("South", pnlButtons);
    add("West", pnlWest);
    add("Center", pnlCenter);

    addWindowListener(new WindowAdapter() {
      public void windowClosing( WindowEvent e ) {
        GroupContentDialog.this.setVisible(false);
      }
    });

    pack();

    Rectangle fBounds = getParent().getBounds();
    Dimension dev = getPreferredSize();
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

    // Place the dialog to the right of its parent if it fits, otherwise center it on the screen
    if( fBounds.x + fBounds.width + dev.width < screen.width && fBounds.y < screen.height ) {
      setBounds(fBounds.x + fBounds.width, fBounds.y, dev.width, dev.height);
    } else {
      // Centered on the screen: an 800-wide screen and a 300-wide dialog give x 250.
      setBounds((screen.width - dev.width) / 2, (screen.height - dev.height) / 2, dev.width, dev.height);
    }
    setVisible(true);
    // Focus is requested after showing, so Enter and the button act on OK at once.
    m_btnOK.requestFocus();
  }

}
