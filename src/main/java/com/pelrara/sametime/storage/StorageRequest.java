/*
 * Holds one storage operation: its id, op type, submitted keys or attributes, the optional user,
 * and, once answered, its result code and returned attributes. writeToStream encodes the request
 * for the channel, and readResponse decodes the part of the reply that follows the request id.
 * m_issueTime is the reference point for timeouts.
 */
package com.pelrara.sametime.storage;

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

    public Vector m_data; // Attributes OR ids

    /**
     * The result code until a reply, a timeout or a failure sets m_rc.
     */
    protected static int NOT_HANDLED = -1;

    public int m_rc = NOT_HANDLED;

    /**
     * Stays null unless a GET reply lists at least one attribute.
     */
    public Vector m_response;

    public long m_issueTime;

    STUser m_stUser;

    /**
     * The caller has already read the request id. The result code comes next, then a GET's
     * attribute list.
     */
    public void readResponse(NdrInputStream in) throws IOException {
        m_rc = in.readInt();
        switch (m_type) {
        case StorageImpl.VPCONFIG_STORAGE_GET:
            readGetResponse(in);
            break;
        case StorageImpl.VPCONFIG_STORAGE_SET:
            // nothing more to read for a set
            break;
        default:
            System.err.println(this + "Unknown type." 
                    + "can not read data from input stream");
            
            break;
        }
    }

    private void readResponseList(NdrInputStream in) throws IOException {
        int len = in.readInt();
        if (len > 0) {
            Vector v = new Vector();
            for (int i = 0; i < len; i++) {
                int key = in.readInt();
                v.addElement(new Integer(key));
            }
            m_response = v;
        }
    }

    public StorageRequest(Integer reqId, short type, Vector data, STUser user) {
        m_requestId = reqId;
        m_type = type;
        m_data = data;
        // we set the issueTime here because
        // this is the time we know that this request is in
        // queue and waiting to be sent to channel
        m_issueTime = System.currentTimeMillis();

        m_stUser = user;
    }

    /**
     * A count of zero or less leaves m_response null, which sendOnGetResponse treats as nothing
     * returned.
     */
    private void readGetResponse(NdrInputStream in) throws IOException {
        int len = in.readInt();
        if (len > 0) {
            Vector v = new Vector();
            for (int i = 0; i < len; i++) {
                STAttribute attr = new STAttribute(in);
                v.addElement(attr);
            }
            m_response = v;
        }
    }

    /**
     * Layout: the request id, the user's id if a user is set, the entry count, then each entry as
     * an int key or a dumped attribute.
     */
    public void writeToStream(NdrOutputStream out) throws IOException {
        out.writeInt(m_requestId);

        if (null != m_stUser) {
            m_stUser.getId().dump (out);
        }

        out.writeInt(m_data.size());
        Enumeration e = m_data.elements();
        // The first element decides the encoding for all entries, so m_data must be non-empty and
        // must not mix keys with attributes.
        if (m_data.firstElement() instanceof Integer) {
            while (e.hasMoreElements()) {
                out.writeInt(((Integer) e.nextElement()).intValue());
            }
        }
        else {
            while (e.hasMoreElements()) {
                STAttribute attrToStore = (STAttribute) e.nextElement();
                attrToStore.dump(out,true);
            }
        }
    }
}
