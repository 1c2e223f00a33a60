/*
 * Sends each message as its own HTTP request to the community resource. The message is prefixed
 * with a header carrying the current master id, and the id in the server's reply becomes the
 * master id for the next request. buildCompoundMessage concatenates queued messages into one
 * payload. A master id must be set, through the constructor or setMasterId, before the first send,
 * because send reads its length.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

class HttpSender extends Sender {

  private DataOutputStream m_outStream = null;
  private DataInputStream m_inStream = null;
  private String m_host = null;
  private int m_port = 0;
  private URL m_hostUrl = null;
  private byte[] m_masterId = null;

  protected void initialize() { 
  } 

  protected HttpSender(String host, int port, URL hostUrl, byte[] masterId) {
    m_host = host;
    m_port = port;
    m_hostUrl = hostUrl;
    m_masterId = masterId;
  }

  protected boolean sendKeepAlive() {
    // Reports success without sending any data.
    return true;
  }

  protected URLConnection openUrlConnection(URL outUrl) throws IOException {
    URLConnection outUrlConn = outUrl.openConnection();
    outUrlConn.setAllowUserInteraction(true);
    outUrlConn.setDoOutput(true);
    outUrlConn.setDoInput(true);
    outUrlConn.setUseCaches(false);
    outUrlConn.setRequestProperty("Pragma", "No-Cache");
    outUrlConn.setRequestProperty("Content-Type", "Application/Octet-Stream");
    return outUrlConn;
  }

  public byte[] buildCompoundMessage() throws IOException {
    NdrOutputStream compoundMsgStream = new NdrOutputStream();
    // Drains the whole queue in order, so messages queued after the loop ends wait for the next
    // call.
    while (!m_queue.isEmpty()) {
      byte[] msg = (byte[]) m_queue.getNext();
      compoundMsgStream.write(msg);
    }
    return compoundMsgStream.toByteArray();
  }

  protected void cleanup() {
  }

  protected InputStream safeGetInputStream(URLConnection urlConn) throws IOException {
    try {
      return urlConn.getInputStream();
    }
    catch (java.lang.SecurityException exp) {
      Debug.println(4, "Requesting privilage fo HTTP connection.");
      return urlConn.getInputStream();
    }
  }

  protected void setMasterId(byte[] masterId) {
    m_masterId = masterId;
  }

  /**
   * Synchronized because m_masterId is read for the header and then replaced from the reply, and
   * m_inStream is shared across calls.
   */
  protected synchronized void send(byte[] msg) throws IOException {
    URL outUrl = null;
    if (m_hostUrl == null) {
      outUrl = new URL("http", m_host, m_port, HttpConnection.COMMUNITY_RESOURCE_NAME);
    }
    else {
      outUrl = new URL(m_hostUrl.toString() + HttpConnection.COMMUNITY_RESOURCE_NAME);
    }
    URLConnection outUrlConn = openUrlConnection(outUrl);
    m_outStream = new DataOutputStream(outUrlConn.getOutputStream());

    //Write destination Id messsage header
    int tmp = 0xff;
    // The header is the byte 0xff, a two-byte length and the id bytes, so a 4-byte id puts 7 bytes
    // before msg.
    m_outStream.writeByte(tmp);
    m_outStream.writeShort(m_masterId.length);
    m_outStream.write(m_masterId, 0, m_masterId.length);

    //Write other messsage data
    m_outStream.write(msg);
    m_outStream.flush();
    // The output is closed before the input is requested so the request body is complete when the
    // reply is read.
    m_outStream.close();
    m_outStream = null;

    //Read the server's reply
    m_inStream = new DataInputStream(safeGetInputStream(outUrlConn));
    try {
      //Read Master ID info
      byte temp = m_inStream.readByte();
      // The leading reply byte is ignored, and the id read here replaces the one just sent.
      int dataLen = m_inStream.readShort();
      m_masterId = new byte[dataLen];
      m_inStream.readFully(m_masterId);
    }
    finally {
      // Closing in finally releases the reply stream even when a short reply makes readFully throw
      // EOFException.
      m_inStream.close();
    }
  }
}
