/*
 * Implements HttpURLConnection on top of a native library. The request body is kept in memory, the
 * whole exchange runs as one native call at connect time, and the response body is served from a
 * byte array. The one-argument constructor sets the ieSettings flag for the native call, and the
 * other passes an explicit proxy host and port. connect runs at most once: getInputStream and
 * getResponseCode start it on demand, and getOutputStream works only before it.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

public class WnetURLConnection extends HttpURLConnection {
	
	/**
	 * Collects the request body until connect, which sends its bytes to the native call.
	 */
	private ByteArrayOutputStream m_outputBuffer = new ByteArrayOutputStream();
	
	private Hashtable m_headers = new Hashtable();
	
	private String m_proxyHost;
	
	private int m_proxyPort;
	
	private boolean m_useIESettings;
	
	private boolean m_outputFlushed = false;
	
	private ByteArrayInputStream m_inputStream = null;

	private volatile int m_responseCode = -1;

	private int m_contentLength = -1;


	/**
	 * Static, so System.loadLibrary runs at the first connect of any instance and not again.
	 */
	private static boolean c_libLoaded = false;

	public void setRequestProperty(String key, String val) {
		m_headers.put(key, val);
	}

	private native byte[] getHttp (
		String host,
		int port,
		String file,
		String method,
		String proxy,
		int proxyPort,
		boolean ieSettings,
		boolean allows,
		byte[] outputBuffer,
		boolean useSSL);
		
		
	public InputStream getInputStream() throws IOException {
		if (!getDoInput()) {
			throw new IOException("input not requested");
		}
		if (!connected) {
			connect();
		}
		return m_inputStream;
	}

	public WnetURLConnection(URL url) {
		super(url);
		m_useIESettings = true;
	}

	public WnetURLConnection(URL url, String proxyHost, int proxyPort) {
		super(url);
		m_useIESettings = false;
		m_proxyHost = proxyHost;
		m_proxyPort = proxyPort;
	}

	/**
	 * True only with an explicit proxy whose host or port differs from the URL's; instances built
	 * from the URL alone always return false.
	 */
	public boolean usingProxy() {
		if (m_proxyHost != null &&
		(!m_proxyHost.equals(url.getHost()) || m_proxyPort != url.getPort())) {
			return true;
		} else {
			return false;
		}
	}
	
	public OutputStream getOutputStream() throws IOException {
		if (!getDoOutput()) {
			throw new IOException("output not requested");
		}
		// The body is sent during connect, so bytes written afterwards could never be sent.
		if (connected) {
			throw new IOException("Can't write to server after connection");
		}
		return m_outputBuffer;
	}

	
	public int getResponseCode() throws IOException {
		if (!connected) {
			connect();
		}
		return m_responseCode;
	}

	public void disconnect() {}

	public String getHeaderField(String name) {
		return (String) m_headers.get(name.toLowerCase());
	}
	
	public String getHeaderField(int n) {
		return null;
	}

	public String getHeaderFieldKey(int n) {
		return null;
	}
	
	public int getContentLength() {
		return m_contentLength;
	}

	// POST when output is requested, otherwise the set method or GET
	public void connect() throws IOException {

		if (connected) { 
			return;
		}
		// Marked before the native call, so a second call returns at once even if the first threw.
		connected = true;

		if (!c_libLoaded) {
			System.loadLibrary("wnetURLConnection");
			c_libLoaded = true;
		}

		// Requesting output always means POST, even when another method was set.
		if (getDoOutput()) {
			method = "POST";
		} else if (method == null) {
			method = "GET";
		};

		byte[] outputBuffer = m_outputBuffer.toByteArray();

		boolean allows = getAllowUserInteraction();

		boolean useSSL = url.getProtocol().equalsIgnoreCase("https");

		int port = url.getPort();
		port = port == -1 ? (useSSL ? 443 : 80) : port;

		byte[] body = getHttp (
			url.getHost(),
			port,
			url.getFile(),
			method,
			m_proxyHost,
			m_proxyPort,
			m_useIESettings,
			allows,
			outputBuffer,
			useSSL);

		// A null body from the native call is the failure signal; the message includes the current
		// response code.
		if (body == null) {
			throw new IOException("Can't get " + url + ", status = " +
				m_responseCode);
		} else {
			// The content length is the byte count of the full in-memory body.
			m_contentLength = body.length;
			m_inputStream = new ByteArrayInputStream(body);
		}

	}
}
