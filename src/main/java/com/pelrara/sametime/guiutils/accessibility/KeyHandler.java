/*
 * Runs KeyAction callbacks from a shared Vector when their key is pressed. Enter and Escape fire
 * directly, Enter only when the event source is not a Button; any other key fires only while Alt
 * is held, tracked by a flag that keyPressed sets and keyReleased clears. A key with no matching
 * action leaves the flag set.
 */
package com.pelrara.sametime.guiutils.accessibility;

import java.awt.Button;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 *

 * <p>
 * <b>This class implements all necessary
 * methods to support application accessibility"</b><br>
 * <p>
 * 
 * @see KeyAction
 * 
 */

public class KeyHandler extends KeyAdapter
{

	boolean m_altPressed = false;
	Vector	m_keysActions;
	public KeyHandler(Vector keysActions)
	{
		super();
		m_keysActions = keysActions;
	}

	public void keyPressed(KeyEvent evt)
	{
		if ((evt.getKeyCode() == KeyEvent.VK_ALT))
		{
			m_altPressed = true;
			return;
		}
		if ((evt.getKeyCode() == KeyEvent.VK_ENTER))
		{
			if (!(evt.getComponent() instanceof Button))
			{
				KeyAction key = getKeyActionByKey(KeyEvent.VK_ENTER);
				if (key != null)
					key.executeKeyMethod();
			}
			else
				return;	 //do nothing
		}
		else if ((evt.getKeyCode() == KeyEvent.VK_ESCAPE))
		{
			KeyAction key = getKeyActionByKey(KeyEvent.VK_ESCAPE);
			if (key != null)
				key.executeKeyMethod();
		}
		else
		{
			if (m_altPressed)
			{
				KeyAction key = getKeyActionByKey(evt.getKeyCode());
				if (key != null)
				{
					m_altPressed = false;
					key.executeKeyMethod();
				}
			}
		}
	}
	public void keyReleased(KeyEvent evt)
	{
		if (evt.getKeyCode() == KeyEvent.VK_ALT)
			m_altPressed = false;
	}
	/**
	 * Returns the first action with the given key code, or null; the flag is needed because ret
	 * still holds the last element scanned when no key code matches.
	 */
	private KeyAction getKeyActionByKey(int key)
	{
		KeyAction ret = null;
		boolean f = false;
		for (Enumeration e = m_keysActions.elements(); e.hasMoreElements();)
		{
			ret = (KeyAction) e.nextElement();
			if (ret.getKeyCode() == key)
			{
				f = true;
				break;
			}
		}
		if (!f)
			ret = null;
		return ret;
	}
}
