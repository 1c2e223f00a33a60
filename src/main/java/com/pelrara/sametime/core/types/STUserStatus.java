package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * The STUserStatus class holds the status type of a user, the time
 * of the status and its description.
 */
public class STUserStatus implements Cloneable
{
    // offline
    public static final short ST_USER_STATUS_OFFLINE           		= 0;

    // active
    //
    public static final short ST_USER_STATUS_ACTIVE 		   		= 32;

    // not using the computer
    //
    public static final short ST_USER_STATUS_NOT_USING         		= 64;

    // away
    //
    public static final short ST_USER_STATUS_AWAY              		= 96;

    // do not disturb
    //
    public static final short ST_USER_STATUS_DND               		= 128;

    // mobile
    //
    public static final short ST_USER_STATUS_MOBILE            		= 512;

    /**
     * 32 | 512 gives 544 (0x220).
     */
    public static final short ST_USER_STATUS_ACTIVE_MOBILE     		= ST_USER_STATUS_ACTIVE | ST_USER_STATUS_MOBILE;
	
	
	/**
	 * The cast is needed because 0x8000 is above Short.MAX_VALUE. The stored value is -32768.
	 */
	public static final short ST_USER_STATUS_UNKNOWN								= (short) 0x8000;

    /**
     * These defaults apply only through the protected no-argument constructor: active, time 0,
     * empty description.
     */
    short m_type = ST_USER_STATUS_ACTIVE;
    int m_time = 0;
    String m_description = new String( "" );
    
    /**
     * Does the specified status match up with the type of status
	 * this class represents. This is so the listener can only
	 * care about certain states.
     *
     * @param status The status type to match up against.
     *
     * @return True if the status types match. False otherwise.
     */
    public boolean isStatus(short status)
    {
    		//Handle the standard off cases
    		if(status == STUserStatus.ST_USER_STATUS_OFFLINE)
    			return m_type == STUserStatus.ST_USER_STATUS_OFFLINE;
    		
			//Determine if we want the high bytes or low or both
			boolean testLowByte 	= ((status & 0xff) == 0) ? false : true;	
			// The query is split into its low byte (0x00FF) and high byte (0xFF00).
			boolean testHighByte 	= ((status & 0xff00) == 0) ? false : true;				
				
			boolean status_equals = false;
			//Now do a check based on what they're asking for
			if(testLowByte)
			{
				// With both bytes set, every requested bit must be present. With only the low
				// byte, the type's low byte must equal status, so 544 matches ACTIVE (32). With
				// only the high byte, the type's high byte must equal status, so 544 matches
				// MOBILE (512).
				if(testHighByte)
					status_equals = ((m_type & status) == status);
				else
					status_equals = ((m_type & 0xff) == status);
			}
			else if(testHighByte)
				status_equals = ((m_type & 0xff00) == (status & 0xff00));
					
			return status_equals;
    }
	public synchronized String getStatusDescription()
	{
		return m_description;
	}
    
    /**
     * Create a status of the specified type and time.
     *
     * @param type The status type to create.
     * @param time The time when the status began.
     * @param desc The status description.
     */
    public STUserStatus( short type, int time, String desc )
	{
        m_type = type;
        m_time = time;
        m_description = desc;
	}
    
    /**
     * Create a status object based on the specified input stream.
     *
	 * @param in The stream containing all the status information.
     *
	 * @throws IOException on stream read errors.
     */
    public STUserStatus( NdrInputStream in ) throws IOException
	{
		load( in );
	}

	protected STUserStatus() {
		
	}
    
    public synchronized int getTime()
	{
		return m_time;
	}
    
    /**
     * Load status information from the specified input stream.
	 * This is usually only for internal use only. 
     *
	 * @param in The input stream for this status.
     *
	 * @throws IOException on stream read errors.
     */
    public void load( NdrInputStream in ) throws IOException
	{
        // The read order, type then time then description, must match dump().
        m_type = in.readShort();
        m_time = in.readInt();
        m_description = in.readUTF();
	}
    
    /**
     * Dump this STUserStatus out through the specified stream.
     *  
     * @param out Dump this STUserStatus out through the specified stream.
     *
	 * @throws IOException on stream write errors.
     */
    public void dump( NdrOutputStream out ) throws IOException
	{
        out.writeShort( m_type );
        out.writeInt( m_time );
        out.writeUTF( m_description );
	}

	/**
     * Get the status type.
     *
     * @return the status type.
     */
    public synchronized short getStatusType()
	{
		return m_type;
	}
    
    /**
     * Set the particular type of status this object represents.
     *  
     * @param status The status type.
     */
    public synchronized void setStatusType( short status )
	{
		m_type = status;	
	}
	
	public Object clone() {
		// The description string is shared with the copy.
		return new STUserStatus(m_type, m_time, m_description);
	}
}
