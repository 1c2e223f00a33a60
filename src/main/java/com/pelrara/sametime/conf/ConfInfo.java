/*
 * Describes a conference by name and display name and moves it to and from a data stream.
 * writeConfInfo writes five fields in order: name, display name, the public flag, the secured flag
 * and a reserved string. readConfInfo reads them back in that same order, so the two methods must
 * change together. Every instance carries the private and non-secured flag values.
 */
package com.pelrara.sametime.conf;

import com.pelrara.sametime.core.util.Debug;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ConfInfo
{
	public static final boolean	CONF_PUBLIC		= true;
	public static final boolean	CONF_PRIVATE	= false;
	public static final boolean CONF_SECURED = true;
	public static final boolean CONF_NON_SECURED = false;
	private String m_name;
	private String m_displayName;
    private boolean m_confTypePublic	= CONF_PRIVATE; //conferences are always private
	
	private boolean m_confTypeSecured	= CONF_NON_SECURED; //conferences are always non secured
	private String m_dummy		= "";	//reserved field, always empty
		
	public String toString() {
        return "ConfInfo[name=" + m_name + ", displayName=" 
            + m_displayName + "]";
    }
    
    public ConfInfo(String name, String displayName)
	{
		m_name	= name;
		m_displayName	= displayName;
	}
	
    //----------------------------------
    // DATA TRANSFER OBJECT IMPLEMENTATION
    //----------------------------------
    static ConfInfo readConfInfo(DataInputStream dis)
    {
		try {
			// A stream that ends early raises EOFException, which is an IOException. The method
			// then logs and returns null instead of a partial object.
			String name = dis.readUTF();
			String displayName = dis.readUTF();
    		boolean confTypePublic = dis.readBoolean();
    		boolean confTypeSecured = dis.readBoolean();
    		String dummy = dis.readUTF(); //reserved field
    		//only private, non secured conferences are expected; the read flags are not kept
    		Debug.stAssert(dummy.length() == 0);
    		Debug.stAssert(confTypePublic == CONF_PRIVATE);
    		Debug.stAssert(confTypeSecured == CONF_NON_SECURED);
    		return new ConfInfo(name, displayName);
		}
		catch (IOException e) {
                    Debug.println("ConfInfo:readConfInfo() IOException=" + 
                                                       e.getMessage());
                    e.printStackTrace();
                }
		return null;
		
    }

    void writeConfInfo(DataOutputStream dos) throws IOException
    {
    	// writeUTF stores a two-byte length, so a name whose modified UTF-8 form exceeds 65535
    	// bytes fails with UTFDataFormatException.
    	dos.writeUTF(m_name);
        dos.writeUTF(m_displayName);
        dos.writeBoolean(m_confTypePublic);
        dos.writeBoolean(m_confTypeSecured);
    	dos.writeUTF(m_dummy);	//reserved field
    }
    
	public String getName()			{ return m_name; }
	public String getDisplayName()	{ return m_displayName; }	
}
