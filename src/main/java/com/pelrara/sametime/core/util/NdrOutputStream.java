package com.pelrara.sametime.core.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.Stack;

/**
 * Big-endian output stream of the toolkit's wire format. A byte array is written as an i32 length
 * and the bytes. A mark opens a nested section, which is written as an i32 length and its body
 * when it is closed.
 */
public class NdrOutputStream extends DataOutputStream
{

    private ByteArrayOutputStream m_root;
    private Stack m_marks;

    public NdrOutputStream()
    {
        super(new ByteArrayOutputStream());
        m_root = (ByteArrayOutputStream)out;
        m_marks = new Stack();
    }

    public byte[] toByteArray()
    {
        return m_root.toByteArray();
    }

    public void writeBytes(byte b[])
        throws IOException
    {
        if(b == null)
        {
            writeInt(0);
            return;
        }
        writeInt(b.length);
        write(b);
    }

    public void writeInetAddress(InetAddress address)
        throws IOException
    {
        write(address != null ? address.getAddress() : new byte[4]);
    }

    public void startMark()
    {
        m_marks.push(out);
        out = new ByteArrayOutputStream();
    }

    public byte[] dumpMarks()
        throws IOException
    {
        byte body[] = ((ByteArrayOutputStream)out).toByteArray();
        out = (OutputStream)m_marks.pop();
        written -= body.length;
        writeBytes(body);
        NdrOutputStream section = new NdrOutputStream();
        section.writeBytes(body);
        return section.toByteArray();
    }
}
