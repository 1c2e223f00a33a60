/*
 * Collects an announcement's text from the user, shows the chosen recipient users and groups in a
 * sorted list, and passes the text, the recipients and an allow-respond flag to the announcement
 * service. The constructor gets the resource loader and announcement service from the session and
 * loads the string bundle before it calls showDialog, because building the window reads all three.
 * Sending can start from the Send button, from Enter in the text area or from the send mnemonic;
 * the last two check that the Send button is enabled, and the text listener keeps it enabled only
 * while there is text. Escape, Cancel and the window's close box each dispose the dialog.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.announcement.AnnouncementService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.STTextArea;
import com.pelrara.sametime.guiutils.statusbar.Statusbar;
import com.pelrara.sametime.guiutils.tree.TreeModel;
import com.pelrara.sametime.guiutils.tree.TreeView;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Built with Dialog(Frame), so the dialog is modeless and the constructor returns while it is
 * still on screen.
 */
public class SendAnnouncementDialog extends Dialog {

  /**
   * Added to every side of the insets in getInsets.
   */
  private static final short PADDING       = 5;

  private static final int   DEFAULT_WIDTH = 350;
  private static final int   DEFAULT_HEIGHT = 300;

  /**
   * Longest message in characters; the text listener cuts anything longer.
   */
  static final int           MAX_TEXT_SIZE =  512;

  private static String BUNDLE_FILE_NAME = "properties/announcementui";

  private STSession             m_session;
  private Frame                 m_parent;
  private AnnouncementService   m_announcementSvc;
  private ResourceLoaderService m_loader;
  STBundle                      m_resourceFile;
  /**
   * Each element must be an STGroup or an STUser, or the casts in createListPanel throw
   * ClassCastException; the same array is passed unchanged to sendAnnouncement.
   */
  private STObject[]            m_recipients;
  STTextArea                    m_messageArea;
  Checkbox                      m_allowCheckbox;
  
  Button                        m_sendButton;
  /**
   * Flips on each Tab typed in the text area: while true the next Tab moves focus on, while false
   * the Tab is consumed.
   */
  boolean                       m_isTabFromTA = true;

  Panel m_listPanel;
  TreeView m_treeView;
  private boolean m_shiftPressed = false;


