/*
 * Holds one storage request: its id, type, payload and issuing user. writeToStream sends these
 * fields to an NDR stream. readResponse later fills in the server's return code and any attributes
 * that come back. m_rc stays at NOT_HANDLED until a response has been read.
 */
package com.pelrara.sametime.storagesa;

import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class StorageRequest {
    public Integer m_requestId;
    public short m_type;
    public Vector m_data;
    /**
     * Return code (-1) that m_rc holds from construction until readResponse stores the server's
     * code.
     */
    protected static int NOT_HANDLED = -1;
    public int m_rc = StorageRequest.NOT_HANDLED;
    public Vector m_response;
    /**
     * Taken from the system clock in milliseconds when the request is constructed.
     */
    public long m_issueTime;
    STUser m_stUser;

    public void readResponse(NdrInputStream ndrinputstream)
            throws IOException {
        // The return code always comes first. Only a GET response carries data after it, so a SET
        // reads nothing more, and an unknown type leaves the rest of the stream unread.
        m_rc = ndrinputstream.readInt();

        switch (m_type) {
            case StorageExecuter.VPCONFIG_STORAGE_SET:
                break;
            case StorageExecuter.VPCONFIG_STORAGE_GET:
                readGetResponse(ndrinputstream);
                break;

            default:
                System.err.println(this
                        + "Unknown type." + "can not read data from input stream");
                break;
        }
    }

    /**
     * Uses the same count-prefixed layout as readGetResponse, but each entry is a plain int stored
     * as an Integer.
     */
    private void readResponseList(NdrInputStream ndrinputstream)
            throws IOException {
        int i = ndrinputstream.readInt();
        if (i > 0) {

            Vector vector = new Vector();
            for (int j = 0; j < i; j++) {

                int value = ndrinputstream.readInt();
                vector.addElement(new Integer(value));
            }

            m_response = vector;
        }
    }

    public StorageRequest(Integer requestId, short type, Vector data, STUser user) {
        m_requestId = requestId;
        m_type = type;
        m_data = data;
        m_issueTime = System.currentTimeMillis();
        m_stUser = user;
    }

    /**
     * Reads a count followed by that many STAttribute records. With a count of zero or less,
     * m_response keeps its previous value, which is null for a fresh request.
     */
    private void readGetResponse(NdrInputStream ndrinputstream)
            throws IOException {
        int i = ndrinputstream.readInt();
        if (i > 0) {

            Vector vector = new Vector();
            for (int j = 0; j < i; j++)
                vector.addElement(new STAttribute(ndrinputstream));

            m_response = vector;
        }
    }

    /**
     * Writes the request id, then the user id if a user was given, then the element count and the
     * elements. The first element's type picks the encoding for every element, so m_data must be
     * non-empty (Vector.firstElement throws otherwise) and must hold only Integers or only
     * STAttributes.
     */
    public void writeToStream(NdrOutputStream ndroutputstream)
            throws IOException {
        ndroutputstream.writeInt(m_requestId.intValue());
        if (null != m_stUser)
            m_stUser.getId().dump(ndroutputstream);
        ndroutputstream.writeInt(m_data.size());
        Enumeration enumeration = m_data.elements();
        if (m_data.firstElement() instanceof Integer)
            while (enumeration.hasMoreElements())
                ndroutputstream.writeInt(((Integer) enumeration.nextElement()).intValue());
        else
            while (enumeration.hasMoreElements())
                ((STAttribute) enumeration.nextElement()).dump(ndroutputstream, true);
    }
}
