package com.pelrara.sametime.community.kernel.vpkmsg;

import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * Base class for all of the outbound Vp messages that can be sent from the (higher level) 
 * Sametime client to the (lower level) Sametime server.
 * 
 * <p>
 * For language specific binding implementors only: do not use.
 * </p>
 * @deprecated API will change in the future releases
 * @eshare.external
 */
public abstract class VpkMsgOut extends NdrOutputStream {	
	
	/**
     * Creates a new <code>VpkMsgOut</code> instance
	 * 
	 * @param type type of message as defined in <code>VpkMsgTypes</code>
	 * @param ref request ID
	 * @throws IndexOutOfBoundsException if the incorrect type has been passed
	 * @throws java.io.IOException if data encoding to byte stream cannot be performed
	 */
    VpkMsgOut(short type, int ref)
    throws IndexOutOfBoundsException, IOException {
	    
        assertType(type);
        writeShort(type);
        writeShort((short)0); // options
        writeInt(ref);
    }	

    VpkMsgOut(short type, int ref, short options)
    throws IndexOutOfBoundsException, IOException {
	    
        assertType(type);
        writeShort(type);
        writeShort(options);
        writeInt(ref);
    }	

    void assertType(short type) throws IndexOutOfBoundsException {
        if(type <0 || type > VpkMsgTypes.ST_LAST_MSG_TYPE) {
            throw new IndexOutOfBoundsException("invalid VP message type = " + type); //$NON-NLS-1$
        }
    }
}
