package com.pelrara.sametime.core.util;

import java.awt.Color;
import java.awt.SystemColor;

/**
* Class holding static properties of the running environment.
*/
public final class StaticProps
{
    /**
     * The name of the operating system.
     */	
	public static final String m_osName;

    /**
     * The version string of the operating system.
     */	
	public static final String m_osVersion;

    /**
     * The name of the company providing the VM.
     */	
	public static final String m_vendor;

    /**
     * True if the company providing the VM is Microsoft, false otherwise.
     */	
	public static final boolean m_bMSVendor;

    /**
     * True if the company providing the VM is Netscape, false otherwise.
     */	
	public static final boolean m_bNSVendor;

    /**
     * True if the VM version string contains "1.4", false otherwise.
     */
	public static final boolean m_JavaPlugIn;
	private static boolean m_plugin1_4_temp = false;

    /**
     * True unless the VM vendor is reported as both Microsoft and Netscape.
     */	
	public static final boolean m_bUnknownVendor;

	private static final String m_browserVersion; // containing the browser version

    /**
     * Is the operating system Mac OS
     */
	public static final boolean m_bMacOS;
    /**
     * Is the operating system Sun Solaris
     */
	public static final boolean m_bSunOS;
    /**
     * Is the operating system AIX
     */
	public static final boolean m_bAIXOS;
    /**
     * Is the operating system Linux
     */
	public static final boolean m_bLinuxOS;
    /**
     * Is the operating system Hewlett Packard HP-UX
     */
	public static final boolean m_bHPOS;
    /**
     * Is the operating system SGI Irix
     */
	public static final boolean m_bSGIOS;
    /**
     * Is the operating system IBM OS/400
     */
	public static final boolean m_bOS400;
    /**
     * Is the operating system a Unix type OS
     */
	public static final boolean m_bUnixOS;
    /**
     * Is the operating system Microsoft Windows
     */
	public static final boolean m_bWindowsOS;
	public static final boolean m_b3dot11OS;		
	public static final boolean m_bNetscape4; // runs the Netscape 4.x browser
	public static final boolean m_bNetscape3; // runs the Netscape 3.x browser

    /**
     * Is running on Mac OS with Netscape browser 4.x
     */
	public static final boolean m_bMacNS4;
	public static final boolean m_bExplorer4; // runs the Microsoft Internet Explorer 4.x browser
	public static final boolean m_bMacNS3; // runs on Mac OS with Netscape browser 3.x		
    /**
     * The background color to use on Unix
     */
	public static final Color m_bgColorUnix;
	
	static 
	{
		// Get values from system properties
		String tmpPlugInInfo;			
		try
		{
			// A SecurityException in a restricted environment is a RuntimeException; falling back
			// to "" leaves m_JavaPlugIn false.
			tmpPlugInInfo = System.getProperty("java.vm.version");
		}
		catch (RuntimeException e)
		{
			tmpPlugInInfo = "";
		}
		// getProperty returns null for an unset property.
		if (null != tmpPlugInInfo)
		    m_plugin1_4_temp = (-1 != tmpPlugInInfo.indexOf("1.4"));
		
		m_osName = System.getProperty("os.name");
		m_osVersion = System.getProperty("os.version");
		// These three are not checked for null, and the code below calls methods on them directly.
		m_vendor = System.getProperty("java.vendor");

		// Calculated static properties
		m_bMSVendor = (-1 != m_vendor.indexOf("Microsoft"));
		m_bNSVendor = (-1 != m_vendor.indexOf("Netscape"));
		// This is a substring test, so "1.4.2_05" matches.
		m_JavaPlugIn = m_plugin1_4_temp;
		m_bUnknownVendor = !m_bMSVendor || !m_bNSVendor;

		// The browser version is only read from the system properties for a known non-Microsoft vendor
		if ( m_bMSVendor || m_bUnknownVendor )
		{
			m_browserVersion = "N.x";
		}
		else
		{
			m_browserVersion = System.getProperty("browser.version");
		}

		// Only the exact names "Mac OS" or "macos" match, ignoring case, so "Mac OS X" does not.
		m_bMacOS = m_osName.equalsIgnoreCase("Mac OS") || m_osName.equalsIgnoreCase( "macos" );
		m_bSunOS = m_osName.equalsIgnoreCase("SunOS");
		m_bAIXOS = m_osName.equalsIgnoreCase("AIX");
		m_bLinuxOS = m_osName.equalsIgnoreCase("Linux");
		m_bHPOS = m_osName.equalsIgnoreCase("HP-UX");
		m_bSGIOS = m_osName.equalsIgnoreCase("IRIX");
		m_bOS400 = m_osName.equalsIgnoreCase("OS/400");
		// OS/400 is counted as Unix and Mac OS is not, which affects m_bgColorUnix.
		m_bUnixOS = m_bSunOS || m_bAIXOS || m_bLinuxOS || m_bHPOS || m_bSGIOS || m_bOS400;

		// This is a case-sensitive substring test, so "16-bit Windows" sets both this flag and
		// m_b3dot11OS.
		m_bWindowsOS = (-1 != m_osName.indexOf("Windows"));
		m_b3dot11OS = m_osName.equals("16-bit Windows");
        // charAt(0) requires a non-empty version string. "N.x" starts with 'N', so neither
        // Netscape flag is set on that branch.
        m_bNetscape4 = m_bNSVendor && (m_browserVersion.charAt(0) == '4');
        m_bNetscape3 = m_bNSVendor && (m_browserVersion.charAt(0) == '3');		
        m_bMacNS4 = m_bMacOS && m_bNetscape4;
		m_bExplorer4 = m_bMSVendor && (-1 != System.getProperty("java.version").indexOf("1.1"));
        m_bMacNS3 = m_bMacOS && m_bNetscape3;
		// Unix uses white; everything else uses the desktop window color.
		m_bgColorUnix = m_bUnixOS ? Color.white : SystemColor.window;
    }
}
