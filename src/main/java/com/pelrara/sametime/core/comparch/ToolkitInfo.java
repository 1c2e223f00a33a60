/*
 * Supplies the toolkit version string that each STSession logs when it is constructed.
 */
package com.pelrara.sametime.core.comparch;

public class ToolkitInfo
{

    private static final String m_version = "JAVA_TOOLKIT_6.5.1.0";

    public static String getVersion()
    {
        return "JAVA_TOOLKIT_6.5.1.0";
    }

}
