package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;

import java.io.IOException;

/**
 * Implements a generic Sametime message.
 * There are specific message implementations for each inbound message type.
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 * @deprecated API will change in the future releases
 * @eshare.external
 */
public class VpkMsgIn extends NdrInputStream implements Cloneable {
    
	protected short m_type = 0;
	protected short m_options = 0;
	protected int m_chId = 0;

	protected byte[] m_originalMessage; /* used in clone() */

    /**
     * Returns the channel id
     */
    public int getChannelId() { return m_chId; }
    
    /**
     * Returns true if this message is encrypted.
     */
    public boolean isEncrypted() {
        if((m_options & VpkMsgTypes.ST_MSG_OPTION_ENCRYPTED) == 0) {
            return false;
        }
        else {
            return true;
        }
    }

	/**
	 * Constructs a <code>VpkMsgIn</code> instance from a buffer read from
	 * the input stream.
	 *
	 * @param b A buffer read from the TCP stream.
	 * @throws IOException Invalid data received on the stream.
	 */
	public VpkMsgIn(byte[] b) throws IOException {

		super(b);
		
		m_originalMessage = b;

		// Read the message header
		m_type = readShort();
		m_options = readShort();
		m_chId = readInt();
		if ((m_options & VpkMsgTypes.ST_MSG_OPTION_ATTRIBUTES) != 0) {
		    int attsLen = readInt();
		    skipBytes(attsLen);
		}
	}

    void assertType(short type) throws IndexOutOfBoundsException {
        if(type <0 || type > VpkMsgTypes.ST_LAST_MSG_TYPE) {
            throw new IndexOutOfBoundsException("invalid VP message type = " + type); //$NON-NLS-1$
        }
    }

    /**
     * Returns type of this VP message as defined in in <code>VpkMsgTypes</code>
     * 
     * @see VpkMsgTypes
     */
    public short getType() {
        return m_type;
    }

    /**
     * clone the message.
     */
    public Object clone() {
    	try {
            return new VpkMsgIn(m_originalMessage);
        } 
    	catch (IOException e) {
            // Should never get here
    		Debug.stAssert(false);
    		return null;
    	}
    }

}
