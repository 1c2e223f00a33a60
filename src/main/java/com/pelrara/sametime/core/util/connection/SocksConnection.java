/*
 * Wraps a proxy-based connection that is built by a subclass, and fails over across the remote
 * host's resolved addresses. initializeConnection resolves the host once unless resolution is left
 * to the proxy server. It asks getConnectionImpl for an inner connection bound to the next
 * address, hooks its close events and starts it. When that inner connection closes,
 * onConnectionClosed retries with the next address until a data listener is set or the addresses
 * run out, then clears the lookup state and tells the application's listener. Every other call is
 * passed to the inner connection, so initializeConnection must run before close, sendMessage,
 * isReady or the setters.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public abstract class SocksConnection extends Connection {

	public static final short RESOLVE_LOCALLY = 0;

	public static final short RESOLVE_ON_SERVER = 1;

	/*
	 * Try local DNS, if failure then try socks server DNS.
	 */
	public static final short RESOLVE_LOCALLY_THEN_ON_SERVER = 2;

	/*
	 * The impl object that will do the socks connection. 
	 */
	private Connection m_impl;

	/*
	 * Our own dummy ClosedListener. Our implementation will relay to it.
	 */
	private ClosedListener m_innerClosedListener;

	/*
	 * This will be used to notify the application about connection lost.
	 */
	private ClosedListener m_closedListener;

	private String m_proxyServer;

	private int m_proxyPort;

	private int m_remotePort;

	private String m_userId;

	private String m_proxyPassword;

	private short m_resolveOption;

	private InetAddress[] m_ipsToTry;

	private boolean m_dnsCalled = false;

	private int m_ipIndex = 0;

	/**
	 * Subclasses build the concrete connection here; ipToTry is null when lookup is left to the
	 * proxy server or local lookup gave no address.
	 */
	protected abstract Connection getConnectionImpl(InetAddress ipToTry);

	/**
	 * Resolves once per connection cycle, then hands out addresses in order, or null once the
	 * lookup has failed or the list is used up. Example: a host with two addresses gives the first
	 * (index becomes 1), then the second (index 2), then null.
	 */
	private InetAddress getNextIp() {
		InetAddress ip = null;
		if (!m_dnsCalled) {
			m_ipsToTry = getIps(getHost());
			m_dnsCalled = true;
		}
		if ((m_ipsToTry != null) && (m_ipIndex < m_ipsToTry.length)) {
			ip = m_ipsToTry[m_ipIndex++];
		}
		return ip;
	}

	/**
	 * Returns null instead of throwing when the host is unknown or lookup is forbidden, and
	 * getNextIp treats that as having no address.
	 */
	private InetAddress[] getIps(String hostName) {
		InetAddress[] ret = null;
		try {
			ret = InetAddress.getAllByName(hostName);
		} catch (UnknownHostException uhe) {
			Debug.printException(3, "getIps - Unknow Host", uhe);
		} catch (SecurityException se) {
			Debug.printException(3, "getIps - Security Exception", se);
		}
		return ret;
	}

	/**
	 * m_impl is only created by initializeConnection, so calling this earlier throws
	 * NullPointerException.
	 */
	public void close(int reason) {
		m_impl.close(reason);
	}

	public void close() {
		m_impl.close();
	}

	public SocksConnection(String remoteHost, int remotePort, String proxyServer, int proxyPort, String userId, String proxyPassword, long timeout, short resolveOption) {
		super(timeout);

		setHost(remoteHost);
		m_remotePort = remotePort;

		m_proxyServer = proxyServer;
		m_proxyPort = proxyPort;
		m_proxyPassword = proxyPassword;
		m_userId = userId;
		m_resolveOption = resolveOption;

		// Routes the inner connection's close back into this object, so failover can be tried
		// before the application is told.
		m_innerClosedListener = new ClosedListener() {
			public void onConnectionClosed(int reason, Connection con) {
				SocksConnection.this.onConnectionClosed(reason, con);
			}
		};
	}

	/**
	 * The host stays null here, and initializeConnection later uses the connection name as the
	 * host.
	 */
	public SocksConnection(int remotePort, String proxyServer, int proxyPort, String userId, String proxyPassword, long timeout, short resolveOption) {
		this(null, remotePort, proxyServer, proxyPort, userId, proxyPassword, timeout, resolveOption);
	}

	protected String getProxyPassword() {
		return m_proxyPassword;
	}

	protected String getUserId() {
		return m_userId;
	}

	protected void setClosedListener(ClosedListener closedListener) {
		m_closedListener = closedListener;
	}

	private ConnectionInitializer m_connectionIntializer;

	protected void initializeConnection(String connectionName, ConnectionInitializer connectionInitializer) throws IOException {
		// Keeps a host given to the constructor; on reconnects the same host is passed back in, so
		// this does not change it.
		if (getHost() == null) {
			setHost(connectionName);
		}
		Debug.stAssert(getHost() != null);
		m_connectionIntializer = connectionInitializer;
		InetAddress ipToTry = null;
		// For RESOLVE_LOCALLY and RESOLVE_LOCALLY_THEN_ON_SERVER local DNS is asked first; if it
		// yields nothing, ipToTry stays null just as with RESOLVE_ON_SERVER.
		if (m_resolveOption != RESOLVE_ON_SERVER) {
			// get next ip to try
			ipToTry = getNextIp();
		}
		m_impl = getConnectionImpl(ipToTry);
		// The listener is attached before the inner connection is initialized, so its close events
		// come to onConnectionClosed.
		m_impl.setClosedListener(m_innerClosedListener);
		m_impl.initializeConnection(getHost(), m_connectionIntializer);
	}

	public void sendMessage(byte[] message, byte compressionLevel) {
		m_impl.sendMessage(message, compressionLevel);
	}

	synchronized void onConnectionClosed(int reason, Connection con) {
		// Retries only while no data listener has been set and addresses remain. Example: with
		// three addresses and the first failing, m_ipIndex is 1 (less than 3), so the second is
		// tried. The failed connection's listeners are cleared so it cannot report again.
		if ((m_keepTrying) && (m_ipsToTry != null) && (m_ipIndex < m_ipsToTry.length)) {
			m_impl.setClosedListener(null);
			m_impl.setDataListener(null);
			try {
				// try to reconnect...
				initializeConnection(getHost(), m_connectionIntializer);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// If the retry itself throws, the application is told with the reason of the first
				// close.
				notifyOnConnectionClosed(reason);
			}
		} else {
			notifyOnConnectionClosed(reason);
		}
	}

	protected int getProxyPort() {
		return m_proxyPort;
	}

	protected int getRemotePort() {
		return m_remotePort;
	}

	protected short getResolveOption() {
		return m_resolveOption;
	}

	/**
	 * Cleared by setDataListener; from then on a close is reported and no other address is tried.
	 */
	private boolean m_keepTrying = true;
	/**
	 * @see com.pelrara.sametime.core.util.connection.Connection#setDataListener(com.pelrara.sametime.core.util.connection.DataListener)
	 */
	protected void setDataListener(DataListener l) {
		m_keepTrying = false;
		m_impl.setDataListener(l);
	}

	protected String getProxyServer() {
		return m_proxyServer;
	}

	private boolean m_connectionEstablished = false;

	protected synchronized boolean isReady() {
		// m_connectionEstablished is set once readiness is seen, and only notifyOnConnectionClosed
		// clears it.
		boolean connectionStatus = m_impl.isReady();
		if (connectionStatus) {
			m_connectionEstablished = true;
		}
		return connectionStatus;
	}

	protected synchronized boolean isReadyForInitialSend() {
		return m_impl.isReadyForInitialSend();
	}

	/**
	 * Resets the lookup state so the next initializeConnection resolves again and starts from the
	 * first address. setClosedListener must have been called, or the last line throws
	 * NullPointerException.
	 */
	private void notifyOnConnectionClosed(int reason) {
		m_connectionEstablished = false;
		m_ipsToTry = null;
		m_ipIndex = 0;
		m_dnsCalled = false;
		m_closedListener.onConnectionClosed(reason, this);
	}

	public void setKeepAliveParams(long keepAliveTime, byte[] keepAliveBytes) {
		m_impl.setKeepAliveParams(keepAliveTime, keepAliveBytes);
	}

	public void setBytesToReceive(int numBytes) {
		m_impl.setBytesToReceive(numBytes);
	}

}
