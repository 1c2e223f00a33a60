/*
 * Reads the toolkit's wire format from a byte array through a Section whose end can be moved.
 * loadMark reads a section length, pushes the current end and cuts the readable end down to that
 * section; skipMarks drops what is left of it and restores the pushed end, so each load needs one
 * skip, nested in order.
 */
package com.pelrara.sametime.core.util;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Stack;

/**
 * Reads what NdrOutputStream writes. Inside a mark the stream ends at the end of the section, so
 * available() tells the bytes left in it, and skipMarks moves past what was not read.
 */
public class NdrInputStream extends DataInputStream
{

    private Section m_data;
    private Stack m_marks;

    public NdrInputStream(byte data[])
    {
        super(new Section(data));
        m_data = (Section)in;
        m_marks = new Stack();
    }

    public byte[] readBytes()
        throws IOException
    {
        int len = readInt();
        // Inside a mark available() counts only the section's bytes, so a length of 10 with 6 left
        // fails here before allocating.
        if(len < 0 || len > available())
            throw new IOException("Bad length " + len);
        byte b[] = new byte[len];
        readFully(b);
        return b;
    }

    public InetAddress readInetAddress()
        throws IOException
    {
        // Four raw bytes with no length prefix, as an IPv4 address.
        byte addr[] = new byte[4];
        readFully(addr);
        return InetAddress.getByAddress(addr);
    }

    public void loadMark()
        throws IOException
    {
        int len = readInt();
        if(len < 0 || len > available())
            throw new IOException("Bad mark length " + len);
        // At position 4 with end 20 and len 8, 20 is pushed and the end becomes 12.
        m_marks.push(new Integer(m_data.end()));
        m_data.setEnd(m_data.position() + len);
    }

    public void skipMarks()
        throws IOException
    {
        if(m_marks.isEmpty())
            throw new IOException("No mark loaded");
        // Continuing that example after reading 3 bytes: position 7 skips 5 to reach 12, then the
        // end goes back to 20.
        m_data.skip(m_data.available());
        m_data.setEnd(((Integer)m_marks.pop()).intValue());
    }

    /**
     * Exposes ByteArrayInputStream's protected pos and count; since read, available and skip all
     * stop at count, moving it bounds the section.
     */
    static class Section extends ByteArrayInputStream
    {

        Section(byte data[])
        {
            super(data);
        }

        int position()
        {
            return pos;
        }

        int end()
        {
            return count;
        }

        void setEnd(int end)
        {
            count = end;
        }
    }
}
