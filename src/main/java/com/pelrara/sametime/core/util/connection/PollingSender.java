/*
 * Carries a connection over a series of HTTP requests. Each send opens a new URLConnection, writes
 * a framed request, buffers the whole reply and pushes any payload into a pipe that
 * PollingReceiver reads. While no master channel id is known, the request carries a Diffie-Hellman
 * public key. The reply then supplies the master channel id, the login id, the server's public key
 * and an encrypted request id, and the agreed key becomes an RC2 cipher. Later requests send the
 * master channel id and the current request id. Each reply brings a new encrypted request id,
 * which is decrypted for the next request. send and sendOnce are synchronized, so round trips
 * never overlap.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;

import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

class PollingSender extends com.pelrara.sametime.core.util.connection.Sender
{
    /**
     * Starting interval in milliseconds. A polling-interval control message in any reply replaces
     * it through setPollingRate.
     */
    private static final long INITIAL_POLLING_RATE = 1 * 1000; // 1 second. the server's rate will cause this to change

    private static final int RETRIES_COUNT = 5; // in case the URL failed to connect, try 5 times
    private static final int RETRIES_WAIT = 3 * 1000; // 3 seconds between connection attempts

    protected InputStream getPolledInputStream()
    {
        return m_receivedInputStream;
    }

    /**
     * URL-encodes s, then turns each '+' that the encoder produced for a space into %20, so "a b"
     * becomes "a%20b". A literal '+' is already encoded as %2B and is left alone. The tokenizer
     * skips empty tokens, so "a  b" also gives "a%20b", and leading or trailing spaces disappear.
     */
    private String encodeURL(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        java.util.StringTokenizer stringtokenizer = new java.util.StringTokenizer(java.net.URLEncoder.encode(s), "+");
        while(stringtokenizer.hasMoreTokens()) 
        {
            stringbuffer.append(stringtokenizer.nextToken());
            if(stringtokenizer.hasMoreTokens())
                stringbuffer.append("%20");
        }
        return stringbuffer.toString();
    }

    /**
     * Returns the next byte as 0..255 and turns end of stream into EOFException, so counts and ids
     * parsed with it never see -1.
     */
    int readByte(InputStream in) throws IOException
    {
        int result = in.read();

        if (result < 0)
        {
            throw new EOFException();
        }

        return result;
    }

    /**
     * Fills buf exactly, treating a read that returns 0 or -1 as end of stream. A zero-length buf
     * returns at once without reading.
     */
    protected void readFully(InputStream s, byte[] buf) throws IOException
    {
        try
        {
            int len = buf.length;
            int cnt = 0;
            int i = 0;

            while (cnt < len)
            {
                if ((i = s.read(buf, cnt, len - cnt)) <= 0)
                {
                    throw new EOFException();
                }

                cnt += i;
            }
        }
        catch (NullPointerException npe)
        {
            // the stream or the buffer was null,
            // so the stream must have been closed
            throw new IOException("stream closed");
        }
    }

    // reads an int length followed by that many bytes
    public byte[] readBytes(DataInputStream in) throws IOException
    {        
        // The length is a 4-byte big-endian int. A negative value makes the array allocation throw
        // NegativeArraySizeException before any bytes are read.
        int l = in.readInt();
        byte[] b = new byte[l];
        
        readFully(in, b);  
       
        return b;
    }

    /**
     * The master channel id is a fixed 4 bytes. m_masterCnlId stays null until the first reply is
     * parsed, and its null-ness picks the initial or the regular framing in sendOnce.
     */
    private static final int MASTER_CNL_LENGTH = 4 /* master_cnl_id */ ;
    private byte[] m_masterCnlId = null;
    
    /**
     * Holds the plain request id decrypted from the latest reply, which is sent back
     * length-prefixed in the next regular request.
     */
    private byte[] m_requestId = null;

    /**
     * Drains m_queue in order and concatenates the entries. An empty queue gives an empty array.
     */
    public byte[] buildCompoundMessage() throws IOException
    {
        NdrOutputStream outputStream = new NdrOutputStream();
        while(!m_queue.isEmpty())
        {
            byte[] data = (byte [])m_queue.getNext();
            outputStream.write(data);
        }

        return outputStream.toByteArray();
    }


    /**
     * Initial framing is two zero ints in place of the master channel id and the request id, then
     * the length-prefixed public key derived from m_privateKey, then the raw data, if any.
     */
    protected void writeInitialMsg(byte[] data, DataOutputStream outStream)
        throws IOException
    {
        // empty master channel id and request id
        outStream.writeInt(0);
        outStream.writeInt(0);

        // write public key
        writeBytes(outStream, m_keyGenerator.generatePublicKey(m_privateKey));

        if(data != null)
        {
            outStream.write(data);
        }
    }


    private static final int CONTROL_MSG_POLLING_INTERVAL = 1;
    private static final int RC2_KEY_LENGTH = 16; // 128 bits

    /**
     * Writes a 4-byte length, then the bytes. A null array is written as length 0, the same as an
     * empty one.
     */
    public void writeBytes(DataOutputStream outStream, byte[] b) throws IOException
    {
        if (b != null)
        {
            // write the length
            outStream.writeInt(b.length);

            // write the bytes
            outStream.write(b);
        }
        else
        {
            outStream.writeInt(0);
        }
    }

    /**
     * Regular framing is the 4 raw master channel id bytes with no length prefix, then the
     * length-prefixed request id (length 0 while it is null), then the raw data.
     */
    protected void writeRegularMsg(byte[] data, DataOutputStream outStream)
        throws IOException
    {
        Debug.stAssert(m_masterCnlId != null);

        // write mastercnlid
        outStream.write(m_masterCnlId);

        writeBytes(outStream, m_requestId);

        if(data != null)
        {
            outStream.write(data);
        }
    }

    /**
     * Performs one full request and reply. Any IOException propagates to send, which decides
     * whether to retry.
     */
    protected synchronized void sendOnce(byte[] data) throws IOException
    {
        if( Debug.isDebugLevel( 6 ) )
        {
            Debug.println( 6, "PollingSender: polling at " + new Date() );
            if( data != null )
                Debug.printByte( 6, data );
        }

        URLConnection conn = createURLConnection();

        // build message
        DataOutputStream ostr = new DataOutputStream(conn.getOutputStream());

        if(m_masterCnlId == null)
        {
            writeInitialMsg(data, ostr);
        }
        else
        {
            writeRegularMsg(data, ostr);
        }

        int size = ostr.size();
        // A body whose size is an exact multiple of 4096 gets four extra zero bytes, so an
        // 8192-byte body is sent as 8196 bytes.
        if ((size % 4096) == 0)
        {
            // pad messages whose size is a multiple of 4096
            ostr.writeInt(0x00);
        }

        ostr.flush();
        ostr.close();

        // read message
        DataInputStream istr = new DataInputStream(safeGetInputStream(conn));

        byte[] buf;
        try
        {
            // The whole reply is buffered first, so the parsers' available() calls on the
            // ByteArrayInputStream equal exactly the bytes still unread. For that reason the
            // Content-Length must be known.
            int length = conn.getContentLength();
            if (length < 0)
            {
                // the message length must be known
                throw new IOException("Unknown message length");
            }

            buf = new byte[length];

            istr.readFully(buf);
        }
        finally
        {
            istr.close();
        }
        
        Debug.println(7, "Received HTTP message:");
        Debug.printByte(7, buf);
        istr = new DataInputStream(new ByteArrayInputStream(buf));

        // parse reply
        byte[] newData = null;
        // Checked again because readInitialResponse sets m_masterCnlId, so only the first
        // successfully parsed reply takes the initial path.
        if(m_masterCnlId == null)
        {
            newData = readInitialResponse(istr);
        }
        else
        {
            newData = readRegularResponse(istr);
        }

        if(newData != null)
        {
            try
            {
                // PipedOutputStream.write blocks while the pipe buffer is full, until the receiver
                // drains it. A write error is dropped, and the round trip still counts as a
                // success.
                m_receivedOutputStream.write(newData);
            }
            catch (IOException e) {}
        }
    }

    /**
     * Ignoring these calls means only setPollingRate, which calls the superclass directly, can
     * change the interval.
     */
    public void setKeepAliveParams( long interval, byte[] data )
    {
        // There is no concept of keep alive over polling connections, so all parameters are ignored.
    }

    /**
     * The polling interval is stored through the superclass keep-alive settings, paired with an
     * empty message.
     */
    public void setPollingRate( long pollingRate )
    {
        super.setKeepAliveParams( pollingRate, EMPTY_KEEPALIVE_MESSAGE );
    }

    public long getPollingRate()
    {
        return super.getKeepAliveRate();
    }

    private static final byte[] EMPTY_KEEPALIVE_MESSAGE = new byte[0];
    
    /**
     * A poll is a request with no data. Failure after all retries is reported as false rather than
     * thrown.
     */
    protected boolean sendKeepAlive()
    {
        try
        {
            send(null);
            return true;
        }
        catch( IOException e )
        {
            return false;
        }
    }

	protected void initialize()
	{
	}

    /**
     * Makes up to RETRIES_COUNT attempts with RETRIES_WAIT between them and no wait after the last
     * one. Five failures mean four sleeps, 12 seconds in all. After that the pipe is closed, so
     * the receiver's readFully hits end of stream, and an IOException is thrown.
     */
    protected synchronized void send(byte[] data) throws IOException
    {
        // Used as a flag: 0 until an attempt succeeds, then 1.
        int successfullConnection = 0;
        int currentTry = RETRIES_COUNT;

        do
        {
            try
            {
                sendOnce(data);
                successfullConnection = 1;
            }
            catch (IOException e)
            {
                Debug.printException(6, "Exception on trying to connect: ", e);
                if (--currentTry > 0)
                 {
                    try
                    {
                        Thread.sleep(RETRIES_WAIT);
                    }
                    catch (InterruptedException e1) {}
                 }
            }
        } while ( (currentTry > 0) &&  successfullConnection == 0 );

        if(successfullConnection == 0)
        {
            Debug.println(4, "send: exceeded the maximum number of retries...");
            try
            {
                m_receivedOutputStream.flush();
                m_receivedOutputStream.close();
            }
            catch (IOException e) {};
            
            throw new IOException("Exceeded the maximum number of retries.");
        }
    }

    /**
     * Empty until the initial reply supplies a login id. It is encoded into each request path.
     */
    private String m_saLoginId = "";

    /**
     * Null until readInitialResponse builds it from the agreed key.
     */
    RC2Cipher m_cipher;
    /**
     * Created once in the constructor and reused both for the initial public key and for the key
     * agreement.
     */
    byte[] m_privateKey;
    private String m_host = null;
    private int m_port = 0;
    private URL m_hostUrl = null;

    /**
     * The write end of the pipe whose read end PollingReceiver consumes. Closing it in send ends
     * the receiver's reading.
     */
    PipedOutputStream m_receivedOutputStream;
    PipedInputStream m_receivedInputStream;

    DiffieHellman m_keyGenerator;

    protected void cleanup()
    {
    }

    protected URLConnection createURLConnection() throws IOException
    {
        StringBuffer urlName = new StringBuffer();
        urlName.append( POLLING_URL_FILE );
        urlName.append( encodeURL( m_saLoginId ) );
        urlName.append( '/' );

        String urlNameStr;
        if ( m_hostUrl == null )
        {
            StringBuffer buf = new StringBuffer();
            buf.append( "http://" );
            buf.append( m_host );
            buf.append( ":" );
            buf.append( m_port );
            buf.append( urlName.toString() );
            urlNameStr = buf.toString();
        }
        else
        {
            StringBuffer buf = new StringBuffer();
            buf.append( m_hostUrl.toString() );
            buf.append( urlName.toString() );
            urlNameStr = buf.toString();
        }

        Debug.println(6, "Trying to connect to " + urlNameStr);
        URL url = new URL( urlNameStr );
        URLConnection urlconnection = url.openConnection();
        urlconnection.setAllowUserInteraction(true);
        urlconnection.setDoOutput(true);
        urlconnection.setDoInput(true);
        urlconnection.setUseCaches(false);
        urlconnection.setRequestProperty("Pragma", "No-Cache");
        urlconnection.setRequestProperty("Content-Type", "Application/Octet-Stream");
        urlconnection.setRequestProperty("Connection", "Keep-Alive");
    
        return urlconnection;
    }
    
    /**
     * Retries once after a SecurityException. A second exception of any kind propagates.
     */
    protected InputStream safeGetInputStream(URLConnection conn) throws IOException
    {
       try
       {
          return conn.getInputStream();
       }
       catch( java.lang.SecurityException securityException ) 
       {
          Debug.println( 4, "Requesting privilage fo HTTP connection." );
          
          // retry once after a security exception
          return conn.getInputStream();
       }
    }

    /**
     * Regular reply layout: a length-prefixed encrypted request id, a one-byte control message
     * count, and for each message a one-byte id. Id 1 is followed by a 4-byte interval, and other
     * ids consume only their id byte. All remaining bytes are the payload.
     */
    private byte[] readRegularResponse(DataInputStream istr) throws IOException
    {
        byte [] data = null;

        // Starts from the current rate, so a reply without an interval message leaves it
        // unchanged.
        long pollingRate = getPollingRate();

        // re-encrypted request id
        byte [] encryptedRequestId = readBytes(istr);

        // read # control msgs
        int nMsgs = readByte(istr);

        // process control msgs
        while (nMsgs-- > 0)
        {
            // read ID
            int msgID = readByte(istr);
            switch (msgID)
            {
                // supported
                case CONTROL_MSG_POLLING_INTERVAL:

                    pollingRate = istr.readInt();
                    break;
            }
        }

        // read compound data
        // data follows compound message
        data = new byte[istr.available()];
        readFully(istr, data);

        // set polling rate
        this.setPollingRate(pollingRate);

        Debug.stAssert(m_cipher!=null);
        // setup request id
        m_requestId = m_cipher.doFinal(encryptedRequestId);

        return data;
    }

    /**
     * Initial reply layout: a 4-byte master channel id, the login id from readUTF (a 2-byte length
     * plus modified UTF-8), the length-prefixed server public key and the length-prefixed
     * encrypted request id. Control messages and payload follow, as in the regular reply.
     */
    private byte[] readInitialResponse(DataInputStream istr) throws IOException
    {
        byte [] data = null;

        byte [] masterCnlId = new byte[MASTER_CNL_LENGTH];

        // used to get polling rate from POLLING_INTERVAL
        long pollingRate = getPollingRate();

        // get the masterCnlID
        readFully(istr, masterCnlId);

        // get the chosen SALogin
        String saLoginId = istr.readUTF();

        // get the partial key
        byte[] publicKey = readBytes(istr);

        // encrypted request id
        byte [] encryptedRequestId = readBytes(istr);

        // read # control msgs
        int nMsgs = readByte(istr);

        // process control msgs
        while (nMsgs-- > 0)
        {
            // read ID
            int msgID = readByte(istr);
            switch (msgID)
            {
                // supported
                case CONTROL_MSG_POLLING_INTERVAL:

                    pollingRate = istr.readInt();
                    break;
            }
        }

        // read compound data
        // data follows compound message
        data = new byte[istr.available()];
        readFully(istr, data);

        // store masterCnlID
        m_masterCnlId = masterCnlId;
        this.m_saLoginId = saLoginId;

        // reset pollingRate
        setPollingRate(pollingRate);

        // Combines our private key with the server's public key.
        byte[] agreedKey = m_keyGenerator.generateAgreedValue(m_privateKey, publicKey);
        Debug.println(5, "agreed key computed");

        m_cipher = createCipher(agreedKey, RC2_KEY_LENGTH);

        // setup request id
        m_requestId = m_cipher.doFinal(encryptedRequestId);
        return data;
    }

    
    private static final String POLLING_URL_FILE = "/CommunityCBR/CC." + Integer.toHexString( 53 ) + '.';
    
    /**
     * Right-aligns the agreed value into a keyLength-byte key. A 20-byte value with keyLength 16
     * gives keyStart 4, so its last 16 bytes fill the key. A 10-byte value is copied into
     * key[6..15], and key[0..5] stay zero.
     */
    public RC2Cipher createCipher(byte[] agreedKey, int keyLength)
    {
      byte[] key = new byte[keyLength];
      for(int i=0; i<key.length; i++)
          key[i] = 0;

      int keyStart =(keyLength>=agreedKey.length) ? 0 : agreedKey.length - keyLength;
      int keyCopyLength = (keyLength<agreedKey.length) ? keyLength : agreedKey.length;
      System.arraycopy(agreedKey, keyStart, key, keyLength - keyCopyLength,
                                               keyCopyLength);

      RC2Cipher cipher = new RC2Cipher();
      cipher.init(0, key);
      return cipher;
    }
    
    
    protected PollingSender(String host, int port, URL hostUrl )
    {
        m_host = host;
        m_port = port;
        m_hostUrl = hostUrl;
        
        try
        {
            // The anonymous subclass's initializer replaces PipedInputStream's protected buffer
            // with a 65536-byte one. It runs after the superclass constructor and before the pipe
            // is connected, so nothing has been written yet.
            m_receivedInputStream = new PipedInputStream()
            {
                {
                    buffer = new byte[65536];
                }
            };
            
            m_receivedOutputStream = new PipedOutputStream( m_receivedInputStream );
        }
        catch( IOException e )
        {
            // Should never happen !
            Debug.stAssert( false );
        }
                
        m_keyGenerator = new DiffieHellman(DiffieHellman.Default_Modulus,
                                           DiffieHellman.Default_Base);

        // Each sender gets its own private key from SecureRandom, so each session's agreed key
        // differs.
        Random r = new SecureRandom();
        m_privateKey = m_keyGenerator.generatePrivateKey(r);

        setPollingRate( INITIAL_POLLING_RATE );
    }
}
