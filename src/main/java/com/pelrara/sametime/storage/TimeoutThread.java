/*
 * Repeatedly sleeps m_timeout milliseconds, then asks StorageComp to fail requests that have been
 * outstanding too long.
 */
package com.pelrara.sametime.storage;

public class TimeoutThread extends Thread {
	
    /**
     * Sleep interval between checks, in milliseconds.
     */
    public int m_timeout;

    private StorageComp m_StorageComp;

    public TimeoutThread(int poll, StorageComp comp) {
	m_timeout = poll;
	m_StorageComp = comp;
    }

    public void run() {
	while (true) {
	    try {
		Thread.sleep(m_timeout);
		m_StorageComp.checkTimeout();
	    } catch (InterruptedException e) {
		e.printStackTrace();
	    }
	}
    }
}
