/*
 * Prints go to standard output only when their level is at or below one level, which is read once
 * when the class loads, so changing the property later has no effect; assertions go to standard
 * error at any level.
 */
package com.pelrara.sametime.core.util;

/**
 * Debug output of the toolkit. The level comes from the system property
 * "com.pelrara.sametime.debug" (0, the default, prints nothing). A failed assertion is only
 * printed: callers go on after it.
 */
public class Debug
{

    /**
     * Integer.getInteger falls back to 0 when the property is missing or is not a decimal integer.
     */
    private static int c_level = Integer.getInteger("com.pelrara.sametime.debug", 0).intValue();

    public static boolean isDebug()
    {
        return c_level > 0;
    }

    public static boolean isDebugLevel(int level)
    {
        // Level 0 passes even with debugging off: isDebugLevel(0) is true when c_level is 0.
        return level <= c_level;
    }

    public static void print(String msg)
    {
        if(isDebug())
            System.out.print(msg);
    }

    public static void println(String msg)
    {
        println(1, msg);
    }

    public static void println(int level, String msg)
    {
        // Same rule as isDebugLevel, so println(0, msg) always prints.
        if(level <= c_level)
            System.out.println(msg);
    }

    public static void printlnT(int level, String msg)
    {
        println(level, Thread.currentThread().getName() + ": " + msg);
    }

    public static void printByte(int level, byte data[])
    {
        if(level > c_level || data == null)
            return;
        StringBuffer buf = new StringBuffer();
        // OR-ing 0x100 forces three hex digits so substring(1) keeps two with a leading zero: byte
        // 0x0a gives "10a", then "0a".
        for(int i = 0; i < data.length; i++)
            buf.append(Integer.toHexString((data[i] & 0xff) | 0x100).substring(1)).append(' ');
        System.out.println(buf.toString());
    }

    public static void printException(int level, String msg, Throwable t)
    {
        if(level > c_level)
            return;
        System.out.println(msg + ": " + t);
        t.printStackTrace(System.out);
    }

    public static void stAssert(boolean condition)
    {
        // Frame 0 is stAssert itself, so frame 1 names the caller that failed.
        if(!condition)
            System.err.println("Assertion failed: " + new Throwable().getStackTrace()[1]);
    }
}
