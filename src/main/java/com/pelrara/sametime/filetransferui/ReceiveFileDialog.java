/*
 * Builds and runs the window in which a user accepts or declines an incoming file transfer and
 * picks where to save it. The constructor stores the session and transfer, attaches a transfer
 * listener, looks up the file-transfer UI, chat UI and resource bundle components from the
 * session, then builds, shows and beeps. Buttons, keyboard keys and closing the window lead to
 * accept, decline or browse. Accept checks the save-as path, records its directory as the
 * session's "defaultSaveDir", opens the output file, shows a status window and accepts the
 * transfer. If the transfer is declined or stopped first, the listener disables the controls.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.filetransfer.FileTransfer;
import com.pelrara.sametime.filetransfer.FileTransferEvent;
import com.pelrara.sametime.filetransfer.FileTransferListener;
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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
* Dialog shown to the receiver of a file:
* the file description
* the file name
* the save as file name
*
*/
public class ReceiveFileDialog extends Frame
{

	/**
	 * Bundle name passed to the resource loader in the constructor; every label, title, error text
	 * and mnemonic key of this dialog is read from that bundle.
	 */
	private static String BUNDLE_FILE_NAME		= "properties/filetransferui";
	
	/**
	 * Extra pixels added to each side of the frame insets by getInsets.
	 */
	private static final short 				PADDING		= 5;
	
	/** The comp session  */
	private STSession 		m_session;

	/** The incoming file transfer */
	private FileTransfer	m_fileTransfer;
	
	/**
	 * File-transfer UI component from the session, used here to show the empty-path and
	 * relative-path error messages.
	 */
	private FileTransferUIComp m_FTUIService;
	private ChatUI m_chatui;

	/**
	 * Owner of the file chooser, the status dialog and the write-error dialog.
	 */
	private Frame				m_parent;

	/** Resource file for strings */
	STBundle		m_resourceFile;

	/**
	 * Editable save-as path; acceptPressed reads it as a full path and browsePressed overwrites it
	 * with the chosen file.
	 */
	STTextField		m_fullPathFileNameTxt;

	/** The file transfer notify event handler. */
	private FileTransferEventHandler	m_fTEventHandler;

	/**
	 * These three buttons are disabled together by disableDialog; the accept button's enabled
	 * state also serves as the flag that blocks acceptPressed.
	 */
	private Button 	m_browseBtn;
	private Button 	m_acceptBtn;
	private Button 	m_declineBtn;
	
	/**
	 * Read-only field showing the incoming file name and size; also the TAB target from the
	 * description area.
	 */
	STTextField		m_fileNameFld;


	// ==============
	// INITS
	// ==============
	
