package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.io.Serializable;

/**
 * STObject is an abstract class which primarily deals with the ID, name, and
 * description of any object in Sametime.
 */
public abstract class STObjectImpl implements STObject, Serializable {
	private STId m_stId;
	private String m_name;
	private String m_desc;
	
    /**
     * Get this object Id.
     *
     * @return The ID which was assigned to this object.
     */
	public STId getId() { return m_stId; }
	
	protected void setId(STId id) { m_stId = id; }
	
    /**
     * Return a String representation of the information
	 * comprising this object.
     */
	public String toString() {
		StringBuffer buf = new StringBuffer();

		// Begins with Object's class name and identity hash.
		buf.append(super.toString());
		buf.append(" name = ");
		buf.append(m_name);
		buf.append(" id = ");
		buf.append("{");
		// STId.toString() already adds braces, so the id shows as {{id,community}}.
		buf.append(m_stId);
		buf.append("}");
		buf.append(" ");
		buf.append(" desc = ");
		buf.append(m_desc);
	
		return buf.toString();
	}
	
	/** 
     * Create an STObject based in the specified parameters.
	 *
     * @param id The ID to assign to this object.
     * @param name The name associated with the object.
     * @param desc The description associated with the object.
     */
	public STObjectImpl(STId id, String name, String desc)
	{
		super();
		m_stId = id;
		m_name = name;
		m_desc = desc;
	}

    /**
     * Create an STObject based on the information stored in the
	 * specified input stream.
     *
     * @param in Stream containing the date for the object.
     *
	 * @throws IOException on stream read errors.
     */
	public STObjectImpl(NdrInputStream in) throws IOException
	{
		super();
		load(in);
	}

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
		// XOR with a constant hash still gives equal hashes for equal ids. m_stId must be
		// non-null.
		return m_stId.hashCode() ^ "STObject".hashCode();
	}

    /**
     * Get the objects textual description.
     *
     * @return The objects textual description.
     */
	public String getDesc() { return m_desc; }
    
    /**
	 * @param string The new description of this object.
	 */
	protected void setDesc(String string) { m_desc = string; }
	
    /**
     * Create this object based on the information
	 * contains in the specified input stream.
     *
	 * @param in Stream containing the objects data.
     *
	 * @throws IOException on stream read errors.
     */
	protected void load(NdrInputStream in) throws IOException {
		// The read order, id then name then description, must match dump().
		m_stId = new STId(in);
		m_name = in.readUTF();
		m_desc = in.readUTF();
	}

	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof STObject) {
			// Matches any STObject by id alone, so name and description are ignored.
			equal = (m_stId.equals(((STObject)obj).getId()));
		}
		return equal;
	}

	/**
	 * Write this object to the provided output stream.
	 *  
	 * @param out Stream to write the object to.
	 *
	 * @throws IOException on stream write errors.
	 */
	public void dump(NdrOutputStream out) throws IOException {
		// The write order must match load().
		m_stId.dump(out);
		out.writeUTF(m_name);
		out.writeUTF(m_desc);
	}
	
    public String getName() {
		return m_name;
	}
	
	/**
	 * @param name The new name of this object.
	 */
	protected void setName(String name) {
		m_name = name;
	}

}
