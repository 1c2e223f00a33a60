/*
 * Shows an AWT status dialog for one file transfer, seen from either the sending or the receiving
 * side, and keeps it in step with the transfer's listener callbacks. The constructor registers a
 * FileTransferEventHandler on the FileTransfer and looks up the UI component and the resource
 * bundle from the session. showDialog must then build the widgets, because the event handlers
 * write to the labels, progress bar and buttons it creates. Progress events drive the bar, the
 * percent label and the title, while the started, declined, stopped and completed events rewrite
 * the labels and report results to the FileTransferUIComp. closeDialog is reached from the
 * buttons, the Enter and Escape keys or the window close box; it may stop the transfer, then
 * unregisters the listener and disposes the window.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.filetransfer.FileTransfer;
import com.pelrara.sametime.filetransfer.FileTransferEvent;
import com.pelrara.sametime.filetransfer.FileTransferListener;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.ProgressBarPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Vector;

public class FileTransferStatusDialog extends Dialog {

    private Frame m_parent;
    /**
     * Added to every side of the platform insets in getInsets, giving a 5-pixel margin inside the
     * window decorations.
     */
    private static final short PADDING = 5;
    /**
     * Bundle path handed to the resource loader in the constructor; every visible string and
     * mnemonic key in this dialog is read from that bundle.
     */
    private static String BUNDLE_FILE_NAME = "properties/filetransferui";

    FileTransfer m_fileTransfer;
    STBundle m_resourceFile;
    private STSession m_session;
    /**
     * True when the local user offers the file; it selects the label texts, whether an Open button
     * exists, and which side getSender and getReceiver resolve to the local user.
     */
    boolean m_isSender;
    /**
     * Local path of the received file; the four-argument constructor leaves it null, and only the
     * receiver code paths (the download label and openPressed) read it.
     */
    private String m_fullFileNameToSave;
    Button m_openBtn;
    /** whether the Open button is shown; decided in showDialog. */
    boolean m_showOpenButton;
    Button m_cancelBtn;
    Label m_transferringLbl;
    private Label m_percentLbl;
    /**
     * Read at completion; when checked, the dialog closes itself right after showing the finished
     * state.
     */
    Checkbox m_closeWhenCompleted;
    ProgressBarPanel m_progressBar;
    /**
     * Kept so closeDialog can remove the same listener instance that the constructor registered.
     */
    private FileTransferEventHandler m_FTEventHandler;
    FileTransferUIComp m_FTUIService;


    /**
     * showDialog
     * display the dialog
     */
    public void showDialog() {

        // set the dialog title
        setTitle(m_resourceFile.getString("FT_STATUS_TITLE"));
        setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));

        // create panels
        Panel mainPanel = new Panel(new BorderLayout());
        // The sender first waits for the partner to accept; fileTransferStarted later replaces
        // this text with the "transferring to" message.
        if (m_isSender) {
            m_transferringLbl = new Label(m_resourceFile.formatString("FT_STATUS_WAITING",
                    m_fileTransfer.getPartner().getName()));
        }
        else {
            String[] args = {
                m_fileTransfer.getFileName(), m_fileTransfer.getPartner().getName()};
            m_transferringLbl = new Label(m_resourceFile.formatString("FT_STATUS_TRANSFERRING_FROM", args));
        }
        m_progressBar = new ProgressBarPanel();
        mainPanel.add(m_transferringLbl, "North");
        mainPanel.add(m_progressBar, "South");
        Panel statusPanel = new Panel(new BorderLayout());

        // fill the text fields
        m_percentLbl = new Label();
        // Fills the percent label and the title with 0 of the total size, so both read sensibly
        // before the first progress event arrives.
        updatePercentLabel(0, 0, m_fileTransfer.getFileSize());
        if (!m_isSender) {
            Label downloadLbl = new Label(m_resourceFile.formatString("FT_STATUS_DOWNLOAD_TO", m_fullFileNameToSave));
            statusPanel.add(downloadLbl, "Center");
        }
        m_closeWhenCompleted = new Checkbox(m_resourceFile.getString("FT_STATUS_CLOSE_WHEN_COMPLETED"), false);
        statusPanel.add(m_percentLbl, "North");
        statusPanel.add(m_closeWhenCompleted, "South");

        // determine whether we want to show the Open button
        m_showOpenButton = true;
        // Open is offered only to the receiver, and not at all when StaticProps.m_bNSVendor is
        // set.
        if (m_isSender || StaticProps.m_bNSVendor) {
            // no Open button for the sender or for the NS vendor build
            m_showOpenButton = false;
        }

        // create buttons
        String[] buttonNames;
        // Cancel always comes first; Open is appended as the second name only when it will be
        // shown.
        if (!m_showOpenButton) {
            buttonNames = new String[1];
            buttonNames[0] = m_resourceFile.getString("FT_STATUS_BTN_CANCEL");
        }
        else {
            buttonNames = new String[2];
            buttonNames[0] = m_resourceFile.getString("FT_STATUS_BTN_CANCEL");
            buttonNames[1] = m_resourceFile.getString("FT_STATUS_BTN_OPEN");
        }
        ButtonsPanel buttonsPanel = new ButtonsPanel(buttonNames, new ButtonEventHandler(), ButtonsPanel.RIGHT);
        // get reference to buttons to be checked from the future
        m_cancelBtn = buttonsPanel.getButton(m_resourceFile.getString("FT_STATUS_BTN_CANCEL"));
        if (m_showOpenButton) {
            // Open stays disabled here and is enabled only by fileTransferCompleted, subject to
            // the extension check there.
            m_openBtn = buttonsPanel.getButton(m_resourceFile.getString("FT_STATUS_BTN_OPEN"));
            // disable the open button until transfer is completed
            m_openBtn.setEnabled(false);
        }
        // add panels to dialog
        add(mainPanel, "North");
        add(statusPanel, "Center");
        add(buttonsPanel, "South");

        // pack before reading the size
        AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());
        // Key listeners go onto all subcomponents before pack, and pack sets the preferred size so
        // that getSize below returns real dimensions for centering.
        pack();

        // show the dialog window at the center of the screen
        Dimension size = getSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the window; for example, a 400x200 dialog on a 1280x1024 screen is placed at
        // (440, 412).
        setLocation((screenSize.width - size.width)/2, (screenSize.height - size.height)/2);
        setResizable(false);
        setVisible(true);
    }


    /**
     * getInsets
     * Return insets for the dialog
     *
     * @return new insets
     */
    public Insets getInsets() {
        Insets paramInsets = super.getInsets();
        return new Insets(paramInsets.top + PADDING,
                paramInsets.left + PADDING,
                paramInsets.bottom + PADDING,
                paramInsets.right + PADDING);
    }


    /**
     * openPressed
     * open the received file. On Windows it's done by using the windows shell
     */
    void openPressed() {

        try {
            // On Windows, rundll32 with url.dll's FileProtocolHandler opens the file in its
            // associated application; on other systems the saved path itself is run as the
            // command.
            if (StaticProps.m_bWindowsOS) {
                String[] args = {"rundll32", "url.dll,FileProtocolHandler", m_fullFileNameToSave};
                Runtime.getRuntime().exec(args);
            }
            else {
                Runtime.getRuntime().exec(new String[] {m_fullFileNameToSave});
            }
        }
        catch(IOException ex) {
            ex.printStackTrace();
            // A failed launch is logged and then reported through the UI component's error dialog,
            // using bundle keys for the title, text and button.
            m_FTUIService.showErrorMessage("CAN_NOT_OPEN_FILE_TITLE", "CAN_NOT_OPEN_FILE_TEXT", "CAN_NOT_OPEN_FILE_BTN_OK", true, false);
        }
    }


    /**
     * FileTransferStatusDialog Constructor
     */
    public FileTransferStatusDialog(Frame parent, STSession session, FileTransfer fileTransfer, boolean isSender) {

        // Delegates with a null save path, which fits the sending side, where no local target file
        // exists.
        this(parent, session, fileTransfer, isSender, null);
    }


    /**
     * FileTransferStatusDialog Constructor
     */
    public FileTransferStatusDialog(Frame parent, STSession session, FileTransfer fileTransfer, boolean isSender, String fullFileNameToSave) {
        // Passing the frame makes the dialog owned by it; the frame is also kept in m_parent.
        super(parent);

        m_parent = parent;
        m_session = session;
        m_fileTransfer = fileTransfer;
        m_isSender = isSender;
        m_fullFileNameToSave = fullFileNameToSave;
        // Routes the window close box through closeDialog, so closing the window behaves like
        // pressing Cancel or Close.
        addWindowListener(new WindowEventHandler(this));

        // get a reference
        m_FTUIService = (FileTransferUIComp) m_session.getCompApi(FileTransferUI.COMP_NAME);
        m_resourceFile = ((ResourceLoaderService) m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle(BUNDLE_FILE_NAME);

        // listen to FileTransfer events
        m_FTEventHandler = new FileTransferEventHandler();
        // Events are delivered from this point on, but the handlers use widgets created in
        // showDialog, so showDialog has to run before the transfer can raise any event.
        m_fileTransfer.addFileTransferListener(m_FTEventHandler);
    }


    /**
     * Retrieve the STUser who is receiving the file
     *
     * @return <code>STUser</code> STUser object who is receiving the file
     */
    STUser getReceiver() {

        // The receiver is the local user when this side receives, and otherwise the transfer
        // partner; getSender mirrors this rule.
        if (!m_isSender) {
            return getMySTUser();
        }
        return m_fileTransfer.getPartner();
    }


    /**
     * Retrieve the STUser who is sending the file
     *
     * @return <code>STUser</code> STUser object who is sending the file
     */
    STUser getSender() {

        if (m_isSender) {
            return getMySTUser();
        }
        return m_fileTransfer.getPartner();
    }


    /**
     * Builds the keyboard map: Enter and Escape both close the dialog, while the Open and checkbox
     * keys come from mnemonic strings in the bundle.
     */
    private KeyHandler createKeyHandler(){

        Vector mnemonics = new Vector();
        KeyAction enterKey = new KeyAction(KeyEvent.VK_ENTER) {
            public void executeKeyMethod(){
                closeDialog();
            }
        };
        mnemonics.addElement(enterKey);
        KeyAction escKey = new KeyAction(KeyEvent.VK_ESCAPE) {
            public void executeKeyMethod(){
                closeDialog();
            }
        };
        mnemonics.addElement(escKey);
        KeyAction openKey = new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_OPEN"))) {
            public void executeKeyMethod(){
                // The mnemonic fires whatever the button's state, so it repeats the button's own
                // guards: Open must exist and must already be enabled by completion.
                if (m_showOpenButton && m_openBtn != null && m_openBtn.isEnabled()) {
                    openPressed();
                }
            }
        };
        mnemonics.addElement(openKey);
        KeyAction checkboxKey = new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_CHCKBOX_CLOSE_COMPLETE"))) {
            public void executeKeyMethod(){
                // The mnemonic only moves focus to the checkbox; it does not toggle its state.
                m_closeWhenCompleted.requestFocus();
            }
        };

        mnemonics.addElement(checkboxKey);
        return new KeyHandler(mnemonics);
    }


    /**
     * Retrieves the STUser object that represents my user object in this session
     *
     * @return <code>STUser</code> STUser object for my user
     */
    private STUser getMySTUser(){

        // The community component is looked up by name on each call rather than being cached.
        CommunityService community = (CommunityService)m_session.getCompApi("com.pelrara.sametime.community.STBase");
        return community.getLogin().getMyUserInstance();
    }


    /**
     * close the dialog
     */
    void closeDialog() {

        if (m_cancelBtn.getLabel() == m_resourceFile.getString("FT_STATUS_BTN_CANCEL")) {
            // The stop call is tied to the Cancel text; each terminal handler below relabels the
            // button to Close.
            m_fileTransfer.stop();
        }
        // The listener is removed before dispose, so later transfer events no longer update this
        // dialog's widgets.
        m_fileTransfer.removeFileTransferListener(m_FTEventHandler);
        dispose();
    }


    /**
     * update the percentage label
     *
     * @param percent percentage done
     * @param numOfByteTransferred num of byte transferred
     * @param fileSize file size in bytes
     */
    void updatePercentLabel(int percent, long numOfByteTransferred, long fileSize) {

        // view in Kb
        String[] numOfByte = FileTransferUIComp.fileSizeToString((int)(numOfByteTransferred/1000), m_resourceFile);
        String[] fileSizeBytes = FileTransferUIComp.fileSizeToString((int)(fileSize/1000), m_resourceFile);
        String[] percentArgs = {new Integer(percent).toString(),
        numOfByte[0],
        numOfByte[1],
        fileSizeBytes[0],
        fileSizeBytes[1]};
        // FT_STATUS_PERCENT receives five arguments: the percent, the transferred value and its
        // unit, then the total value and its unit.
        m_percentLbl.setText(m_resourceFile.formatString("FT_STATUS_PERCENT", percentArgs));
        // update the title as well
        String[] titleArgs = {new Integer(percent).toString(), m_fileTransfer.getFileName()};
        // The title carries the percent and the file name, replacing the plain title that
        // showDialog set.
        setTitle(m_resourceFile.formatString("FT_STATUS_TITLE", titleArgs));
    }


    /**
     * Handler for the buttons.
     */
    class ButtonEventHandler implements ActionListener {

        public void actionPerformed(ActionEvent e) {

            // Close is handled like Cancel because the transfer handlers rename the Cancel button
            // once the transfer ends.
            if (e.getActionCommand() == m_resourceFile.getString("FT_STATUS_BTN_CANCEL")
                    || e.getActionCommand() == m_resourceFile.getString("FT_STATUS_BTN_CLOSE")) {
                closeDialog();
            }
            else if (e.getActionCommand() == m_resourceFile.getString("FT_STATUS_BTN_OPEN")) {
                openPressed();
            }
        }
    }


    /**
     * Handler for all the window events.
     * Provides handling of the only 'close' event, the others are left as an empty block.
    */
    private static class WindowEventHandler extends WindowAdapter{

        /**
         * This class is static and holds an explicit dialog reference, supplied by the
         * constructor, to call closeDialog through.
         */
        final FileTransferStatusDialog m_dialog;

        WindowEventHandler(FileTransferStatusDialog statusDialog) {
            m_dialog = statusDialog;
        }

        /**
         * windowClosing
         * handle window closing event
         *
         * @param e Window Event
         */
        public void windowClosing(WindowEvent e) {
            m_dialog.closeDialog();
        }
    }


    /**
     * Listen to live file transfer events
     */
    class FileTransferEventHandler implements FileTransferListener {

        /**
         * fileTransferStarted
         * when the transfer has started - if it's the sender - change the label
         */
        public void fileTransferStarted(FileTransferEvent event) {

            Debug.println("fileTransferStarted " + event.toString());
            // if it's the sender - someone has accepted his offer
            if ( m_isSender) {
                // Acceptance is signalled only by this event, so the sender's "waiting" text
                // changes here to name the file and the partner.
                String[] args = {m_fileTransfer.getFileName(), m_fileTransfer.getPartner().getName()};
                m_transferringLbl.setText(m_resourceFile.formatString("FT_STATUS_TRANSFERRING_TO", args));
            }
        }


        /**
         * fileTransferDeclined
         *
         * @param event FileTransferFile event describing a refusal to init or continue transfer.
         */
        public void fileTransferDeclined(FileTransferEvent event) {

            Debug.println("fileTransferDeclined " + event.toString());
            // Relabeling to Close marks the transfer as finished for closeDialog and for the
            // button dispatch.
            m_cancelBtn.setLabel(m_resourceFile.getString("FT_STATUS_BTN_CLOSE"));
            int errorCode = event.getReason();
            int errorCodeForFileTransferListener;
            // Maps the reason to a UI event code: a decline gives FILE_TRANSFER_DECLINED, and a
            // user not found gives REMOTE_USER_LOGGED_OUT. Not allowed also shows an error dialog,
            // and any other reason is reported as FILE_TRANSFER_NOT_SUPPORTED.
            if (errorCode == STError.ST_DECLINE_FILE_TRANSFER) {
                setTitle(m_resourceFile.getString("FT_STATUS_TITLE_DECLINED"));
                String[] args = {m_fileTransfer.getPartner().getDisplayName()};
                m_transferringLbl.setText(m_resourceFile.formatString("FT_STATUS_DECLINED", args));
                errorCodeForFileTransferListener = FileTransferUIEvent.FILE_TRANSFER_DECLINED;
            }
            else if (errorCode == STError.ST_USER_NOT_FOUND) {
                setTitle(m_resourceFile.getString("FT_STATUS_TITLE_CANCELED"));
                String[] args = {m_fileTransfer.getPartner().getDisplayName()};
                m_transferringLbl.setText(m_resourceFile.formatString("FT_STATUS_CANCELED", args));
                errorCodeForFileTransferListener = FileTransferUIEvent.REMOTE_USER_LOGGED_OUT;
            }
            else if (errorCode == STError.ST_FILE_TRANSFER_NOT_ALLOWED) {
                setTitle(m_resourceFile.getString("FT_STATUS_TITLE_CANCELED"));
                String[] args = {m_fileTransfer.getPartner().getDisplayName()};
                m_transferringLbl.setText(m_resourceFile.formatString("FT_STATUS_CANCELED", args));
                m_FTUIService.showErrorMessage("FILE_TRANSFER_NOT_ALLOWED_TITLE", "FILE_TRANSFER_NOT_ALLOWED_TEXT", "FILE_TRANSFER_NOT_ALLOWED_BTN_OK", true, false);
                errorCodeForFileTransferListener = FileTransferUIEvent.FILE_TRANSFER_NOT_ALLOWED;
            }
            else {
                setTitle(m_resourceFile.getString("FT_STATUS_TITLE_CANCELED"));
                String[] args = {m_fileTransfer.getPartner().getDisplayName()};
                m_transferringLbl.setText(m_resourceFile.formatString("FT_STATUS_CANCELED", args));
                errorCodeForFileTransferListener = FileTransferUIEvent.FILE_TRANSFER_NOT_SUPPORTED;
            }
            // Sender and receiver are resolved from the local role, so the partner fills whichever
            // side the local user is not.
            m_FTUIService.transferFailed(m_fileTransfer, getSender(), getReceiver(), errorCodeForFileTransferListener);

        }


        /**
         * fileTransferCompleted
         *
         * @param event FileTransferFile event describing successful transfer.
         */
        public void fileTransferCompleted(FileTransferEvent event) {

            Debug.println("fileTransferCompleted " + event.toString());
            // UI listeners are notified first; the widgets are updated afterwards.
            m_FTUIService.transferCompleted(m_fileTransfer, getSender(), getReceiver());
            m_progressBar.setPercentage(100);
            // Forces a full 100% display from the file size, whatever the last progress event
            // reported.
            updatePercentLabel(100, m_fileTransfer.getFileSize(),m_fileTransfer.getFileSize());
            String fullFileNameToSave = m_fileTransfer.getFileName();
            m_transferringLbl.setText(m_resourceFile.formatString("FT_STATUS_COMPLETED", fullFileNameToSave));
            m_cancelBtn.setLabel(m_resourceFile.getString("FT_STATUS_BTN_CLOSE"));

            if (m_showOpenButton)  {
                // check what's the FileTransferFile extension
                boolean cantExecuteExtension = false;
                // Takes the text after the last dot; for example, "page.HTM" gives "HTM". A name
                // without a dot yields the whole name, because lastIndexOf returns -1.
                String fileExtension = fullFileNameToSave.substring(fullFileNameToSave.lastIndexOf(".") + 1);
                // Files ending in html or htm keep Open disabled; all other extensions enable it.
                if (fileExtension.equalsIgnoreCase("html") || fileExtension.equalsIgnoreCase("htm")) {
                    cantExecuteExtension = true;
                }
                if (cantExecuteExtension == false) {
                    // enable the "Open" button if the file extension is good
                    m_openBtn.setEnabled(true);
                }
            }
            // if m_closeWhenCompleted is checked , disconnect and close the dlg
            if (m_closeWhenCompleted.getState()) {
                // Auto-close runs after the completed state is drawn and reported; at this point
                // the button already reads Close.
                closeDialog();
            }
        }


        /**
         * fileTransferStopped
         *
         * @param event FileTransferFile event describing a stop event.
         */
        public void fileTransferStopped(FileTransferEvent event) {

            Debug.println("fileTransferStopped " + event.toString());
            m_cancelBtn.setLabel(m_resourceFile.getString("FT_STATUS_BTN_CLOSE"));
            setTitle(m_resourceFile.getString("FT_STATUS_TITLE_CANCELED"));
            String[] args = {m_fileTransfer.getPartner().getDisplayName()};
            m_transferringLbl.setText(m_resourceFile.formatString("FT_STATUS_CANCELED", args));
            // A stop is reported to UI listeners as FILE_TRANSFER_CANCELED, with the same label
            // and title as a generic cancel.
            m_FTUIService.transferFailed(m_fileTransfer, getSender(), getReceiver(), FileTransferUIEvent.FILE_TRANSFER_CANCELED);
        }


        /**
         * bytesTransferredUpdate
         *
         * @param event FileTransferFile event describing some progress.
         */
        public void bytesTransferredUpdate(FileTransferEvent event) {

            Debug.println("bytesTransferredUpdate " + event.toString());
            // calculate percantage by num of arrived byte / size of file
            int percent = (int)((100 * m_fileTransfer.getNumOfByteTransferred()) / m_fileTransfer.getFileSize());
            m_progressBar.setPercentage(percent);
            updatePercentLabel(percent, m_fileTransfer.getNumOfByteTransferred(), m_fileTransfer.getFileSize());
        }
    }


}
