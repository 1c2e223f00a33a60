/*
 * Builds and shows an AWT dialog where the user picks a local file and types a description to send
 * to one user through the session's file transfer service. The constructor first fetches the UI
 * component and the string bundle from the session, then calls showDialog, which reads that bundle
 * throughout. The Browse, Send and Cancel buttons, Enter, Escape and the mnemonic keys named in
 * the bundle all lead to browsePressed, sendPressed or dispose. sendPressed validates the path,
 * stores its directory in the session property "defaultSendDir" for the next browse, applies the
 * session's size limit, then opens a status dialog and starts the transfer. DescrKeyListener and
 * DescrMouseListener read and write the package-visible m_isTabFromTA field to control Tab
 * handling in the description area.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.filetransfer.FileTransfer;
import com.pelrara.sametime.filetransfer.FileTransferService;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Vector;

public class SendFileDialog
   extends Dialog {
   // =================================================================
   // Member variables
   // =================================================================
   private static final short PADDING = 5;
   private static final int DEFAULT_WIDTH = 350;
   private static final int DEFAULT_HEIGHT = 300;
   private static String BUNDLE_FILE_NAME = "properties/filetransferui";
   /**
    * Shared with DescrKeyListener and DescrMouseListener: true means the next Tab in the
    * description area moves focus. It starts false, so the first Tab there is swallowed.
    */
   boolean m_isTabFromTA = false;
   private STSession m_session;
   private STUser m_receiver;
   private Frame m_parent;
   private FileTransferUIComp m_FTUIService;
   /**
    * String bundle loaded in the constructor before showDialog. Every label, message and mnemonic
    * key comes from it.
    */
   STBundle m_resourceFile;
   STTextField m_fileNameFld;
   TextArea m_descrTxt;

   // =================================================================
   // Local methods
   // =================================================================

   // --------------------------------------------------
   // Show the dialog.
   // --------------------------------------------------
   private void showDialog() {
      // ----------------
      // Title
      // ----------------
      String[] tmpArr = new String[] { m_receiver.getDisplayName() };
      // The receiver's display name is the only argument to the title format.
      setTitle(m_resourceFile.formatString("SEND_DLG_TITLE", tmpArr));

      // ----------------
      // Window size and layout.
      // ----------------
      setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
      setLayout(new BorderLayout(0, 10));
      setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
      // ----------------
      // Button events listener.
      // ----------------
      ButtonEventHandler buttonEventHandler = new ButtonEventHandler();

      // ----------------
      // Create the UI components.
      // ----------------
      Panel browsePanel;
      Label label;
      Label note;
      Panel descrPanel;
      ButtonsPanel buttonsPanel;
      String[] buttons;
      Component sendBtn;

      // Browse panel.
      browsePanel = new Panel(new BorderLayout());
      label = new Label(m_resourceFile.getString("SEND_DLG_LBL_FILE_TO_SEND"));
      browsePanel.add(label, BorderLayout.NORTH);
      Panel tmpPanel = new Panel(new BorderLayout());
      m_fileNameFld = new STTextField(30);
      Button browseBtn = new Button(m_resourceFile.getString("SEND_DLG_BTN_BROWSE"));
      browseBtn.addActionListener(buttonEventHandler);
      tmpPanel.add(m_fileNameFld, BorderLayout.CENTER);
      tmpPanel.add(browseBtn, BorderLayout.EAST);
      browsePanel.add(tmpPanel, BorderLayout.CENTER);
      // The session property must hold an Integer, because intValue is called on it unchecked. Its
      // unit matches sendPressed's length/1000 figure.
      Integer maxFileSize = (Integer) m_session.getSessionProperty("fileTransferMaxFileSize");
      // Both branches give the note format two arguments, a value and a unit. For an unlimited
      // size the unit is an empty string.
      if (maxFileSize.intValue() == FileTransferUIComp.FILE_TRANSFER_UNLIMITED) {
         tmpArr = new String[] { m_resourceFile.getString("SEND_DLG_FILE_SIZE_UNLIMITED"), "" };
      } else {
         tmpArr = FileTransferUIComp.fileSizeToString(maxFileSize, m_resourceFile);
      }
      note = new Label(m_resourceFile.formatString("SEND_DLG_LBL_NOTE", tmpArr));
      browsePanel.add(note, BorderLayout.SOUTH);

      // Description panel.
      descrPanel = new Panel(new BorderLayout());
      label = new Label(m_resourceFile.getString("SEND_DLG_LBL_DESCR"));
      m_descrTxt = new TextArea("", 3, 40, TextArea.SCROLLBARS_VERTICAL_ONLY);

      // These two listeners share the m_isTabFromTA flag, so their order of events decides how Tab
      // behaves.
      m_descrTxt.addKeyListener(new DescrKeyListener(this));
      m_descrTxt.addMouseListener(new DescrMouseListener(this));

      descrPanel.add(label, BorderLayout.NORTH);
      descrPanel.add(m_descrTxt, BorderLayout.CENTER);

      // Buttons panel.
      buttons = new String[2];
      buttons[0] = m_resourceFile.getString("SEND_DLG_BTN_SEND");
      buttons[1] = m_resourceFile.getString("SEND_DLG_BTN_CANCEL");
      buttonsPanel = new ButtonsPanel(buttons, buttonEventHandler, ButtonsPanel.RIGHT);
      // The Send button is found again by the same localized label it was created with, so that it
      // can get the initial focus.
      sendBtn = buttonsPanel.getButton(m_resourceFile.getString("SEND_DLG_BTN_SEND"));

      // ----------------
      // Arrange the components on the dialog.
      // ----------------
      setLayout(new BorderLayout());
      add(browsePanel, BorderLayout.NORTH);
      add(descrPanel, BorderLayout.CENTER);
      add(buttonsPanel, BorderLayout.SOUTH);
      // The dialog is centred using the 350x300 size set earlier, before pack changes it. On a
      // 1920x1080 screen it is placed at (785, 390).
      Dimension windowSize = getSize();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((screenSize.width - windowSize.width) / 2,
                  (screenSize.height - windowSize.height) / 2);

      // Passes the key handler built by createKeyHandler to the accessibility helper along with
      // the dialog itself.
      AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());

      sendBtn.requestFocus();
      m_fileNameFld.getCursor();

      // Show the dialog.
      pack();
      setResizable(false);
      setVisible(true);
   }

   // --------------------------------------------------
   // Get the dialog insets.
   // --------------------------------------------------
   public Insets getInsets() {
      // Adds PADDING (5) to every side of the frame insets. For example, a top inset of 30 becomes
      // 35.
      Insets ins = super.getInsets();
      return new Insets(ins.top + PADDING, ins.left + PADDING,
                        ins.bottom + PADDING, ins.right + PADDING);
   }

   // --------------------------------------------------
   // User pessed the send button
   // --------------------------------------------------
   void sendPressed() {
      // The catch covers opening the FileInputStream, which can still fail after exists() returned
      // true.
      try {
         // Make sure the user entered a file path.
         if (m_fileNameFld.getText().equals("")) {
            // Only a completely empty field is caught here. Whitespace-only text goes on to the
            // path checks.
            m_fileNameFld.selectAll();
            m_fileNameFld.requestFocus();
            m_FTUIService.showErrorMessage("PLEASE_ENTER_FILE_TITLE",
                                           "PLEASE_ENTER_FILE_TEXT",
                                           "PLEASE_ENTER_FILE_BTN_OK", true, false);
            return;
         }
         // Make sure the user entered a full path.
         String filePath = m_fileNameFld.getText();
         // Takes the last separator of either kind. For "C:\docs/a.txt" the backslash is at 2 and
         // the slash at 7, so index becomes 8 and title is "a.txt".
         int index = filePath.lastIndexOf("\\");
         int fwdSlashIndex = filePath.lastIndexOf("/");
         // file separator can be backslash or forward slash
         index = Math.max(index, fwdSlashIndex);
         index++;
         String title = filePath.substring(index, filePath.length());
         // With no separator both searches return -1 and index is 0, so a bare file name is
         // rejected as not a full path.
         if (index == 0) {
            m_fileNameFld.requestFocus();
            m_fileNameFld.selectAll();
            m_FTUIService.showErrorMessage("PLEASE_ENTER_FULL_PATH_TITLE",
                                           "PLEASE_ENTER_FULL_PATH_TEXT",
                                           "PLEASE_ENTER_FULL_PATH_BTN_OK", true, false);
            return;
         }
         // Moves index back onto the separator so curPath excludes it ("C:\docs" in the example).
         // A path of "/a.txt" stores an empty string.
         index--; // get rid of the last slash;
         // save current path to property
         String curPath = filePath.substring(0, index);
         // This is saved before the existence check, so even a missing file updates the directory
         // browsePressed starts in.
         m_session.setSessionProperty("defaultSendDir", curPath);
         File testFile = new File(filePath);
         if (testFile.exists()) {
            int maxFileSize = ((Integer) m_session.getSessionProperty(
               "fileTransferMaxFileSize")).intValue();
            // The size is counted in whole thousands of bytes, rounded down. With a limit of 2, a
            // file of 2,999 bytes gives 2, which is not above the limit, so it is accepted.
            int fileSize = (int) (testFile.length() / 1000);
            if (maxFileSize != FileTransferUIComp.FILE_TRANSFER_UNLIMITED &&
                fileSize > maxFileSize) {
               m_fileNameFld.requestFocus();
               m_fileNameFld.selectAll();
               String[] tmpFileSizeStr = FileTransferUIComp.fileSizeToString(fileSize, m_resourceFile);
               String[] maxFileSizeStr = FileTransferUIComp.fileSizeToString(maxFileSize, m_resourceFile);
               // The too-large text takes four arguments: the file's size value and unit, then the
               // limit's value and unit.
               String evenNewerStr[] = new String[] { tmpFileSizeStr[0], tmpFileSizeStr[1],
                  maxFileSizeStr[0], maxFileSizeStr[1] };
               UbqDialog dialog = new UbqDialog(m_parent, m_resourceFile.getString("FILE_TOO_LARGE_TITLE"),
                                                m_resourceFile.formatStringArray(
                  "FILE_TOO_LARGE_TEXT", evenNewerStr),
                                                m_resourceFile.formatStringArray(
                  "FILE_TOO_LARGE_BTN_OK"));
               // The error is shown modeless, and the return keeps the send dialog open so the
               // user can choose another file.
               dialog.setModal(false);
               dialog.setVisible(true);
               return;
            }
            // The opened stream is handed to the service together with the name after the last
            // separator and the untrimmed description text. Only a Tab in the description area
            // trims that text.
            FileTransferService fileTransferService = (FileTransferService) m_session.
               getCompApi("com.pelrara.sametime.filetransfer.FileTransferComp");
            FileInputStream fis = new FileInputStream(filePath);
            FileTransfer file = fileTransferService.createFileTransfer(m_receiver, fis, title,
               m_descrTxt.getText());
            // The status dialog is shown first, then the transfer is started, then this dialog
            // closes. Only this success path disposes it.
            FileTransferStatusDialog statusDlg = new FileTransferStatusDialog(m_parent, m_session, file, true);
            statusDlg.setModal(false);
            statusDlg.showDialog();
            file.start();
            dispose();
         } else {
            // The path does not exist. The user is sent back to the field and this dialog stays
            // open.
            m_fileNameFld.requestFocus();
            m_fileNameFld.selectAll();
            m_FTUIService.showErrorMessage("FILE_NOT_FOUND_TITLE", "FILE_NOT_FOUND_TEXT",
                                           "FILE_NOT_FOUND_BTN_OK", true, false);
         }
      } catch (FileNotFoundException fileNotFound) {
         // Same recovery and message as the missing-file branch, with the stack trace printed as
         // well.
         m_fileNameFld.requestFocus();
         m_fileNameFld.selectAll();
         fileNotFound.printStackTrace();
         m_FTUIService.showErrorMessage("FILE_NOT_FOUND_TITLE", "FILE_NOT_FOUND_TEXT",
                                        "FILE_NOT_FOUND_BTN_OK", true, false);
      }
   }

   // =================================================================
   // Constructor
   // =================================================================
   public SendFileDialog(Frame parent, STSession session, STUser receiver) {
      // The dialog is owned by the parent frame and is modeless.
      super(parent);
      m_parent = parent;
      m_session = session;
      m_receiver = receiver;
      // Closing the window disposes the dialog, just as Cancel and Escape do.
      addWindowListener(new WindowEventHandler(this));
      // Both components are looked up by name. showDialog must come last because it reads
      // m_resourceFile, m_session and m_receiver.
      m_FTUIService = (FileTransferUIComp) m_session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");
      m_resourceFile = ((ResourceLoaderService) m_session.getCompApi(
         "com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle(BUNDLE_FILE_NAME);
      showDialog();
   }

   // =================================================================
   // Private classes
   // =================================================================

   // --------------------------------------------------
   // User pressed the browse button.
   // --------------------------------------------------
   void browsePressed() {
      // This is the directory saved by sendPressed, and it may be null if no send has been tried
      // yet.
      String curPath = (String) m_session.getSessionProperty("defaultSendDir");
      FileDialog browseDlg = new FileDialog(m_parent,
                                            m_resourceFile.getString("FILE_TO_SEND_TITLE"),
                                            FileDialog.LOAD);
      browseDlg.setDirectory(curPath);
      // A FileDialog is modal, so show blocks until the user picks a file or cancels. On cancel
      // getFile returns null and the field is left as it was.
      browseDlg.show();
      if (browseDlg.getFile() != null) {
         // Directory and name are joined as they are, and sendPressed later splits them again at
         // the last separator.
         m_fileNameFld.setText(browseDlg.getDirectory() + browseDlg.getFile());
      }
   }

   // --------------------------------------------------
   // Button event handler - handles all the buttons in the dialog.
   // --------------------------------------------------
   class ButtonEventHandler
      implements ActionListener {
      public void actionPerformed(ActionEvent event) {
         // Every source must be a Button. The labels are compared with ==, so a match needs
         // getString to return the same String instance the buttons were labelled with.
         String command = ( (Button) event.getSource()).getLabel();
         if (command == m_resourceFile.getString("SEND_DLG_BTN_BROWSE")) {
            browsePressed();
         } else if (command == m_resourceFile.getString("SEND_DLG_BTN_SEND")) {
            sendPressed();
         } else if (command == m_resourceFile.getString("SEND_DLG_BTN_CANCEL")) {
            dispose();
         }
      }
   } // End of class ButtonEventHandler

   // --------------------------------------------------
   // Window event handler - handles all the window's events.
   // --------------------------------------------------
   private static class WindowEventHandler
      extends WindowAdapter {
      final SendFileDialog dialog;

      WindowEventHandler(SendFileDialog dialog) {
         this.dialog = dialog;
      }

      public void windowClosing(WindowEvent event) {
         // Disposes the dialog it was given in its constructor; nothing else is done on close.
         dialog.dispose();
      }
   } // End of class WindowEventHandler

   private KeyHandler createKeyHandler() {
      // Six actions: Enter sends and Escape closes. Four mnemonic keys read from the bundle
      // browse, send, focus the file field and focus the description.
      Vector vec = new Vector();
      vec.addElement(new KeyAction(KeyEvent.VK_ENTER) {
         public void executeKeyMethod() {
            SendFileDialog.this.sendPressed();
         }
      });
      vec.addElement(new KeyAction(KeyEvent.VK_ESCAPE) {
         public void executeKeyMethod() {
            SendFileDialog.this.dispose();
         }
      });
      // Each mnemonic key code is obtained by passing the bundle string to
      // KeyAction.getKeyCodeByString.
      vec.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString(
         "MN_BTN_BROWSE"))) {
         public void executeKeyMethod() {
            SendFileDialog.this.browsePressed();
         }

      });
      vec.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString(
         "MN_BTN_SEND"))) {
         public void executeKeyMethod() {
            SendFileDialog.this.sendPressed();
         }

      });
      vec.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString(
         "MN_TEXT_FILE_TO_SEND"))) {
         public void executeKeyMethod() {
            SendFileDialog.this.m_fileNameFld.requestFocus();
         }
      });
      vec.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString(
         "MN_TEXT_TYPE_DESCCRIPTION"))) {
         public void executeKeyMethod() {
            SendFileDialog.this.m_descrTxt.requestFocus();
         }
      });
      return new KeyHandler(vec);
   }

} // End of class SendFileDialog
