package com.pelrara.sametime.core.util.connection;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Output stream of an STHttpURLConnection. Buffers the request body and hands it to the
 * connection on flush or close.
 */
class STHttpURLOutput extends OutputStream {

  private STHttpURLConnection m_connection;
  private ByteArrayOutputStream m_buffer = new ByteArrayOutputStream();

  STHttpURLOutput(STHttpURLConnection c) {
    m_connection = c;
  }

  public void write(int b) {
    m_buffer.write(b);
  }

  public void write(byte[] b, int off, int len) {
    m_buffer.write(b, off, len);
  }

  public void flush() {
    m_connection.send(m_buffer.toByteArray(), m_buffer.size());
  }

  public void close() {
    flush();
  }
}
