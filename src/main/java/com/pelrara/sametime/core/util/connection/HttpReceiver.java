/*
 * Receives server data over one long-lived HTTP request. initialize opens the community resource,
 * reads a header that carries the master id, and leaves the response stream open so receive can
 * read fixed-size blocks from it. interruptReading, also used by cleanup, closes that stream and
 * sets it to null, after which receive reports a closed stream.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class HttpReceiver extends Receiver {
  protected String m_host = null;
  protected int m_port = 0;
  protected URL m_hostUrl = null;
  protected InputStream m_inStream = null;
  protected byte[] m_masterId = null;
  protected ConnectionInitializer m_initializer = null;


  protected void initialize() throws IOException {
    URL inUrl = null;
    if (m_hostUrl == null) {
      inUrl = new URL("http", m_host, m_port, HttpConnection.COMMUNITY_RESOURCE_NAME);
    }
    else {
      // With a host URL, the resource path is appended to the URL's text rather than resolved
      // against it.
      inUrl = new URL(m_hostUrl.toString() + HttpConnection.COMMUNITY_RESOURCE_NAME);
    }

    URLConnection inUrlConn = inUrl.openConnection();
    inUrlConn.setAllowUserInteraction(true);
    inUrlConn.setDoOutput(true);
    inUrlConn.setDoInput(true);
    inUrlConn.setUseCaches(false);
    inUrlConn.setRequestProperty("Pragma", "No-Cache");
    inUrlConn.setRequestProperty("Content-Type", "Application/Octet-Stream");
    m_inStream = safeGetInputStream(inUrlConn);
    DataInputStream dataIn = new DataInputStream(m_inStream);

    //Read dest Id info
    byte destId = dataIn.readByte();
    // readShort is signed, so a length field of 0x8000 or more gives a negative size and the array
    // allocation throws.
    int dataLen = dataIn.readShort();
    m_masterId = new byte[dataLen];
    dataIn.readFully(m_masterId);

    //Read source Id info
    dataLen = (dataIn.readInt());
    // Both values are read only to move past the rest of the header and are then dropped.
    dataLen = (dataIn.readShort());
  }

  protected void interruptReading() {
    if (m_inStream != null) {
      try {
        m_inStream.close();
      }
      catch (IOException exp) {
      }
      m_inStream = null;
    }
  }

  protected HttpReceiver(String host, int port, URL hostUrl, Connection connection)
      throws IOException {
    super(connection);
    m_host = host;
    m_port = port;
    m_hostUrl = hostUrl;
  }

  public void setInitializer(ConnectionInitializer initializer) {
    m_initializer = initializer;
  }

  protected void cleanup() {
    interruptReading();
  }

  protected InputStream safeGetInputStream(URLConnection urlConn) throws IOException {
    try {
      return urlConn.getInputStream();
    }
    catch (java.lang.SecurityException exp) {
      Debug.println(4, "Requesting privilage to create an HTTP connection.");
      // A SecurityException leads to one more identical call; a second one propagates.
      return urlConn.getInputStream();
    }
  }

  public byte[] getMasterId() {
    return m_masterId;
  }

  protected void receive(byte[] buff) throws IOException {
    try {
      int pos = 0;
      int buffLen = buff.length;
      int bytesRead = 0;
      while (bytesRead < buffLen) {
        // pos stays 0, so each read lands at offset bytesRead; a result of 0 or -1 throws
        // EOFException instead of looping forever.
        int bytesLoop = m_inStream.read(buff, pos + bytesRead, buffLen - bytesRead);
        if (bytesLoop <= 0) {
          throw new EOFException();
        }
        bytesRead += bytesLoop;
      }
    }
    catch (java.lang.NullPointerException exp) {
      // m_inStream is null after interruptReading, so a read that races a close surfaces as an
      // IOException.
      throw new IOException("stream closed");
    }
  }

}
