package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.io.Serializable;

/**
 * This is a class ID which is unique identifier for any Sametime
 * object in a Sametime Community.
 */
public class STId implements Serializable {
	private String m_id;
	private String m_communityName;

    /**
     * Get the raw string version of this ID.
     *
     * @return the string representation of this ID.
     */
	public String getId() {
		return m_id;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
	{
		StringBuffer buf = new StringBuffer();
	
		buf.append("{");
		buf.append(m_id);
		buf.append(",");
		buf.append(m_communityName);
		buf.append("}");
		return buf.toString();
	}
	
    /** 
     * Construct on ID based on the string Id and community name.
     *
     * @param id Raw string value that will be the ID.
     * @param communityName This ID should be unique for this Community.
     */
	public STId(String id, String communityName)
	{
        m_id = id;
        m_communityName = communityName;
	}
	
    /**
     * Construct this ID based on data that is loaded from
	 * an input stream.  The data for this ID should exist
	 * in the stream.
     *
     * @see NdrInputStream NdrInputStream
	 * @param in The stream containing the data to create this ID with.
     *
	 * @see STId#load(NdrInputStream) load()
     *
	 * @exception IOException on stream read errors.
     */
	public STId(NdrInputStream in) throws IOException
	{
        load(in);
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
		// Equal ids give equal hashes, which keeps this consistent with equals(). Both fields must
		// be non-null.
		return m_id.hashCode() | m_communityName.hashCode();
	}

    /**
     * Get the name of the community this ID belongs to.
     *
     * @return Name of the community this id belongs to.
     */
	public String getCommunityName() {
		return m_communityName;
	}
	
    /**
     * Construct this ID based on the information that is loaded from
	 * the associated input stream.
     *
     * @see NdrInputStream NdrInputStream
	 * @param in The input stream containing the data representing this ID.
     *
	 * @exception IOException on stream read errors.
     */
	protected void load(NdrInputStream in) throws IOException
	{
		// The read order, id then community, must match dump().
		m_id = in.readUTF();
		m_communityName = in.readUTF();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof STId) {
			STId other = (STId)obj;
			// Both fields are compared exactly and case-sensitively, and both must be non-null on
			// this object.
			if((this.m_id.equals(other.m_id)) && (this.m_communityName.equals(other.m_communityName))) {
				return true;
			} else 
				return false;
		}
		return false;
	}

	/**
	 * Write this ID to the provided output stream.
	 *
	 * <p>Code example:</p>
	 * <pre>
	 *	<code>
	 *  	STId id = new STId("10.1.1.1", "myserver");
	 *		id.dump(output);
	 *	</code>
	 * </pre>
	 *
	 * @param out Stream to write ID to.
	 *
	 * @throws IOException on stream write errors.
	 */
	public void dump(NdrOutputStream out) throws IOException
	{
        // The write order must match load().
        out.writeUTF(m_id);
        out.writeUTF(m_communityName);
	}
}
