/*
 * Tests the file transfer service between two logged-in sessions, with Alice sending and Bob
 * receiving. The offer helper logs both in and registers Bob's service listener. It then writes
 * the bytes to a temporary file, has Alice create and start a transfer, and takes Bob's initiation
 * event to get the receiving side. Each test then acts on the returned pair. Events from each
 * session's recording listeners are taken by name, so every listener must be attached before the
 * call that fires its event (start or accept).
 */
package com.pelrara.sametime.filetransfer;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.im.ServiceTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferTest extends ServiceTestBase
{
    /**
     * One component name serves both to load the file transfer component at login and to look it
     * up with comp.
     */
    static final String FT = FileTransferService.COMP_NAME;
    /**
     * JUnit gives each test a fresh directory, so the fixed name data.bin never clashes between
     * tests.
     */
    @TempDir
    File m_dir;
    CommunityClient m_alice, m_bob;

    /** Alice offers a file of that many random bytes to Bob; returns Alice's transfer and Bob's. */
    FileTransfer[] offer(byte[] bytes) throws Exception
    {
        m_alice = login(ALICE, FT);
        m_bob = login(BOB, FT);
        ((FileTransferService)comp(m_bob, FT)).addFileTransferServiceListener(
            (FileTransferServiceListener)m_bob.listener(FileTransferServiceListener.class));
        File file = new File(m_dir, "data.bin");
        Files.write(file.toPath(), bytes);
        // The receiver's name, description and size getters are checked below against these
        // arguments and the byte count.
        FileTransfer out = ((FileTransferService)comp(m_alice, FT)).createFileTransfer(BOB, new FileInputStream(file), "data.bin", "test data");
        // Attached before start so that Alice's started and completed events are recorded.
        out.addFileTransferListener((FileTransferListener)m_alice.listener(FileTransferListener.class));
        out.start();
        // This event is only seen because Bob's service listener was added before Alice called
        // start.
        FileTransfer in = ((FileTransferEvent)m_bob.take("FileTransferInitiated")).getFileTransfer();
        // Attached before any accept or decline, so Bob's completed or stopped events for this
        // transfer are recorded.
        in.addFileTransferListener((FileTransferListener)m_bob.listener(FileTransferListener.class));
        assertEquals("data.bin", in.getFileName());
        assertEquals("test data", in.getFileDesc());
        assertEquals(bytes.length, in.getFileSize());
        assertEquals(ALICE.getId(), in.getPartner().getId());
        // Index 0 is always the sender's transfer and index 1 the receiver's.
        return new FileTransfer[] { out, in };
    }

    @Test
    void sendAcceptAndSave() throws Exception
    {
        byte[] bytes = new byte[50000];
        // A fixed seed gives the same 50000 bytes on every run.
        new Random(7).nextBytes(bytes);
        System.arraycopy(new byte[20000], 0, bytes, 0, 20000); // a compressible part too
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        FileTransfer[] ft = offer(bytes);
        // Bob's side writes everything it receives into this in-memory stream.
        ft[1].accept(saved);
        // Alice's start is taken before either completion, which is the order the test expects.
        m_alice.take("fileTransferStarted");
        m_bob.take("fileTransferCompleted");
        m_alice.take("fileTransferCompleted");
        assertArrayEquals(bytes, saved.toByteArray());
        // The sender's byte counter must reach the full 50000.
        assertEquals(bytes.length, ft[0].getNumOfByteTransferred());
    }

    @Test
    void declineAndCancel() throws Exception
    {
        FileTransfer[] ft = offer(new byte[100]);
        // Bob refuses, and the sender hears it with the decline reason.
        ft[1].decline();
        assertEquals(STError.ST_DECLINE_FILE_TRANSFER, ((FileTransferEvent)m_alice.take("fileTransferDeclined")).getReason());
        // The sending side cannot decline its own offer.
        assertThrows(RuntimeException.class, () -> ft[0].decline());

        // a second offer that Alice stops while Bob writes its first chunk
        byte[] bytes = new byte[50000];
        new Random(7).nextBytes(bytes);
        Files.write(new File(m_dir, "data.bin").toPath(), bytes);
        // No listener is attached to Alice's transfer this time; only Bob's events are checked.
        FileTransfer out = ((FileTransferService)comp(m_alice, FT)).createFileTransfer(BOB, new FileInputStream(new File(m_dir, "data.bin")), "data.bin", "");
        out.start();
        FileTransfer in = ((FileTransferEvent)m_bob.take("FileTransferInitiated")).getFileTransfer();
        in.addFileTransferListener((FileTransferListener)m_bob.listener(FileTransferListener.class));
        // Alice's transfer is stopped from inside Bob's write of a byte array, so the stop lands
        // mid-transfer while data is still flowing. The chunk is kept after the stop.
        in.accept(new ByteArrayOutputStream() {
            public void write(byte[] b) {
                out.stop();
                super.write(b, 0, b.length);
            }
        });
        // A stop by the sender reaches the receiver as a stop with the abort reason.
        assertEquals(STError.ST_ABORT, ((FileTransferEvent)m_bob.take("fileTransferStopped")).getReason());
        // The receiver counted fewer than the 50000 bytes offered.
        assertTrue(in.getNumOfByteTransferred() < bytes.length);
    }

    @Test
    void emptyFileCompletesOnceForItsReceiver() throws Exception
    {
        // The sender may hear the receiver's close before its own open, so only the receiver is
        // checked.
        FileTransfer[] empty = offer(new byte[0]);
        // A zero-length offer is accepted into a throwaway stream.
        empty[1].accept(new ByteArrayOutputStream());
        // The completion must name the empty transfer itself.
        assertSame(empty[1], ((FileTransferEvent)m_bob.take("fileTransferCompleted")).getFileTransfer());

        // the next completion Bob hears is that of a second file
        Files.write(new File(m_dir, "data.bin").toPath(), new byte[100]);
        FileTransfer out = ((FileTransferService)comp(m_alice, FT)).createFileTransfer(BOB, new FileInputStream(new File(m_dir, "data.bin")), "data.bin", "");
        out.start();
        FileTransfer in = ((FileTransferEvent)m_bob.take("FileTransferInitiated")).getFileTransfer();
        in.addFileTransferListener((FileTransferListener)m_bob.listener(FileTransferListener.class));
        in.accept(new ByteArrayOutputStream());
        // If the empty transfer completed twice, its duplicate event would be taken here instead,
        // and this identity check would fail.
        assertSame(in, ((FileTransferEvent)m_bob.take("fileTransferCompleted")).getFileTransfer());
    }
}
