/*
 * Java side of a native connection agent; subclasses receive its events through the abstract on*
 * methods. A static block loads the native library with raised permissions and rethrows on
 * failure. Each instance takes an id from a static counter, and every native call passes that id.
 * A static count of live instances starts a RespondThread with the first constructor and stops it
 * when the last destroy runs. installAgentIfNeeded asks the native side whether the agent exists
 * and otherwise uses AgentInstaller, which calls installAndRegisterAgent to copy the bundled
 * executable and register it.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.LoaderHelpers;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.core.util.UtilLibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AgentLink {
	
    private static final String AGENT_INSTALL_NAME = "StConnAgent31.exe";
    private static final String AGENT_INSTALL_DIR = "\\Lotus\\Sametime\\";
	/**
	 * Number of links constructed but not yet destroyed, guarded by the AgentLink.class lock.
	 */
	private static int c_runningAgents = 0;
	
	public static final int CONNECTION_TYPE_COMMUNITY = 0;
	public static final int CONNECTION_TYPE_MEETING = 1;
	
	private boolean m_destroyed = false;
	/**
	 * Next id to hand out. Ids are never reused, and the first link gets 0.
	 */
	private static int c_counter = 0;
	protected int m_id;
	/**
	 * Holds the thread started by the most recent enableResponds.
	 */
	private static RespondThread m_thread;
	
	static {
        try {
            // load native library
            UtilLibrary.runWithPermissions("30Capabilities", new Runnable() {
                public void run() {
		            System.loadLibrary("StConnAgent31");
                }
            });
        } catch (RuntimeException ex) {
            // The stack trace is printed only when this flag is set. Rethrowing makes class
            // initialization fail, so AgentLink cannot be used.
            if (StaticProps.m_bNSVendor)
                ex.printStackTrace();
            throw ex;
        }
    }

	
	/**
	 * The native check runs first; installing and registering happen only when it returns false.
	 */
	public static void installAgentIfNeeded(String appName) throws IOException {
		if (isAgentInstalled(appName))
			return;
		(new AgentInstaller()).install(appName);
	}
	
	private native void connect(int id);

	static native void stopRespondTread();
	protected abstract void onConnectFailed(int reason);

	public AgentLink(String appName, String server, int serverPort, String mux, int muxPort, String proxy, int proxyPort,
					  boolean useIEProxy, String proxyUsername, String proxyPass, boolean popupAuthDialog, int connectionType) {
		Debug.println(5, "AgentLink ctor in");
		synchronized (AgentLink.class) {
			// The id and the live count change under one lock, so two constructors cannot both see
			// zero and start two responder threads.
			m_id = c_counter++;
			// Post-increment: the thread starts only when the count was 0 before this link.
			if (c_runningAgents++ == 0)
				enableResponds();
		}
		Debug.println(4, "initPeer " + m_id);			
		// The native peer is created outside the lock, after the responder thread is already
		// running.
		initPeer(appName, m_id, server, serverPort, mux, muxPort, proxy, proxyPort, 
							   useIEProxy, proxyUsername, proxyPass, popupAuthDialog, connectionType);
		Debug.println(5, "AgentLink ctor out");
	}

	/** Installs and registers the agent. 
		@param appName - the application name, part of the install directory.
		@exception IOException - thrown when installation fails.
	 */
	  static void installAndRegisterAgent(String appName) throws IOException {
	   if (!StaticProps.m_bWindowsOS) {
		  throw new IOException("AgentConnection runs on MS-windows only");
	   }
		 
	   Debug.println(3, "Installing agent...");
											
	   String installDir = getCommonFilesDir();
	   if (installDir == null) {
			Debug.stAssert(false);
			// Fallback used when the native lookup returns null; the assertion marks that case in
			// debug output.
			installDir = "c:\\program files\\Common Files";
	   }
	   // The app name becomes its own subdirectory with a trailing backslash, so the file name
	   // below is plain concatenation.
	   installDir += AGENT_INSTALL_DIR + appName + "\\";
	   File dir = new File(installDir);
	   if (!dir.exists()) {
	       // If the directory cannot be created, the failure shows up when FileOutputStream opens
	       // the file.
	       dir.mkdirs();
	   }
	   String fileName = installDir + AGENT_INSTALL_NAME;
	   								
	   Debug.println("Installing agent to " + fileName);

	   // the agent is loaded from the jar file
	   InputStream agentInputStream = LoaderHelpers.getResourceAsStream(null, null, AGENT_INSTALL_NAME);
	   try {
	   FileOutputStream out = new FileOutputStream(fileName);
	   try {
	   byte[] buffer = new byte[1024];
	   int numBytesRead;
	   // Copies in 1024-byte blocks until read returns -1, which ends the stream.
	   while ((numBytesRead = agentInputStream.read(buffer)) > 0) {
		  out.write(buffer, 0, numBytesRead);
	   }
	   out.flush();
	   } finally {
	   out.close();
	   }
	   } finally {
	   if (agentInputStream != null)
	       agentInputStream.close();
	   }

       Debug.println(3, "Registering agent...");
	   // A false result from the native registration becomes an IOException, which AgentInstaller
	   // passes back to installAgentIfNeeded.
	   if (!registerAgent(appName, fileName)) {
			Debug.println("Couldn't register agent");	
			throw new IOException("Couldn't register agent");
	   }
	}


	static native void respondThread();
	static native boolean isAgentInstalled(String appName);
	
	protected abstract void onSendDataFailed(int reason);

	public void destroy() {
		synchronized (AgentLink.class) {
			// The flag makes repeat calls, such as finalize after a callback already destroyed the
			// link, decrement the count only once.
			if (!m_destroyed) {
				m_destroyed = true;
				// The last live link stops the responder thread before its own peer is destroyed.
				if (--c_runningAgents == 0) {
					stopRespondTread();
				}
				destroyPeer(m_id);
			}
		}
	}

	static native String getCommonFilesDir();
	public void disconnect() {
		disconnect(m_id);
	}
	private native void disconnect(int id);
	public void sendData(byte[] b) {
		sendData(m_id, b);
	}
	private native void sendData(int id, byte[] b);
	static native boolean registerAgent(String appName, String fileName);
	protected abstract void onDisconnected(int reason);
	protected abstract void onStatusReport(String statusMsg);
	private native void initPeer(String appName, int id, String server, int serverPort, String mux, int muxPort, String proxy, int proxyPort, boolean useIEProxy, 
					String proxyUsername, String proxyPass, boolean popupAuthDialog, int connectionType);
	private native void destroyPeer(int id);
	
	/**
	 * Relies on the m_destroyed guard, so a link destroyed earlier is not counted down twice.
	 */
	public void finalize() {
		destroy();
	}
	
	private void enableResponds() {
		Debug.println(5, "enableResponds() in");
		m_thread = new RespondThread();
		m_thread.start();
		Debug.println(5, "enableResponds() out");
	}
	
	
	protected abstract void onConnected();
	protected abstract void onDataReceived(byte[] buffer);

	public void connect() {
		Debug.println(5, "AgentLink connect in");
		connect(m_id);
		Debug.println(5, "AgentLink connect out");
	}
}
