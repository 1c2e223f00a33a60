package com.pelrara.sametime.guiutils.accessibility;

import java.lang.reflect.Field;

/**
 *
 * <p>
 * <b>This class implements all necessary
 * methods to support application accessibility"</b><br>
 * <p>
 * 
 * @see KeyHandler
 * 
 */

 /** class which stores the key code of a specific key action
  */

public class KeyAction
{

   /**
   * this method execute an action of a specific key
   * it is designed to work with override mechanizm
   */
  public void executeKeyMethod()
  	{
  		/// override this method
  	}
  /**
   * @param key keyCode value
   */
  
  public KeyAction(int key)
  	{
  		this.m_keyCode = key;
  	}
  	
  /** returns keycode
  */
  public int getKeyCode()
  {
 	 return m_keyCode;
  }

/** this method is used by the next method: getKeyCodeByString
*/
  private static Class loadClass(String name)
    {
      Class ret = null;
      try {
        // Turns a missing class into NoClassDefFoundError, an unchecked Error, so callers need no
        // checked handler; here it is only used to load java.awt.event.KeyEvent.
        ret = Class.forName(name);
        return ret;
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }

	/* Prefix string for key constants. */
	public static final String VK_PREFIX = new String("VK_");
	private int m_keyCode;

  /** returns keyCode from constant Class by the string name
  */
  private static Class keyEventClass;
  public static int getKeyCodeByString(String keyCodeString)
  {
		int ret = 0;
		// Builds the KeyEvent constant name, e.g. "enter" becomes "VK_ENTER"; the whole result is
		// upper-cased.
		String constantName = VK_PREFIX.concat(keyCodeString).toUpperCase();
            Field f;
            try
            {
                // The KeyEvent class is loaded once and cached in keyEventClass for later calls.
                f = (keyEventClass != null ? keyEventClass : (keyEventClass = loadClass("java.awt.event.KeyEvent"))).getField(constantName);
                ret = f.getInt(keyEventClass != null ? keyEventClass : (keyEventClass = loadClass("java.awt.event.KeyEvent")));
            }
            catch(IllegalAccessException e)
            {
            	System.out.println("STAccessibilityUtilities: " + e);
            }
            catch(NoSuchFieldException e)
            {
            	System.out.println("STAccessibilityUtilities: " + e);
            }
		// Returns 0, the value of KeyEvent.VK_UNDEFINED, when no constant of that name exists or
		// it cannot be read.
		return ret;
	}
}
