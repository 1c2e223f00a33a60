package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Piped stream filled from another stream by a background thread.
 */
class HttpInputStream extends PipedInputStream implements Runnable {


  private static final String THREAD_NAME = "Sis. Thelma Http Poller thread ";
  private static int c_threadCount = 0;
  private InputStream m_inStream = null;
  private PipedOutputStream m_pipeOutput;
  private Thread m_thread = null;

  // --------------------------- Implementation --------------------------------//

  /**
   *  Interrupt thread
   */
  protected void interruptReading() {
    // Interrupting the copier and closing the write end makes readers of the pipe see end of stream.
    // Closing the source stream releases a copier blocked in a read.
    m_thread.interrupt();
    try {
      m_pipeOutput.close();
      m_inStream.close();
    }
    catch (IOException exp) {
      Debug.println("Couldn't close pipe: " + exp);
    }
  }
 /**
   * Starts a thread that copies the given stream into this pipe.
   * @param in         A stream from which data is read.
   */
  protected HttpInputStream(InputStream in) throws IOException {
    // The pipe is connected before the thread starts, so the copier's writes always have a
    // destination.
    m_pipeOutput = new PipedOutputStream(this);
    m_inStream = in;
    m_thread = new Thread(this, THREAD_NAME + ++c_threadCount);
    m_thread.start();
  }

  public void run() {
    try {
      int byt = -1;
      // Copies one byte at a time. An IOException ends the copy with nothing reported.
      while ((byt = m_inStream.read()) != -1) {
        m_pipeOutput.write(byt);
      }
    }
    catch (IOException exp) {
    }
    // The pipe is closed on both normal end and error, so the reader gets -1 instead of waiting.
    try {
      m_pipeOutput.close();
    }
    catch (IOException exp) {
      Debug.println("Couldn't close pipe: " + exp);
    }
  }
}
