package com.pelrara.sametime.core.types;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * A class for representing what attributes can look like as they appear
 * in the data stream.
 */
public class STExtendedAttribute extends STAttribute
{
    /**
     * The declared size of the value as carried on the stream. Zero marks an existential
     * attribute. After load() it may differ from m_val.length, because the value is read only for
     * a positive size.
     */
    protected	int m_size;

    /**
     * Is this attribute an "existential" attribute? In other words, is
     * this attribute just a key without a data value.
     *
     * @return True if the size of this attribute is zero, false otherwise.
     */
	public boolean isExistential()
	{
		boolean existential = false;
		if (m_size == 0) {
			existential = true;
		}
		
		return existential;
	}

    /**
     * Create an attribute with the specified key and value.
     *
     * @param key The attribute key.
     * @param value The raw data is in byte array form.
     */
	public STExtendedAttribute(int key, byte [] value)
	{
		super(key,value);
		// The size starts equal to the byte length of the value that was passed in or encoded. The
		// other typed constructors do the same.
		m_size = m_val.length;
	}

    /**
     * Create an attribute with the specified key and value.
     *
     * @param key The attribute key.
     * @param value The raw data is in String form.
     */
	public STExtendedAttribute(int key, String value)
	{
		super(key,value);
		m_size = m_val.length;
	}

    /**
     * Create an attribute with the specified key and value.
     *
     * @param key The attribute key.
     * @param value The raw data is in int form.
     */
	public STExtendedAttribute(int key, int value)
	{
		super(key,value);
		m_size = m_val.length;
	}

    /**
     * Create an attribute with the specified key and value.
     *
     * @param key The attribute key.
     * @param value The raw data is in long form.
     */
	public STExtendedAttribute(int key, long value)
	{
		super(key,value);
		m_size = m_val.length;
	}

    /**
     * Create an attribute with the specified key and value.
     *
     * @param key The attribute key.
     * @param value The raw data is in boolean form.
     */
	public STExtendedAttribute(int key, boolean value)
	{
		super(key,value);
		m_size = m_val.length;
	}

    /**
     * Constructor for existential attributes, which hold a key and no data.
     *
     * @param key The attribute key.
     */
	public STExtendedAttribute(int key)
	{
		// An empty array gives size zero, so isExistential() returns true.
		super(key, new byte[0]);
		m_size = m_val.length;
	}

    /**
     * Construct this attribute based on the information that is loaded from
	 * the associated attribute NdrInputStream.
     *
     * @see NdrInputStream NdrInputStream
     * @see STExtendedAttribute#load(NdrInputStream) load()
     *
	 * @param in The input stream containing the data representing this attribute.
     *
	 * @throws IOException on stream read errors.
     */
	public STExtendedAttribute(NdrInputStream in) throws IOException
	{
		load(in);
	}

	/**
	 * Get the actual size of the this attribute.
	 *
	 * @return The actual size of this attribute.
	 */
	public int getActualSize()
	{
		// This is the length of the bytes actually held, which can differ from the declared size
		// returned by getSize().
		return m_val.length;
	}

	/* (non-Javadoc)
	 * @see com.pelrara.sametime.core.types.STAttribute#load(com.pelrara.sametime.core.util.NdrInputStream, boolean)
	 */
	public void load(NdrInputStream in) throws IOException
	{
		// The outer frame holds the size, followed by the nested STAttribute record with its own
		// mark.
		in.loadMark();
		m_size = in.readInt();

		// Value bytes are read only for a positive size. The key is read in every case.
		super.load(in, m_size > 0);
		
		in.skipMarks();	
	}

	/* (non-Javadoc)
	 * @see com.pelrara.sametime.core.types.STAttribute#dump(com.pelrara.sametime.core.util.NdrOutputStream)
	 */
	public void dump(NdrOutputStream out) throws IOException
	{
		// A size of 0 always writes the value.
		dump(out,0);
	}
	
	/**
     * Dump this attribute object an output stream. The second parameter
	 * determines whether or not the data associated with this attribute
	 * should be written to the output stream.
	 *
     * <p>Code Example:</p>
     * <pre>
     *   Putting the attribute into an {@link com.pelrara.sametime.core.constparams.STAttributeParams}.
     *
     * <code>
     *   void dumpToAttributeParams(NdrOutputStream out,
     *                STAttribute attribute, int size)
     *                throws IOException
     *   {
     *      NdrOutputStream tmp = new NdrOutputStream();
     *      tmp.startMark();
     *      attribute.dump(tmp, size);
     *      out.writeRawBytes(tmp.dumpMarks());
     *   }
     * </code>
     * </pre>
     *  
     * @param out Output stream the attribute is written to.
	 * @param size Determines whether or not to write out the data portion of an attribute.
	 *             The data is written only if this value is zero or greater than the
	 *             size field of this attribute.
	 *
     * @throws IOException on stream writing errors.
     */
	public void dump(NdrOutputStream out, int size) throws IOException
	{
		out.startMark();
		out.writeInt(m_size);
		// The value is written when size is 0 or the stored size is below size. With m_size 10, a
		// size of 0 or 11 writes the data, while 10 or 5 writes an empty array.
		super.dump(out,(m_size<size) || (size==0));
		out.dumpMarks();
	}

	/**
	 * Get the size (in bytes) of this attribute.
	 *
     * @return The size (in bytes) of this attribute.
	 */
	public int getSize() { return m_size; }
}