	/**
	* Show the dialog components.
	*/
	private void showDialog()
	{
		// The partner's display name fills the placeholder in the title string.
		String[] args = {m_fileTransfer.getPartner().getDisplayName()};
		setTitle(m_resourceFile.formatString("RECEIVE_DLG_TITLE", args));
		// The first font name the toolkit lists becomes the window font.
		setFont(Font.decode(Toolkit.getDefaultToolkit().getFontList()[0]));
		setBackground(SystemColor.control);
		setLayout(new BorderLayout(0, 6));

		ButtonEventHandler btnEventHandler = new ButtonEventHandler();

		Panel upperPanel = new Panel(new BorderLayout());
		Panel cntrUpperPanel = new Panel(new BorderLayout());

		Label descTxt = new Label(m_resourceFile.getString("RECEIVE_DLG_LBL_DESCR"));

		TextArea descTxtArea = new TextArea(m_fileTransfer.getFileDesc(), 3, 30);
		descTxtArea.setEditable(false);
		// Read-only but enabled, so the area can take focus and pass TAB on to the file name
		// field.
		descTxtArea.setEnabled(true);
		// if the user presses TAB in the text area, move focus to the file name field
		descTxtArea.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent evt)
			{
				if (evt.getKeyCode() == KeyEvent.VK_TAB)
				{
					m_fileNameFld.requestFocus();
				}
			}
		});

		cntrUpperPanel.add(descTxt, BorderLayout.NORTH);
		cntrUpperPanel.add(descTxtArea, BorderLayout.CENTER);

		upperPanel.add(cntrUpperPanel, BorderLayout.NORTH);


		Panel cntrMiddlePanel = new Panel(new BorderLayout());

		Label fileTxt = new Label(m_resourceFile.getString("RECEIVE_DLG_LBL_FILE"));
		// The byte size is divided by 1000 before formatting, so 2,500,000 bytes are passed as
		// 2500; the two returned strings, value then unit, are put in parentheses after the name.
		String[] size = FileTransferUIComp.fileSizeToString(m_fileTransfer.getFileSize() / 1000, m_resourceFile);
		String fullFileName = m_fileTransfer.getFileName() + " (" + size[0] + " " + (size[1] + ")");
		m_fileNameFld = new STTextField(fullFileName);
		m_fileNameFld.setEditable(false);


		cntrMiddlePanel.add(fileTxt, BorderLayout.NORTH);
		cntrMiddlePanel.add(m_fileNameFld, BorderLayout.CENTER);

		upperPanel.add(cntrMiddlePanel, BorderLayout.CENTER);


		Panel middlePanel = new Panel(new BorderLayout(0, 6));

		Label inputFileTxt = new Label(m_resourceFile.getString("RECEIVE_DLG_LBL_SAVE_AS"));
		

		middlePanel.add(inputFileTxt, BorderLayout.NORTH);

		Panel fileInputPanel = new Panel(new BorderLayout(5, 6));
		m_fullPathFileNameTxt = new STTextField(30);

		// default save as path is the default save directory + the file name
		m_fullPathFileNameTxt.setText((String)m_session.getSessionProperty("defaultSaveDir") + 
										System.getProperty("file.separator") +
										m_fileTransfer.getFileName());

		m_browseBtn = new Button(m_resourceFile.getString("RECEIVE_DLG_BTN_BROWSE"));
		m_browseBtn.addActionListener(btnEventHandler);

		fileInputPanel.add(m_fullPathFileNameTxt, BorderLayout.CENTER);
		fileInputPanel.add(m_browseBtn, BorderLayout.EAST);

		middlePanel.add(inputFileTxt, BorderLayout.CENTER);
		middlePanel.add(fileInputPanel, BorderLayout.SOUTH);

		// build button panels
		String[] buttonStrings =
		{
			m_resourceFile.getString("RECEIVE_DLG_BTN_ACCEPT"),
			m_resourceFile.getString("RECEIVE_DLG_BTN_DECLINE")
		};
        
		ButtonsPanel buttonsPanel =
			new ButtonsPanel(
				buttonStrings,
				btnEventHandler,
				ButtonsPanel.RIGHT);
		// Buttons are fetched back by their label text, so the same bundle keys must be used here
		// as in buttonStrings.
		m_acceptBtn = buttonsPanel.getButton(m_resourceFile.getString("RECEIVE_DLG_BTN_ACCEPT"));
		m_declineBtn = buttonsPanel.getButton(m_resourceFile.getString("RECEIVE_DLG_BTN_DECLINE"));
		
		add(upperPanel, BorderLayout.NORTH);
		add(middlePanel, BorderLayout.CENTER);
		add(buttonsPanel, BorderLayout.SOUTH);

		// The first pack gives the real size used to centre the window: a 400x200 window on a
		// 1280x1024 screen lands at (440, 412).
		pack();
		Dimension dlgSize = getSize();
		Dimension scrnBounds = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((scrnBounds.width - dlgSize.width) / 2, (scrnBounds.height - dlgSize.height) / 2);

		// going through all components, add KeyListener to each & every one
		AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());
		// Pack sets the dlg size
		pack();
		
		setResizable(false);
		// After showing, the window is raised and focused, and focus ends on the description area
		// so TAB navigation starts there.
		setVisible(true);
		super.toFront();
		requestFocus();
		show();
		descTxtArea.requestFocus();
	}

	// disable all buttons and fields in the receive dlg when
	// the FT is done (sender or the receiver canceled).
	void disableDialog()
	{
		// Called by the transfer listener on declined or stopped events; decline, Escape and
		// window closing still work afterwards and just close the window.
		m_browseBtn.setEnabled(false);
		m_acceptBtn.setEnabled(false);
		m_declineBtn.setEnabled(false);
		m_fullPathFileNameTxt.setEnabled(false);

		setTitle(m_resourceFile.getString("FT_STATUS_TITLE_CANCELED"));

	}
	
	/**
		Set the padding around the components.
	*/
	public Insets getInsets()
	{
		// Adds PADDING to every side of the frame's own insets, so a top inset of 20 becomes 25.
		Insets insets = super.getInsets();
		
		return new Insets(
			insets.top + PADDING, insets.left + PADDING,
			insets.bottom + PADDING, insets.right + PADDING);
	}
	
	// ================
	//  UI Event Handling
	// ================

	//* Handles the accept button pressed event.
	void acceptPressed()
	{
		// Needed because Enter and the accept mnemonic call this method directly, bypassing the
		// disabled button after a cancel.
		if (!m_acceptBtn.isEnabled())
		{
			return;
		}
		if(m_fullPathFileNameTxt.getText().equals(""))
		{
			m_FTUIService.showErrorMessage("PLEASE_ENTER_FILE_TITLE", "PLEASE_ENTER_FILE_TEXT", "PLEASE_ENTER_FILE_BTN_OK", true, false);
			return;
		}

		File f = new File(m_fullPathFileNameTxt.getText());
		// A relative path is refused because the directory split below takes everything before the
		// last separator as the folder to create.
		if(!f.isAbsolute())
		{
			m_FTUIService.showErrorMessage("PLEASE_ENTER_FULL_PATH_TITLE", "PLEASE_ENTER_FULL_PATH_TEXT", "PLEASE_ENTER_FULL_PATH_BTN_OK", true, false);
			return;
		}
	
		try
		{
			String saveAs = m_fullPathFileNameTxt.getText();
			
			// Takes whichever separator comes last, so both forms split: for "C:\dl/x.txt"
			// backslash is at 2 and slash at 5, so endIdx is 5, giving folder "C:\dl" and name
			// "x.txt".
			int endIdx = saveAs.lastIndexOf("\\");
			int slashIdx = saveAs.lastIndexOf("/");
			if(slashIdx > endIdx)
			{
				endIdx = slashIdx;
			}
			
			String fileName = saveAs.substring(endIdx + 1, saveAs.length());
			String defStorageDirectory = saveAs.substring(0, endIdx);


			f = new File(defStorageDirectory);
			// Stored before the file is opened, so even a failed write changes the folder offered
			// next by browse and by later dialogs.
			m_session.setSessionProperty("defaultSaveDir", defStorageDirectory);
			// The mkdirs result is not checked; if the folder still cannot be used, opening the
			// stream below throws and lands in the catch.
			if (!f.exists())
			{
				f.mkdirs();
			}
			// Opening the stream creates or truncates the target file before the transfer is
			// accepted; a FileNotFoundException here is an IOException and is caught below.
			FileOutputStream fos = new FileOutputStream(saveAs);

			// Remove the file transfer listener ; listener is not needed.
			m_fileTransfer.removeFileTransferListener(m_fTEventHandler);


			// The status dialog is created and shown before accept is called, and only then is
			// this window disposed.
			FileTransferStatusDialog transferStatDlg = 
				new FileTransferStatusDialog (m_parent, m_session, m_fileTransfer, false, saveAs);
			transferStatDlg.setModal(false);
			transferStatDlg.showDialog();
			m_fileTransfer.accept(fos);

			dispose();
		}
		catch (IOException e)
		{ 
			// show message dlg with a message that we were unable to open the file for writing
			e.printStackTrace();
			// On failure this window stays open with the typed path, so the user can pick another
			// location and accept again.
			String[] objarr = {m_fullPathFileNameTxt.getText()};
			UbqDialog errorDlg = new UbqDialog(
				m_parent,
				m_resourceFile.getString("CAN_NOT_WRITE_TO_FILE_TITLE"),
				m_resourceFile.formatStringArray("CAN_NOT_WRITE_TO_FILE_TEXT", objarr),
				m_resourceFile.formatStringArray("CAN_NOT_WRITE_TO_FILE_BTN_OK"));
			errorDlg.setModal(false);
			errorDlg.setVisible(true);
							
		}
	}

	//* Handles the decline button pressed event.
	void declinePressed()
	{
		// Reached from the decline button, Escape, the decline mnemonic and window closing; there
		// is no enabled check, so it also runs after disableDialog.
		m_fileTransfer.decline();
	
		// Remove the file transfer listener ; listener is not needed.
		m_fileTransfer.removeFileTransferListener(m_fTEventHandler);
		dispose();
	}


	
	// ================
	//  Creation & Initialization
	// ================

	
	/**
	* Create a new receive file dialog.
	*
	* @param		parent		the parent window.
	* @param		session		the Session connection object.
	* @param		fileTransfer  FileTransfer object. 
	*
	*/
	public ReceiveFileDialog(Frame parent,
								STSession session,
								FileTransfer fileTransfer)
	{
	
		// Fields are set first because showDialog, run at the end of the constructor, reads the
		// transfer, the session and the bundle.
		m_parent = parent;
		m_session = session;
		m_fileTransfer = fileTransfer;

		// Add Window Listener to handle window events: autoclose
		addWindowListener(new WindowEventHandler(this));

		// Attach listener
		m_fTEventHandler = new FileTransferEventHandler();
		// Attached before the window is built, so a cancel from the sender while the user decides
		// disables the dialog.
		m_fileTransfer.addFileTransferListener(m_fTEventHandler);

		m_FTUIService = (FileTransferUIComp)
			m_session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");
		m_chatui = (ChatUI)
			m_session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");

		// Get the resource file
		m_resourceFile = 
			((ResourceLoaderService) m_session.getCompApi
					("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle(BUNDLE_FILE_NAME);

		// The window is built and shown inside the constructor, so creating the object is enough
		// to display it.
		showDialog();
		Toolkit.getDefaultToolkit().beep();
		
	}

	
	//*  Handles the browse button pressed event.
	void browsePressed()
	{
		// use the current defaultSaveDir
		String defaultSaveDir = (String)m_session.getSessionProperty("defaultSaveDir");
		// Save-mode chooser owned by the parent, preset to the current defaultSaveDir and the
		// incoming file name.
		FileDialog fileDlg = new FileDialog(m_parent, m_resourceFile.getString("SAVE_FILE_AS"), FileDialog.SAVE);

		fileDlg.setDirectory(defaultSaveDir);
		fileDlg.setFile(m_fileTransfer.getFileName());
		fileDlg.show();
		// getFile is null when the user cancels the chooser, and the typed path is then left
		// unchanged.
		if(fileDlg.getFile() != null)
		{
			m_fullPathFileNameTxt.setText(fileDlg.getDirectory() + fileDlg.getFile());
		}

	}


	/**
	* Make the dialog visible.
	*/
	public void toFront()
	{
		// Shows the window first if hidden, then raises it and takes focus.
		if (!isVisible())
		{
			setVisible(true);
		}
		super.toFront();
		requestFocus();
	}


	/**
	* create KeyHandler to handle action for keyboard buttons
	*
	* @return					KeyHandler the generated key handler
	*
	**/
	private KeyHandler createKeyHandler()
	{
		// Enter accepts and Escape declines; the remaining four keys come from bundle mnemonics
		// for browse, accept, decline and focusing the save-as field.
		Vector buttons = new Vector();
		buttons.addElement(new KeyAction(KeyEvent.VK_ENTER)
		{
			public void executeKeyMethod()
			{
				acceptPressed();
			}
		});
		buttons.addElement(new KeyAction(KeyEvent.VK_ESCAPE)
		{
			public void executeKeyMethod()
			{
				declinePressed();
			}
		});

		// getKeyCodeByString turns the bundle's mnemonic string into the key code this action
		// reacts to.
		buttons.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_BROWSE")))
		{
			public void executeKeyMethod()
			{
				browsePressed();
			}
		});
		buttons.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_ACCEPT")))
		{
			public void executeKeyMethod()
			{
				acceptPressed();
			}
		});
		buttons.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_DECLINE")))
		{
			public void executeKeyMethod()
			{
				declinePressed();
			}
		});
		buttons.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_TEXT_SAVE_AS")))
		{
			public void executeKeyMethod()
			{
				m_fullPathFileNameTxt.requestFocus(); 
			}
		});

		return new KeyHandler(buttons);
	}

	// ================
	// Event handlers.
	// ================

	private static class WindowEventHandler extends WindowAdapter
	{
		/**
		 * Kept so windowClosing can reach the dialog; closing the window counts as declining the
		 * transfer.
		 */
		final ReceiveFileDialog owner;
		WindowEventHandler ( ReceiveFileDialog owner )
		{
			this.owner = owner;
		}
		public void windowClosing( WindowEvent we )
		{
			owner.declinePressed();
		}
	}

	private class ButtonEventHandler implements ActionListener
	{

		/** Handle button clicks. */
		public void actionPerformed(ActionEvent event)
		{
			// All three registered sources are Buttons, so the cast holds; dispatch compares the
			// label with the bundle strings used to create the buttons.
			Button source = (Button)event.getSource();
			String cmd    = source.getLabel();

			if (cmd == m_resourceFile.getString("RECEIVE_DLG_BTN_BROWSE"))
			{
				browsePressed();
			}
			else if (cmd == m_resourceFile.getString("RECEIVE_DLG_BTN_ACCEPT"))
			{
				acceptPressed();
			}
			else if (cmd == m_resourceFile.getString("RECEIVE_DLG_BTN_DECLINE"))
			{
				declinePressed();
			}
		}

	}


	/*
	 *	The FileTransferEventHandler class logs file transfer events and
	 * disables the dialog when the transfer is declined or stopped.
	 */
	class FileTransferEventHandler implements FileTransferListener
	{
		/**
		 * Accept and decline both remove this listener, so these callbacks reach the dialog only
		 * while the user has not yet chosen.
		 */
		public void fileTransferStarted(FileTransferEvent e)
		{
			Debug.println("fileTransferStarted " + e.toString());
		}

		public void fileTransferDeclined(FileTransferEvent e)
		{
			Debug.println("fileTransferDeclined " + e.toString());
			disableDialog();
		}

		public void fileTransferCompleted(FileTransferEvent e)
		{
			Debug.println("fileTransferCompleted " + e.toString());
		}

		public void fileTransferStopped(FileTransferEvent e)
		{
			Debug.println("fileTransferStopped " + e.toString());
			disableDialog();
		}

		public void bytesTransferredUpdate(FileTransferEvent e)
		{
			Debug.println("bytesTransferredUpdate " + e.toString());
		}
	}

} // ReceiveFileDialog class definition
