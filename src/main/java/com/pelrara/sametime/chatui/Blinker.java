/*
 * A daemon thread, started by its own constructor, that switches a frame's title between the saved
 * title and a message every 500 ms while blinking is on, and waits on its own monitor while it is
 * off. All methods synchronize on the thread, and each state change calls notifyAll to wake run.
 */
package com.pelrara.sametime.chatui;

import java.awt.Frame;

/**
 * Thread that blinks a frame's title between its own text and a blinking message, from
 * startBlinking until stopBlinking; terminateThread ends it.
 */
class Blinker extends Thread
{
	private Frame m_frame;
	private String m_message;
	private String m_title;
	private boolean m_blinking = false;
	private boolean m_terminated = false;

	Blinker(Frame frame, String blinkingMessage)
	{
		m_frame = frame;
		m_message = blinkingMessage;
		setDaemon(true);
		start();
	}

	synchronized void startBlinking()
	{
		if (!m_blinking && !m_terminated) {
			// The title is saved only when blinking starts, so stopBlinking can put it back.
			m_title = m_frame.getTitle();
			m_blinking = true;
			notifyAll();
		}
	}

	synchronized void stopBlinking()
	{
		if (m_blinking) {
			m_blinking = false;
			m_frame.setTitle(m_title);
			notifyAll();
		}
	}

	synchronized void terminateThread()
	{
		stopBlinking();
		m_terminated = true;
		notifyAll();
	}

	public synchronized void run()
	{
		boolean showMessage = false;
		while (!m_terminated) {
			try {
				if (m_blinking) {
					showMessage = !showMessage;
					m_frame.setTitle(showMessage ? m_message : m_title);
					wait(500);
				}
				else {
					showMessage = false;
					// wait releases the monitor, which is what lets the synchronized start, stop
					// and terminate methods run while run holds it.
					wait();
				}
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}
}
