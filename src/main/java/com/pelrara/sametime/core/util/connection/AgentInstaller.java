package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.UtilLibrary;

import java.io.IOException;

/**
 * Installs the agent. Declared as a separate class
 * so it can run with increased privileges.
 *
 */
class AgentInstaller implements Runnable {
	
	IOException m_exceptionOnInstall = null;
	String m_appName;
	
	  /** 
	   * Installs and registers the agent.
	   * @param appName - the identifier of the application that uses the
	   * 				  agent. It is part of the install directory.
	   * @throws IOException if the installation failed
	   */
	  public void install(String appName) throws IOException {
		m_appName = appName;
		// The install runs through run() with these permissions. run() cannot throw, so it stores
		// the IOException, which is rethrown here on the calling thread.
		String p[] = { "30Capabilities", "UniversalFileAccess" };
		UtilLibrary.runWithPermissions(p, this); 
		if (m_exceptionOnInstall != null) {
			Debug.println("----------install: exception");
			Debug.printException(4, "Exception on installing agent:", m_exceptionOnInstall);
			throw m_exceptionOnInstall; 
		}
      }

      public void run() {
		try {
			AgentLink.installAndRegisterAgent(m_appName);
		} catch (IOException ex) {
			m_exceptionOnInstall = ex;
		}
      }
}
