/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. One client reached over HTTP, shown to ClientConnection as a socket.
 */
package stubs.community;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The bytes of one HTTP client as a socket: what its requests carry is read by the
 * ClientConnection as its input, and what the ClientConnection writes waits here for the next
 * reply. It also keeps the request ids of the polling transports.
 */
class HttpSession extends Socket {

    private InetAddress m_address;
    private byte[] m_input = new byte[0];
    private int m_inputPos;
    private ByteArrayOutputStream m_output = new ByteArrayOutputStream();
    private boolean m_closed;

    /** Polling: the RC2 key of the key exchange, the request ids expected and the last reply. */
    byte[] m_key;
    byte[] m_expected;
    byte[] m_expectedBefore;
    byte[] m_lastId;
    byte[] m_lastData;
    /** Polling: counts requests, so that a held request sees a newer one. */
    private int m_requests;

    HttpSession(InetAddress address) {
        m_address = address;
    }

    /** Bytes from the client, for the connection to read. */
    synchronized void feed(byte[] b, int off, int len) {
        byte[] n = new byte[m_input.length - m_inputPos + len];
        System.arraycopy(m_input, m_inputPos, n, 0, m_input.length - m_inputPos);
        System.arraycopy(b, off, n, m_input.length - m_inputPos, len);
        m_input = n;
        m_inputPos = 0;
        notifyAll();
    }

    /** Takes the bytes written for the client so far. */
    synchronized byte[] take() {
        byte[] b = m_output.toByteArray();
        m_output.reset();
        return b;
    }

    /** Starts a request; a request held in awaitOutput sees that it is no longer the latest. */
    synchronized int newRequest() {
        notifyAll();
        return ++m_requests;
    }

    synchronized boolean isLatest(int request) {
        return request == m_requests;
    }

    /** Waits up to ms (0: no limit) for bytes for the client, while the request is the latest. */
    synchronized void awaitOutput(long ms, int request) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (m_output.size() == 0 && !m_closed && request == m_requests) {
            long left = end - System.currentTimeMillis();
            if (ms > 0 && left <= 0)
                break;
            wait(ms > 0 ? left : 0);
        }
    }

    public InputStream getInputStream() {
        return new InputStream() {
            public int read() {
                byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
            }

            public int read(byte[] b, int off, int len) {
                synchronized (HttpSession.this) {
                    while (m_inputPos == m_input.length && !m_closed) {
                        try {
                            HttpSession.this.wait();
                        } catch (InterruptedException e) {
                            return -1;
                        }
                    }
                    int n = Math.min(len, m_input.length - m_inputPos);
                    if (n == 0)
                        return -1;
                    System.arraycopy(m_input, m_inputPos, b, off, n);
                    m_inputPos += n;
                    return n;
                }
            }
        };
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) {
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                synchronized (HttpSession.this) {
                    m_output.write(b, off, len);
                    HttpSession.this.notifyAll();
                }
            }
        };
    }

    public InetAddress getInetAddress() {
        return m_address;
    }

    public void setTcpNoDelay(boolean on) {
    }

    public synchronized boolean isClosed() {
        return m_closed;
    }

    public synchronized void close() {
        m_closed = true;
        notifyAll();
    }
}
