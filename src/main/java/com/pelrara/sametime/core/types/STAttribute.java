package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * Wrapper class to the data that comprises an attribute key/value.
 */
public class STAttribute
{
    /**
     * key identifies what type of data the value is
     */
	protected int m_key;

    /**
     * actually data in the form of a byte array
     */
	protected byte m_val[] = null;

    /**
     * Return the value of this <code>STAttribute</code> object.
     *
     * @return The value of this object in byte array form.
     */
	public byte [] getValue() { return m_val; }
	
    /**
     * Return a String representation of this attribute object.
     */
	public String toString() {
		// The value is decoded as a UTF string whatever constructor built it; a null or empty
		// value prints as "null".
		return "key:" + m_key + " value:" + getString();
	}
	
    /**
     * Default constructor
     */
	protected STAttribute()
	{
	}

    /**
     * Create an attribute based on the specified key and value.
     *
     * @param key The attribute key.
     *  
     * @param value The value of the attribute in byte array form.
     */
	public STAttribute(int key, byte [] value)
	{
		m_key = key;
		// The array is kept as given, not copied, so later changes by the caller show through
		// getValue().
		m_val = value;
	}

    /**
     * Create an attribute based on the specified key and value.
     *
     * @param key The attribute key.
     *  
     * @param value The value of the attribute in String form.
     */
	public STAttribute(int key, String value)
	{
		m_key = key;
		// If encoding throws, an IllegalArgumentException carrying the cause is raised. The int,
		// long and boolean constructors instead print the stack trace and leave m_val null.
		try {
			NdrOutputStream out = new NdrOutputStream();
			out.writeUTF(value);
			m_val = out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

    /**
     * Create an attribute based on the specified key and value.
     *
     * @param key The attribute key.
     *  
     * @param value The value of the attribute in int form.
     */
	public STAttribute(int key, int value)
	{
		m_key = key;
		try {
			NdrOutputStream out = new NdrOutputStream();
			out.writeInt(value);
			m_val = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Create an attribute based on the specified key and value.
     *
     * @param key The attribute key.
     *  
     * @param value The value of the attribute in long form.
     */
	public STAttribute(int key, long value)
	{
		m_key = key;
		try {
			NdrOutputStream out = new NdrOutputStream();
			out.writeLong(value);
			m_val = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Create an attribute based on the specified key and value.
     *
     * @param key The attribute key.
     *  
     * @param value The value of the attribute in boolean form.
     */
	public STAttribute(int key, boolean value)
	{
		m_key = key;
		try {
			NdrOutputStream out = new NdrOutputStream();
			out.writeBoolean(value);
			m_val = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Construct this attribute based on the information that is loaded from
	 * the associated attribute NdrInputStream. An example of how to create
	 * an NdrInputStream exists in the {@link #load
	 * load()} method.
     *
	 * @see STAttribute#load(NdrInputStream, boolean) load()
     * @see NdrInputStream NdrInputStream
     *
	 * @param in The input stream containing the data representing this attribute.
     *
	 * @throws IOException on stream read errors.
     */
	public STAttribute(NdrInputStream in) throws IOException
	{
		// Always reads the value bytes as well as the key.
		load(in,true);
	}
	
    /**
     * Get this attributes value as an integer. If the value of this attribute
	 * cannot be represented as an integer -2147483648 will be returned.
     *
     * @see STAttribute#getValue() getValue()
     *
	 * @return This attributes value as an integer.
     */
	public int getInt() {
		// Integer.MIN_VALUE is returned for a null, empty or unreadable value, so a stored
		// MIN_VALUE cannot be told apart from a missing one.
		int val = Integer.MIN_VALUE;
		try {
			if(m_val != null && m_val.length>0) {
			// Each getter decodes from the start of m_val with its own stream, so calls do not
			// affect each other.
			NdrInputStream in = new NdrInputStream(m_val);
		    val = in.readInt();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return val;
	}
	
    /**
     * Get this attributes value as a String. If the value of this attribute
	 * cannot be represented as a String null will be returned.
     *
     * @see STAttribute#getValue() getValue()
     *
	 * @return This attributes value as a String.
     */
	public String getString() {
		// Null stands for a missing, empty or unreadable value.
		String val = null;
		try {
			if(m_val != null && m_val.length>0) {
			NdrInputStream in = new NdrInputStream(m_val);
		    val = in.readUTF();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return val;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		// Only the key is hashed, which keeps hashCode consistent with equals.
		return m_key;
	}

    /**
     * Get this attributes value as a boolean. If the value of this attribute
	 * cannot be represented as a boolean false will be returned.
     *
     * @see STAttribute#getValue() getValue()
     *
	 * @return This attributes value as a boolean.
     */
	public boolean getBoolean() {
		// False is also the result for a missing or unreadable value, so it cannot be told apart
		// from a stored false.
		boolean val = false;
		try {
			if(m_val != null && m_val.length>0) {
				NdrInputStream in = new NdrInputStream(m_val);
				val = in.readBoolean();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return val;
	}

    /**
     * Construct this attribute based on the information
	 * contained in the specified input stream.
     * <pre>
     *  <code>
     *     STAttribute attribute = new STAttribute();
     *
     *     attribute.load(in, false);
     *  </code>
     * </pre>
     *
     * @see NdrInputStream NdrInputStream
     * @see NdrInputStream#loadMark() NdrInputsteam loadMark()
     * @see NdrInputStream#readInt() NdrInputsteam readInt()
     * @see NdrInputStream#readBytes() NdrInputsteam readBytes()
     * @see NdrInputStream#skipMarks() NdrInputsteam skipMarks()
     *  
     * @param in Stream containing the attributes data.
     * @param loadValue Should this attribute be assigned data if data
	 *					exists or should it be ignored.
     *
     * @throws IOException on stream read errors.
     */
	public void load(NdrInputStream in, boolean loadValue)
		throws IOException
	{
		// loadMark and skipMarks bracket one record holding the key and then the value bytes. When
		// loadValue is false the value is left unread, and every read must stay between these two
		// calls.
		in.loadMark();
		m_key = in.readInt();
		if (loadValue) {
			m_val = in.readBytes();
		}
		in.skipMarks();
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
		boolean equal = false;

		if (obj instanceof STAttribute) {
			STAttribute other = (STAttribute)obj;
			// Equality uses the key alone, so two attributes with the same key and different
			// values are equal.
			if (m_key == other.m_key) {
	    		equal = true;
			}
		}
		return equal;
	}
	
    /**
     * Get the long value of this attribute. If the data representing this
	 * attribute cannot be converted to a long then the minimum long value
	 * will be returned.
     *
     * @return The long value of this attribute.
     */
	public long getLong() {
		// Long.MIN_VALUE is the result for a null, empty or unreadable value.
		long val = Long.MIN_VALUE;
		try {
			if(m_val != null && m_val.length>0) {
			NdrInputStream in = new NdrInputStream(m_val);
		    val = in.readLong();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return val;
	}

    /**
     * Dump this attribute object an output stream. This object
	 * will be written to the stream with its associated data value.
     *
     * <p>Code example:</p>
     * <pre>
     *   Putting the attribute into an {@link com.pelrara.sametime.core.constparams.STAttributeParams}.
     *
     * <code>
     *   void dumpToAttributeParams(NdrOutputStream out, STAttribute attribute)
     *                                                   throws IOException
     *   {
     *      NdrOutputStream tmp = new NdrOutputStream();
     *      tmp.startMark();
     *      attribute.dump(tmp);
     *      out.writeRawBytes(tmp.dumpMarks());
     *   }
     * </code>
     * </pre>
     *  
     * @param out Output stream the attribute is written to.
     *
     * @throws IOException on stream writing errors.
     */
	public void dump(NdrOutputStream out) throws IOException {
		dump(out,true);
	}

    /**
     * Dump this attribute object an output stream. The second parameter
	 * determines whether or not the data associated with this attribute
	 * should be written to the output stream.
     *
     * <p>Code example:</p>
     * <pre>
     *   Putting the attribute into an {@link com.pelrara.sametime.core.constparams.STAttributeParams}.
     *
     * <code>
     *   void dumpToAttributeParams(NdrOutputStream out,
     *                STAttribute attribute, boolean includeData)
     *                throws IOException
     *   {
     *      NdrOutputStream tmp = new NdrOutputStream();
     *      tmp.startMark();
     *      attribute.dump(tmp, includeData);
     *      out.writeRawBytes(tmp.dumpMarks());
     *   }
     * </code>
     * </pre>
     *  
     * @param out Output stream the attribute is written to.
	 * @param populated Should the data value for this attribute be written to the stream.
     *
     * @throws IOException on stream writing errors.
     */
	public void dump(NdrOutputStream out, boolean populated)
		throws IOException
	{
		// The layout mirrors load(): the key, then the value bytes, inside one mark.
		out.startMark();
		out.writeInt(m_key);
		if (populated) {
			out.writeBytes(m_val);
		}
		else {
			// An unpopulated attribute still writes an empty array, so a reader always finds a
			// value field after the key.
			out.writeBytes(new byte[0]);
		}
		out.dumpMarks();			
	}

    /**
     * Get the key value that defines the type of data
     * this attribute represents.
     *
     * @return The value of this attributes key.
     */
	public int getKey()
	{
		return m_key;
	}
}
