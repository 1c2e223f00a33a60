package com.pelrara.sametime.guiutils.accessibility;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyListener;

/**
 * Static class that hangs a KeyListener (usually a KeyHandler) on a window and on every
 * component it holds now, so the window's keys work wherever the focus is.
 */
public final class AccessibilityHelpers
{
	private AccessibilityHelpers() {}

	public static void addKeyListenerToSubComponents(Container root, KeyListener l)
	{
		setKeyListener(root, l, true);
	}

	public static void removeKeyListenerFromSubComponents(Container root, KeyListener l)
	{
		setKeyListener(root, l, false);
	}

	private static void setKeyListener(Component c, KeyListener l, boolean add)
	{
		if (add)
			c.addKeyListener(l);
		else
			c.removeKeyListener(l);
		if (c instanceof Container)
		{
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++)
				setKeyListener(children[i], l, add);
		}
	}
}