  /**
   * Must run after m_loader and m_resourceFile are set, since every label, font and image comes
   * from them; it ends by showing the dialog.
   */
  private void showDialog() {

    setTitle( m_resourceFile.getString( "SEND_DLG_TITLE" ) );
    setFont( Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
    setSize( DEFAULT_WIDTH, DEFAULT_HEIGHT );
    setLayout( new BorderLayout(0, 6) );

    //----------
    //eventHandler
    //----------
    ActionListener buttonsEventHandler = new ButtonEventHandler();

        // top panel - instructions, tip and message panels
        //----------
        Container topPanel = new Panel( new BorderLayout() );

            Label instrLabel = new Label( m_resourceFile.getString( "SEND_DLG_INSTRUCTIONS" ) );
            Label tipLabel = new Label( m_resourceFile.getString( "SEND_DLG_TIP" ) );

            //----------
            // message text input area
            //----------
            m_messageArea = new STTextArea("", 3, 30, TextArea.SCROLLBARS_VERTICAL_ONLY);
            m_messageArea.setEditable(true);

            m_messageArea.addKeyListener(new KeyAdapter() {
                    public void keyTyped(KeyEvent ke) {
                        // The text is trimmed on each Tab, but the caret goes to the untrimmed
                        // length. Example: the first Tab moves focus and sets the flag false, and
                        // the next Tab typed here is consumed and sets it true.
                        if(ke.getKeyChar() == '\t') {
                            String msgPrompt = m_messageArea.getText();
                            m_messageArea.setText( msgPrompt.trim() );
                            m_messageArea.setCaretPosition( msgPrompt.length() );

                            if(m_isTabFromTA == true) {
                                m_messageArea.nextFocus();
                                m_isTabFromTA = false;
                            } else {
                                ke.consume();   //stop focus press
                                m_isTabFromTA = true;
                            }
                        }
                    }

                    // Enter sends the message, Ctrl+Enter inserts a new line
                    public void keyPressed(KeyEvent ke) {
                        // Shift+Enter is left to the text area's own handling; Ctrl+Enter appends
                        // a newline and moves the caret to the end; plain Enter sends.
                        if( ke.getKeyCode() == KeyEvent.VK_ENTER
                            && ( (ke.getModifiers() & InputEvent.SHIFT_MASK) == 0)){
                            if( ((ke.getModifiers() & InputEvent.CTRL_MASK) != 0) ) {
                                String newText = new StringBuffer(m_messageArea.getText()).append("\n").toString();
                                m_messageArea.setText( newText );
                                m_messageArea.setCaretPosition( m_messageArea.getText().length());
                            } else if( m_sendButton.isEnabled() ) {
                                sendPressed();
                            }
                        }
                    }
            });

            m_messageArea.addTextListener(new TextListener() {
                    public void textValueChanged(TextEvent te) {

                        // Example: pasting 600 characters beeps and keeps only the first 512.
                        if( m_messageArea.getText().length() > MAX_TEXT_SIZE ) {
                                Toolkit.getDefaultToolkit().beep();
                                m_messageArea.setText( m_messageArea.getText().substring( 0, MAX_TEXT_SIZE ) );
                                m_messageArea.setCaretPosition( MAX_TEXT_SIZE + 1);
                        }

                        // Any text, even only spaces, enables Send; only an empty area disables
                        // it.
                        if( m_messageArea.getText().length() == 0 ) {
                                m_sendButton.setEnabled(false);
                        } else {
                            m_sendButton.setEnabled(true);
                        }
                    }
            });

          topPanel.add( instrLabel, "North" );
          topPanel.add( tipLabel, "Center" );
          topPanel.add( m_messageArea, "South" );


        //----------
        // recipients panel, containing recipients list and allow respond checkbox
        //----------
        Container recipientsPanel = new Panel( new BorderLayout( 0, 6 ) );
            // recipients list
            //----------
            Label listLabel = new Label( m_resourceFile.getString( "SEND_DLG_RECIPIENTS" ) );
            m_listPanel = createListPanel();
            // AWT removes a component from its old parent when it is added to another container,
            // so the list panel ends up only in recipientsPanel below.
            this.add(m_listPanel, "Center");
            m_allowCheckbox = new Checkbox(m_resourceFile.getString( "SEND_DLG_ALLOW_RESPOND" ), false);
            recipientsPanel.add( listLabel, "North" );
            recipientsPanel.add( m_listPanel, "Center" );
            recipientsPanel.add( m_allowCheckbox, "South" );

    //----------
    // bottom panel with buttons panel and statusbar
    //----------
    Container bottomPanel = new Panel( new BorderLayout() );

            // The handler tells the buttons apart by their labels, so the bundle's Send and Cancel
            // strings must differ.
            String buttons[] = { m_resourceFile.getString( "SEND_DLG_BTN_SEND" ),
                                 m_resourceFile.getString( "SEND_DLG_BTN_CANCEL" ) };

            ButtonsPanel buttonPanel = new ButtonsPanel(
                    buttons,
                    buttonsEventHandler,
                    ButtonsPanel.RIGHT );

            // The key and text listeners read m_sendButton; they only fire after the dialog is
            // shown, by which time this field is set.
            m_sendButton = buttonPanel.getButton( buttons[0] );
            
            // The status bar shows the not-secured text and icon from the bundle and the loader.
            Statusbar statusbar = new Statusbar(
                    m_resourceFile.getString( "SEND_DLG_NOT_SECURED" ),
                    m_resourceFile.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE"),
                    m_resourceFile.getInt("STATUSBAR_HEIGHT"),
                    m_loader.getImage( "images/no_encrypt_key.gif") );

            bottomPanel.add( buttonPanel, "North" );
            bottomPanel.add( statusbar, "South" );

        //----------
        // now add panels to dialog
        //----------
        add( topPanel, "North" );
        add( recipientsPanel, "Center" );
        add( bottomPanel, "South" );

        // Center the dialog on the screen
        //----------
        pack();
        // Centres the packed window. Example: a 400x300 dialog on a 1280x1024 screen goes to (440,
        // 362).
        Dimension dlgSize = this.getSize();
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((scrSize.width - dlgSize.width)/2, (scrSize.height - dlgSize.height)/2);


    // Runs after every child has been added, so each component gets the mnemonic and Escape
    // handling.
    AccessibilityHelpers.addKeyListenerToSubComponents( this, createKeyHandler() );

    // Starts disabled because the message area starts empty; the text listener enables it later.
    m_sendButton.setEnabled(false);
    
    // Packs again after the listeners are attached; the window is then fixed in size and shown.
    pack();
    setResizable(false); //don't resize
    setVisible(true); //bring up dialog
  }


  public Insets getInsets() {

    Insets insets = super.getInsets();
    // Example: a native top inset of 20 becomes 25.
    return new Insets(insets.top + PADDING,    insets.left + PADDING,
                      insets.bottom + PADDING, insets.right + PADDING);
  }


  public SendAnnouncementDialog(
          Frame parent,
          STSession session,
          STObject[] recipients)
  {
    super(parent);

    m_parent = parent;
    m_session = session;
    m_recipients = recipients;

    addWindowListener( new WindowEventHandler(this) );

    // Components are looked up by class-name string and cast to their service interfaces.
    m_loader = (ResourceLoaderService)m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
    m_resourceFile = m_loader.getBundle( BUNDLE_FILE_NAME );

    m_announcementSvc = (AnnouncementService)m_session.getCompApi("com.pelrara.sametime.announcement.AnnouncementComp");

    // Called last, once loader, bundle, service and recipients are all in place.
    showDialog();
  }


  private KeyHandler createKeyHandler() {

    // Escape is a fixed key; the other three keys come from bundle strings turned into key codes
    // by getKeyCodeByString.
    Vector keyActions = new Vector();
    keyActions.addElement( new KeyAction( KeyEvent.VK_ESCAPE ) {
      public void executeKeyMethod() {
        dispose();
      }
    } );

    keyActions.addElement( new KeyAction( KeyAction.getKeyCodeByString( m_resourceFile.getString("MN_BTN_SEND") ) ) {
        public void executeKeyMethod() {
            // Same guard as Enter in the text area, so an empty message is never sent by mnemonic.
            if( m_sendButton.isEnabled() )
                sendPressed();
        }
    } );

    keyActions.addElement( new KeyAction(
                KeyAction.getKeyCodeByString( m_resourceFile.getString("MN_LIST_RECIPIENTS") ) ) {
        public void executeKeyMethod() {
            // The list panel forwards this request to the tree view.
            m_listPanel.requestFocus();
        }
    } );

    keyActions.addElement( new KeyAction(
                KeyAction.getKeyCodeByString( m_resourceFile.getString("MN_CHCKBOX_ALLOW_RESPOND") ) ) {
        public void executeKeyMethod() {
            m_allowCheckbox.requestFocus();
        }
    } );

    return new KeyHandler( keyActions );
  }


  private class ButtonEventHandler implements ActionListener {

    public void actionPerformed( ActionEvent evt )
    {
      
      // Dispatches on the clicked button's label: the Send label calls sendPressed and the Cancel
      // label disposes the dialog.
      Button btn = (Button)evt.getSource();
      String caption = btn.getLabel();

      if ( caption == m_resourceFile.getString( "SEND_DLG_BTN_SEND" ) ) {
          sendPressed();
      }

      if ( caption == m_resourceFile.getString( "SEND_DLG_BTN_CANCEL" ) ) {
        dispose();
      }
    }
  }

  
  /**
   * Sends the message to the recipients and closes the dialog.
   */
  void sendPressed() {
        // Rebuilds the text with "\r\n" after every line. StringTokenizer skips runs of "\n", so
        // blank lines are dropped: "a\n\nb" becomes "a\r\nb\r\n" and "hi" becomes "hi\r\n".
        StringTokenizer st = new StringTokenizer(m_messageArea.getText(), "\n");
        String msgStr = "";
        while(st.hasMoreElements()) {
            msgStr = new StringBuffer( msgStr ).append(st.nextElement()).append("\r\n").toString();
        }

        // The allow-respond flag is read from the checkbox at the moment of sending.
        m_announcementSvc.sendAnnouncement( m_recipients,
                                            m_allowCheckbox.getState(), msgStr );

        // Closes the dialog once sendAnnouncement returns.
        dispose();
  }

  /**
   * createListPanel
   *
   * Create and return the panel which contains the TreeView that
   * displays the recipient users and groups.
   */
  private Panel createListPanel() {
    
    //----------
    // Create the model and view for the TreeView.
    //----------
    TreeModel model = new TreeModel();
    model.sortOnOff(true); //turn on sorting
    m_treeView = new TreeView(model, TreeView.LIST_MODE, true);
    // The view must listen before insertNodes so that it sees the inserted nodes.
    model.addTreeModelListener(m_treeView); //give the view a listener for the model
    
    //----------
    // Create the nodes for the recipients, and add them to the model.
    //----------
    Image shortcutNodeImage = m_loader.getImage( "images/shortcut.gif" );
    Image userNodeImage = m_loader.getImage( "images/user.gif" );
    
    Vector nodes = new Vector();
    
    for(int i=0; i < m_recipients.length; i++) {
        // Groups are shown by getName with the shortcut image and short value 1; users by
        // getDisplayName with the user image and 0.
        if(m_recipients[i] instanceof STGroup) {
            nodes.addElement( new AnnouncementNode( (STGroup)m_recipients[i],
                                                    m_recipients[i].getName(),
                                                    shortcutNodeImage,
                                                    (short) 1 ) );
        } else {
            nodes.addElement( new AnnouncementNode((STUser)m_recipients[i],
                                                   ((STUser)m_recipients[i]).getDisplayName(),
                                                   userNodeImage,
                                                   (short) 0) );
        }
    }        
    
    // All recipients are inserted in one call, and the model sorts them because sorting was
    // switched on above.
    model.insertNodes( nodes );

    
    // To allow setting the focus on the tree component, create a simple subclass
    // of panel which redirects any focus event to the tree component.
    Panel listPanel = new Panel( new BorderLayout() ) {
      // Lets the recipients mnemonic, which calls m_listPanel.requestFocus, put focus on the tree
      // view.
      public void requestFocus() { m_treeView.requestFocus(); } };
    listPanel.add( m_treeView, BorderLayout.CENTER );

    return listPanel;
  }
  
  
  /**
   * Static, so it reaches the dialog only through the reference passed to its constructor.
   */
  private static class WindowEventHandler extends WindowAdapter {
    
    final SendAnnouncementDialog dialog;
    
    WindowEventHandler( SendAnnouncementDialog dialog ) { this.dialog = dialog; }
    
    public void windowClosing( WindowEvent evt ) {
      // Closing the window disposes the dialog without sending.
      dialog.dispose();
    }
  }

}
