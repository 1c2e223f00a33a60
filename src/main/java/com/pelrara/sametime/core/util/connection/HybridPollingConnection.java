package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.net.URL;

/**
 * Class which encapsulate connection to the Server using the "bent" HTTP protocol.
 * This is "regular" HTTP connection.
 */
public class HybridPollingConnection extends Connection
{

	private URL m_hostUrl = null;

	private int m_port;
	private boolean m_useWNet = false;

	private boolean m_secure = false;

	public URL getHostUrl()
	{
		return m_hostUrl;
	}
	
	/**
	 * C'tor for poll connection.
	 * Receiver uses polling method to obtain incoming messages from the Gateway.
	 *
	 * @param hostname	Host name of the Sametime Gateway. <br>
	 * @param port	Port number of the Sametime Server to connect to.
	 * @param connectTimeOut	the time to wait for an answer before an exception
	 *							is thrown
	 */
	public HybridPollingConnection(String hostname, int port, long connectTimeOut){
		this(hostname, port, false, false, connectTimeOut);
	}

	public HybridPollingConnection(String hostName, int port, boolean useWNet, boolean secure, long connectTimeOut){
	   super(connectTimeOut);
	   setHost(hostName);
	   m_useWNet = useWNet;
	   m_secure = secure;
	   m_port = port;
	}

	public HybridPollingConnection(URL url, long connectTimeOut){
		this(url, false, false, connectTimeOut);
	}

	public HybridPollingConnection(URL url, boolean useWNet, boolean secure, long connectTimeOut){
		super(connectTimeOut);
		m_useWNet = useWNet;
		m_secure = secure;
		m_hostUrl = url;
	}

	protected void initializeConnection(String hostName, ConnectionInitializer connectionInitializer) throws IOException {
		if (getHost() == null) {
			setHost(hostName);
		}
		Debug.stAssert(getHost() != null || m_hostUrl != null);
		try {
			m_sender = new HybridPollingSender(getHost(), m_port, m_hostUrl, m_useWNet, m_secure);
			m_receiver = new HybridPollingReceiver((HybridPollingSender)m_sender, this);
			m_sender.startSender();
			m_receiver.startReceiver();
		}
		catch (IOException ex) {
			// Print a message to the console, and re-throw the exception
			Debug.println("Can't create sender: " + ex);
			if (m_receiver != null) m_receiver.stopReceiver();
			throw ex;
		}
	}


	   public ConnectionInfo getConnectionInfo() 
	   {
			String m_host;
			int m_port;
	       m_host = getHost();
	       if(m_host == null && getHostUrl() != null)
	       	   m_host = getHostUrl().getHost();
	       m_port = this.getPort();
	       if(m_port == 0 && getHostUrl() != null)
	       {
	       	m_port = getHostUrl().getPort();
	       	// no explicit port in the URL: use the protocol's default
	       	if(m_port == -1)
	       	{
					String protoc = getHostUrl().getProtocol();
	                if(protoc.equalsIgnoreCase("http"))
	                    m_port = 80;
	                else
	                if(protoc.equalsIgnoreCase("https"))
	                    m_port = 443;
	       	}
	       }
	       return new ConnectionInfo(8, m_port, null, 0, null, null, false, m_host, getHostUrl());
	   }
	   
	   public int getPort()
	   {
		   return m_port;
	   }
}
