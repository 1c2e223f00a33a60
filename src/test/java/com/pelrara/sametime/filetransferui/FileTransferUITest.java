/*
 * Tests the file transfer dialogs end to end between two sessions. The user helper loads the
 * resource loader, awareness, file transfer and file transfer UI components and hooks the
 * attribute and UI listeners before login. It then waits for the first attribute change.
 * sendDialog logs in Alice, then Bob, writes a random file and opens Alice's send dialog filled in
 * on the event thread. Each test clicks buttons and follows windows with opened, which skips
 * events until a matching window opens. The order in which opened is called must therefore follow
 * the order in which windows open.
 */
package com.pelrara.sametime.filetransferui;

import static com.pelrara.sametime.commui.UiTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awareness.AttributeListener;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.misc.UbqDialog;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.community.CommunityServer;

/**
 * The file transfer UI of two logged-in sessions: the send, receive and status dialogs driven
 * through their buttons, and what FileTransferUIListener hears.
 */
class FileTransferUITest extends UiTestBase
{
    /**
     * A fresh per-test directory for both the sent file and the saved copy.
     */
    @TempDir
    File m_dir;

    /** Logs the user in and waits until the server's file transfer grant (attribute 9009) has reached its FileTransferUIComp. */
    CommunityClient user(STUser user) throws Exception
    {
        // The callback runs before login, so the grant's attribute change cannot arrive before the
        // listener that records it.
        CommunityClient client = user(user, c -> {
            FileTransferUIComp ui = (FileTransferUIComp)c.session.getCompApi(FileTransferUI.COMP_NAME);
            ui.m_watchList.addAttrListener((AttributeListener)c.listener(AttributeListener.class));
            ui.addFileTransferUIListener((FileTransferUIListener)c.listener(FileTransferUIListener.class));
        }, "com.pelrara.sametime.resourceloader.ResourceLoaderComp", "com.pelrara.sametime.awareness.AwarenessComp",
            "com.pelrara.sametime.filetransfer.FileTransferComp", FileTransferUI.COMP_NAME);
        // Taking this event blocks the test until the grant has reached the UI component.
        client.take("attrChanged");
        return client;
    }

    /** Alice and Bob logged in, and Alice's send dialog to Bob open on a file of that many bytes. */
    SendFileDialog sendDialog(int size) throws Exception
    {
        // Logged in first, so Alice's session is the one whose listener records the AWT window
        // events.
        CommunityClient alice = user(ALICE);
        user(BOB);
        byte[] bytes = new byte[size];
        // A fixed seed makes the file content repeatable.
        new Random(3).nextBytes(bytes);
        Files.write(new File(m_dir, "report.bin").toPath(), bytes);
        // Swing and AWT calls go through the event thread and wait for it to finish.
        EventQueue.invokeAndWait(() -> ((FileTransferUI)alice.session.getCompApi(FileTransferUI.COMP_NAME)).sendFile(BOB));
        SendFileDialog send = opened(SendFileDialog.class);
        EventQueue.invokeAndWait(() -> {
            send.m_fileNameFld.setText(new File(m_dir, "report.bin").getPath());
            send.m_descrTxt.setText("the report");
        });
        return send;
    }

    @Test
    void sendAcceptAndSave() throws Exception
    {
        click(button(sendDialog(30000), "Send"));
        // The sender's status dialog must open before Bob's receive dialog. Otherwise this wait
        // would skip the receive dialog's open event, and the next wait would never see it.
        FileTransferStatusDialog sent = opened(FileTransferStatusDialog.class);
        ReceiveFileDialog receive = opened(ReceiveFileDialog.class);
        // The title uses the sender's display name.
        assertEquals("File from Alice Archer", receive.getTitle());
        // The in subdirectory is not created by the test.
        File saved = new File(m_dir, "in/report.bin");
        EventQueue.invokeAndWait(() -> receive.m_fullPathFileNameTxt.setText(saved.getPath()));
        click(button(receive, "Accept"));
        FileTransferStatusDialog received = opened(FileTransferStatusDialog.class);
        // Accepting disposes the receive dialog.
        assertFalse(receive.isDisplayable());
        // Both sessions hear the completion with the same file name, sender, receiver and size of
        // 30000.
        for(CommunityClient client : m_clients)
        {
            FileTransferUIEvent done = (FileTransferUIEvent)client.take("fileTransferCompleted");
            assertEquals("report.bin", done.getFileName());
            assertEquals(ALICE.getId(), done.getSender().getId());
            assertEquals(BOB.getId(), done.getReceiver().getId());
            assertEquals(30000, done.getFileSize());
        }
        // The saved copy must match the original byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(m_dir, "report.bin").toPath()), Files.readAllBytes(saved.toPath()));
        // each status dialog, once its handler has gone on past the listener, shows the end and
        // closes on its Cancel button turned into Close
        for(FileTransferStatusDialog status : new FileTransferStatusDialog[] { sent, received })
        {
            // The label change to Close marks the point where the dialog's handler has finished
            // with the transfer.
            await(() -> status.m_cancelBtn.getLabel(), "Close"::equals);
            click(button(status, "Close"));
            // The closed event must be for this very dialog, not the other status dialog.
            assertSame(status, windowEvent(WindowEvent.WINDOW_CLOSED, FileTransferStatusDialog.class));
            assertEquals("report.bin was transferred.", status.m_transferringLbl.getText());
        }
    }

    @Test
    void declineIsAFailureWithItsReason() throws Exception
    {
        click(button(sendDialog(100), "Send"));
        FileTransferStatusDialog sent = opened(FileTransferStatusDialog.class);
        click(button(opened(ReceiveFileDialog.class), "Decline"));
        // The sender hears the decline as a failure carrying the declined reason.
        FileTransferUIEvent failed = (FileTransferUIEvent)m_clients.get(0).take("fileTransferFailed");
        assertEquals(FileTransferUIEvent.FILE_TRANSFER_DECLINED, failed.getReason());
        assertEquals(BOB.getId(), failed.getReceiver().getId());
        // Alice's own status dialog is retitled and reworded for the decline.
        assertEquals("File Transfer Declined", sent.getTitle());
        assertEquals("Bob Baker declined the file.", sent.m_transferringLbl.getText());
    }

    @Test
    void aFileOverTheServerLimitIsRefused() throws Exception
    {
        // the same community, with a server that allows files of up to 1 KB
        File data = new File(m_dir, "community.txt");
        // The regex dot does not match line breaks, so only the rest of the serverattr 9009 line
        // is replaced and the other data lines are kept.
        Files.writeString(data.toPath(), Files.readString(new File("stubs/community.txt").toPath())
            .replaceAll("serverattr 9009 .*", "serverattr 9009 int 1"));
        // The server is restarted with the edited data, so sessions logged in after this see the
        // lower limit.
        server.stop();
        server = new CommunityServer(0, data);
        server.start();
        // 5000 bytes is over the 1 KB limit set above.
        SendFileDialog send = sendDialog(5000);
        click(button(send, "Send"));
        assertEquals("File Too Large", opened(UbqDialog.class).getTitle());
        // The send dialog stays open after the refusal.
        assertTrue(send.isShowing());
    }
}
