package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.RandomGenerator;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Class which extends POLL Sender.
 */
public class HybridPollingSender extends Sender
{
	// url for polling connection, sent to a standard servlet on http
	private static final String HYBRID_POLLING_URL_FILE = "/CommunityCBR/CC."+Integer.toHexString(57)+".";	
	// The number of retries we try in case of an error
	private static final int RETRIES_COUNT = 10;

	// various constants
	private static final int MASTER_CNL_LENGTH = 4;
	private static final int CONTROL_MSG_POLLING_INTERVAL = 1;
	private static final int RC2_KEY_LENGTH = 16;

	private static final int REASON_OK = 0;
	private static final int REASON_IO_EXCEPTION = -1;


	private static final int  BEEP_EMPTY_TYPE = 0;
	private static final int  BEEP_CONTROL_START_TYPE = 1;
	private static final int  BEEP_CONTROL_CLOSE_TYPE = 2;
	private static final int  BEEP_CONTENT_DATA_TYPE = 3;


	// current request's host
	private String m_host = null;
	// current request's URL (if host is null)
	private URL m_hostUrl = null;
	// Pipe from us to receiver
	PipedOutputStream   m_receivedOutputStream;
	// Pipe from us to receiver
	PipedInputStream m_receivedInputStream;
	// master channel id
	private byte [] m_masterCnlId = null;
	// request ID. If it is the same one as the last request, the server may send only
	// one message again
	private byte [] m_requestId = null;
	// non decrypted request ID
	private byte [] m_nonEncryptedRequestId = null;
	// if the request ID is the same as the previous one, this contains the number of
	// messages to skip
	private int m_prevMsgCount = 0;
	// initialized after the first connection
	private String m_saLoginId = "";
	// diffie-hellman key generator
	DiffieHellman m_keyGenerator;
	// my private key
	byte [] m_privateKey;
	// cipher used
	RC2Cipher m_cipher;
	//flag to indicate if the virtual connection is open
	private boolean m_vcIsOpen = false;
	
	private int m_port = 0;
	private boolean m_useWNet = false;

	private boolean m_secure = false;

	// open a virtual connection to the server
	private boolean createVirtualConnection()
	{
		boolean bSuccess = false;

		try
		{
			// send an emtpy message
			sendWithBeep(null, BEEP_CONTROL_START_TYPE);
			bSuccess = true;
		}
		catch (IOException ex)
		{
			Debug.printException(4, "=====HybridPollingSender createVirtualConnection: IO Exception=====. ", ex);
		}

		return bSuccess;
	}

	/**
	 * Encodes a URL
	 * @param url the URL to encode
	 * @return the encoded url
	 */
	private String encodeURL(String url)
	{
	    StringBuffer encoded = new StringBuffer();

		// URLEncoder turns spaces into '+' characters.  They should instead be encoded as %20
		StringTokenizer tokens = new StringTokenizer(URLEncoder.encode(url), "+");
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			encoded.append(token);
			if (tokens.hasMoreTokens())
				encoded.append("%20");
		}
	    return encoded.toString();
	}

	// the method which initializes the sender
	protected void initialize()
	{
	}

	/**
	 * Just a conveniance method which sends a message with beep payload
	 * @param msg the msg to send or null if a dummy msg is sent
	 * @param msgType the message type
	 * @exception IOException  connection failed
	 */
	private void sendWithBeep(byte [] msg, int msgType)
	throws IOException
	{
		boolean bSendSuccess = false;
		int counter = RETRIES_COUNT;
		// if the virtual connection is not open, we don't allow retries
		boolean bKeepTrying = m_vcIsOpen || (msgType == BEEP_CONTROL_START_TYPE);

		// make max RETRIES_COUNT retries
		do
		{
			try
			{
				// send the dummy to get the response
				sendOnce(msg, msgType);
				bSendSuccess = true;
			}
			catch (IOException ex)
			{
				Debug.printException(6, "Exception on trying to connect: ", ex );
				if ((--counter <= 0) || !bKeepTrying)
					break;
			}

		}
		while (!bSendSuccess);

		if (!bSendSuccess)
		{
			Debug.println( 4, "send: exceeded the maximum number of retries...");
			try {
				m_receivedOutputStream.flush();
				m_receivedOutputStream.close();
			} catch (IOException e3) {}
			throw new IOException("HybridPollingSender sendWithBeep: Exceeded the maximum number of retries.");
		}
	}

	/**
	 * Strips off the BEEP header from the incoming http message
	 * @param msg the http message
	 * @param skipCount the number of BEEP messages to skip. If more than one message
	 * is sent in the same request, we skip (skipCount - 1) of them. This si used in case
	 * of same request ID which should result in a repeated response.
	 * @return byte array withou the BEEP header
	 */
	private byte [] stripBeep(byte [] msg, int skipCount)
	throws IOException
	{
		ByteArrayInputStream byteInStream = new ByteArrayInputStream(msg);
		DataInputStream inStream = new DataInputStream(byteInStream);
		ByteArrayOutputStream byteOutStream = new ByteArrayOutputStream();
		DataOutputStream outStream = new DataOutputStream(byteOutStream);
		int count = 0;	// the counter to get the start of the current message in the strip

		try
		{
			while (inStream.available() > 0)
			{
				count++;
				int channel = inStream.readInt();
				char frameType = (char)inStream.readByte();
				int len;
				byte [] payload;

				switch (frameType)
				{
					case 'M':
						len = inStream.readInt();
						if (channel == 0)
						{
							// control message of the virtual connection
							if (count > skipCount)
								handleVcControlMessage(inStream);
							else
								inStream.skipBytes(len);
						}
						else
						{
							payload = new byte[len];
							inStream.read(payload);
							// write payload. We only write the payload
							if (count > skipCount)
								outStream.write(payload);
						}
						break;

					case 'S':
						inStream.readInt();
						break;

					default:
						Debug.stAssert(false);
						break;
				}
			}
		}
		catch (EOFException ex)
		{
			throw new IOException("Hybrid Connection: stripBeep - response is broken");
		}
		catch (IOException ex)
		{
			throw new IOException(ex.getMessage());
		}

		m_prevMsgCount = count;
		return byteOutStream.toByteArray();
	}

	int readByte(InputStream in)
	throws IOException
	{
		int val = in.read();
		if (val<0) throw new EOFException();
  		return val;
	}

	protected InputStream getPolledInputStream()
	{
		return m_receivedInputStream;
	}

	protected void readFully(InputStream is, byte b[]) throws IOException
	{
		try {
		int len = b.length;
		int n = 0;
		while (n < len)
		{
			int count = is.read(b, n, len - n);
			if (count <= 0)
			{
				throw new EOFException();
			}
			n += count;
		}
		return;
		} catch(NullPointerException ex) {
			throw new IOException("stream closed");
		}
	}



	// close the virtual connection to the server
	private void destroyVirtualConnection()
	{
		try
		{
			// send an emtpy message
			sendWithBeep(null, BEEP_CONTROL_CLOSE_TYPE);
			m_vcIsOpen = false;
		}
		catch (IOException ex)
		{
			Debug.printException(4, "=====HybridPollingSender destroyVirtualConnection: IO Exception=====. ", ex);
		}
	}

	// read regular response from the server
	private byte [] readRegularResponse(DataInputStream dataInStream) throws IOException
	{
		byte [] requestId = null;
		int skipCount = 0;

		// read request Id
		requestId=readBytes(dataInStream);

		// read the mime headers
		int counter = readByte(dataInStream);
		while(counter-- > 0)
		{
	        int token=readByte(dataInStream);
	        // 1 is a string
	        if (token == 1){
	        	dataInStream.readInt();
	        }
	    }		
       
		// read the content
		int sz=dataInStream.available();
		byte[] content = new byte[sz];
		readFully(dataInStream, content);
		Debug.println(6, "-----------ReadReguar response: received a response");
		Debug.printByte(6, content);

		if (isEqualByteArray(m_nonEncryptedRequestId, requestId))
		{
			// we get the same response as the previous one.
			skipCount = m_prevMsgCount;
		}
		else
		{
			// have a new non encrypted request ID
			m_nonEncryptedRequestId= requestId; 

			// apply the cipher to the current id to obtain the final request ID
			Debug.stAssert(m_cipher != null);
			m_requestId= m_cipher.doFinal(m_nonEncryptedRequestId);
		}

		// format it against the BEEP header. If this is an
		// unchanged response and the previous one contained
		// more then one messages - we should skip
		// (skipCount - 1) beginning messages
		byte [] strippedResponse = stripBeep(content, skipCount);
        Debug.println(6, "-----------ReadReguar response: stripped message is");
        Debug.printByte(6, strippedResponse);
		return strippedResponse;
	}
	
	// handle control messages for the virtual connection
	private void handleVcControlMessage(DataInputStream inStream)
	throws IOException
	{
		byte vcMsgByte = inStream.readByte();
		int seqNum = inStream.readInt();
		switch ((char)vcMsgByte)
		{
		case 'O':
			m_vcIsOpen = true;
			Debug.println(6, "VC connection opened OK");
			break;
			
		case 'C':
			int closeCode = inStream.readInt();
			m_vcIsOpen = false;
			Debug.println(6, "VC connection closed = " + closeCode);
			throw new IOException("Hybrid  polling: handleVcControlMessage - close = " + closeCode);

		case 'E':
			int errCode = inStream.readInt();
			Debug.println(6, "VC connection error = " + errCode);
			throw new IOException("Hybrid  polling: handleVcControlMessage - error = " + errCode);
		}
	}

	// send the close message
	private void writeBeepClose(DataOutputStream outStream, int reason)
	throws IOException
	{
		outStream.writeInt(0);	// the beep virtual connection is 0
		outStream.writeByte('M');
		outStream.writeInt(5);
		outStream.writeByte('C');
		outStream.writeInt(reason);
	}


	// write back the formatted data for the case where we don't have a previous connection yet.
	// The message contains the general information, such as the public key, for
	// the case we don't have the master channel ID
	private void writeInitialMsg(byte [] msg, DataOutputStream outStream, int controlMsgType)
	throws IOException
	{
		outStream.writeInt(0);	// the message of all zeros
		// The version number- 0 for now
		outStream.writeInt(0);

		// My public key
		byte myPublicKey[] = m_keyGenerator.generatePublicKey(m_privateKey);
		writeBytes(outStream, myPublicKey);
		switch(controlMsgType)
		{
			case BEEP_EMPTY_TYPE:
				break;

			case BEEP_CONTROL_START_TYPE:
				// write open BEEP
				writeBeepStart(outStream);
				break;

			case BEEP_CONTROL_CLOSE_TYPE:
				break;

			case BEEP_CONTENT_DATA_TYPE:
				writeBeepContentData(outStream);
				writeBytes(outStream, msg);
				break;
		}
	}

	/**
	 * Return the compound message formatted according to the POLL protocol.
	 *
	 * @return the POLL compound message buffer
	 * @throws IOException this is declared on Sender.buildCompoundMessage(), so it should not be runtime
	 */
	public byte[] buildCompoundMessage()
		throws IOException
	{
		NdrOutputStream data = new NdrOutputStream();
		while (!m_queue.isEmpty())
		{
			byte [] message = (byte[])m_queue.getNext();
			data.write(message);
		}

		return data.toByteArray();
	}
	/**
	 * A safe version of URLConnection.getInputStream() which deals with security errors
	 */
		protected static InputStream safeGetInputStream(URLConnection conn) throws IOException
		{
			try {
				return conn.getInputStream();
			} catch(SecurityException ex) {
				Debug.println(4, "Requesting privilage for HTTP connection is not granted");
				return null;
			}
		}

		private static DataInputStream openDataInputStream(URLConnection conn) throws IOException
		{
			InputStream in = safeGetInputStream(conn);
			if (in == null)
				throw new IOException("HTTP input stream is not available");
			return new DataInputStream(in);
		}

	protected void sendOnce(byte[] msg, int msgByte)
		throws IOException
	{
		if(Debug.isDebugLevel(6))
		{
			Debug.println(6, "HybridPollingSender: polling at " + new Date());
			if(msg != null)
				Debug.printByte(6, msg);
		}

		URLConnection urlc = createURLConnection();

            DataOutputStream outStream = new DataOutputStream(urlc.getOutputStream());
            if (m_masterCnlId == null)
			{
				writeInitialMsg(msg, outStream, msgByte);
			}
			else
			{
				writeRegularMsg(msg, outStream, msgByte);
			}

			outStream.flush();
			outStream.close();


			// wait for input stream (either here or in InstreamWaiter)
		    // (the waiter is only used for dummy messages)
			Debug.println(6, "--------- Sent HTTP request. Waiting for response at " + new Date());
			DataInputStream inStream = null;
			if(msgByte == BEEP_EMPTY_TYPE) {
				InstreamWaiter waiter = new InstreamWaiter(urlc);
				waiter.start();
			
				try {
					while( waiter.m_inStream == null
						&&
						waiter.m_exception == null
						&&
						m_queue.isEmpty() //we should interrupt this waiting if a new message in the queue
						)
					{
						// TODO: we should not use polling approach here but
						// the InputStreamWaiter instance should
						// notify us when it is done/failed (or there is a message in the queue).
						synchronized(waiter)
						{
							waiter.wait(100);
						}
					}					
				} catch (InterruptedException ule) {
					Debug.println("Hybrid Polling sendOnce: wait interrupted: ");
					ule.printStackTrace();
				} 
				synchronized(waiter)
				{
					// the response is no longer awaited: the waiter closes it when it arrives
					if (waiter.m_inStream == null && waiter.m_exception == null)
						waiter.m_abandoned = true;
				}
				if(waiter.m_exception != null)
					throw waiter.m_exception;
				else
					inStream = waiter.m_inStream;
				
			} else {
				inStream = openDataInputStream(urlc);
			}				
			Debug.println( 6, "--------- Out of wait at " +  new Date() + " inStream = "+inStream);

					
			// parse the response
			if (inStream != null)
			{			
				byte [] httpResp;
				try
				{
					int responseLength = urlc.getContentLength();
					if(responseLength < 0)
						throw new IOException("Unknown message length");

					httpResp = new byte[responseLength];
					inStream.readFully(httpResp);
				}
				finally
				{
					// Close the input stream.
					inStream.close();
				}

				Debug.println(6, "--------- Response = ");
				Debug.printByte(6, httpResp);
				Debug.println(7, "Received HTTP message:");
				Debug.printByte(7, httpResp); // print the original response before stripping it
				
				inStream = new DataInputStream(new ByteArrayInputStream(httpResp));
				// read the response
				byte [] strippedResp;
				if (m_masterCnlId == null)
				{
					// initial response. We should distill all the necessary information
					strippedResp = readInitialResponse(inStream);
				}
				else
				{
					// regular response.
					strippedResp = readRegularResponse(inStream);
				}

				if (strippedResp != null)
				{
					Debug.println(6, "-----------SendOnce: writing to pipe");
					Debug.printByte(6, strippedResp);
					try {
						m_receivedOutputStream.write(strippedResp);
					} catch(IOException ex) {
						throw new IOException("HybridPollingSender sendOnce: Failed to write to receiver.");					
					}
				}
			}
	}

	/**
	 * writeRegularMsg.
	 * <p>write back the formatted data to send on the polling connection</p>
	 * @param msg buffer
	 * @param outStream DataOutputStream
	 * @throws IOException
	 */
	private void writeRegularMsg(byte[] msg, DataOutputStream outStream, int msgByte)
			throws IOException {

		Debug.stAssert(m_masterCnlId != null);

		// write the master channel ID and the request ID which we use to retrieve the
		// queued messages
		outStream.write(m_masterCnlId);
		writeBytes(outStream, m_requestId);
		switch(msgByte)
		{
			case BEEP_EMPTY_TYPE:
				break;

			case BEEP_CONTROL_START_TYPE:
				// write open BEEP
				writeBeepStart(outStream);
				break;

			case BEEP_CONTROL_CLOSE_TYPE:
				// Write close beep payload
				writeBeepClose(outStream, REASON_OK);
				break;

			case BEEP_CONTENT_DATA_TYPE:
				// write the content data
				writeBeepContentData(outStream);
				writeBytes(outStream, msg);
				break;
		}
	}
	/*********************************************
			Constructors
	**********************************************/
	/**
	 * C'tor
	 *
	 * @param host	the name of the Sametime Gateway
	 */
	protected HybridPollingSender(String host, int port, URL hostUrl)
	{
		this(host, port, hostUrl, false, false);
	}

	protected HybridPollingSender(String host, int port, URL hostUrl, boolean useWNet, boolean secure)
	{
		m_host = host;
		m_port = port;
		m_hostUrl = hostUrl;
		m_useWNet = StaticProps.m_bWindowsOS ? useWNet : false;
		m_secure = secure;

		Debug.println(5, "Using " + (m_secure ? "https":"plain http") + " connection, with " + (m_useWNet ? "WnetURLConnection" : "URLConnection") );

		//	connect our receiving stream to our writing stream.
		try
		{
			m_receivedInputStream = new PipedInputStream(){{ buffer = new byte[65536];}};
			m_receivedOutputStream = new PipedOutputStream(m_receivedInputStream);
		}
		catch (IOException ex)
		{
			Debug.stAssert(false);
		}

		// initialize the key generator
		m_keyGenerator = new DiffieHellman(DiffieHellman.Default_Modulus, DiffieHellman.Default_Base);

		// generate my private key
		Random r = RandomGenerator.getRandomGenerator();
		m_privateKey = m_keyGenerator.generatePrivateKey(r);
	}

	// write the BEEP start msg payload into the stream
	private void writeBeepStart(DataOutputStream outStream)
	throws IOException
	{
		outStream.writeInt(0);	// the beep virtual connection is 0
		outStream.writeByte('M');
		outStream.writeInt(6);
		outStream.writeByte('S');
		outStream.writeInt(1);
		outStream.writeByte('C');
	}

	/**
	 * A conveniance method which reads a byte array from the stream
	 * @param inStream the stream to read the array from
	 * @return the read byte array
	 * @exception IOException  connection failed
	 */
	public byte[] readBytes(DataInputStream inStream) throws IOException
	{
		int len = inStream.readInt();
		byte[] data = new byte[len];
		readFully(inStream, data);
		return data;
	}

	/**
	 * A conveniance method which writes a byte array from the stream
	 * @param outStream the stream to write the array to
	 * @param bytes the byte array to write
	 * @exception IOException  connection failed
	 */
	public void writeBytes(DataOutputStream outStream, byte[] bytes) throws IOException
	{
		if(bytes != null)
		{
			outStream.writeInt(bytes.length);
			outStream.write(bytes);
		}
		else
			outStream.writeInt(0);
	}

	/**
	 * Adds a number of cleanups to the superclass. <br>
	 */
	protected void cleanup(){}

	private byte [] readInitialResponse(DataInputStream inStream) throws IOException
	{
		byte [] content;

		// read the master channel id
		byte [] masterId = new byte[MASTER_CNL_LENGTH];
		readFully(inStream, masterId);

		// read the login ID
		String loginId = inStream.readUTF();

		// read the peer's public key
		byte [] peerPublickey = readBytes(inStream);

		// read the plain text (not encrypted yet) request ID
		byte [] requestIdNonEncippered = readBytes(inStream);

		// read the content
        // skip mime headers

		int counter = readByte(inStream);
		while(counter-- > 0)
		{
			int token = readByte(inStream);
			if (token == 1) //String
			{
				inStream.readInt();
			}
			else
			{
				Debug.stAssert(false);	// this should not happen
	        }
	    }

		int sz=inStream.available();

		content=new byte[sz];
		readFully(inStream, content);

		m_masterCnlId = masterId;
		m_saLoginId = loginId;

		// generate the shared secret key
		byte sharedKey[] = m_keyGenerator.generateAgreedValue(m_privateKey, peerPublickey);
		Debug.println(5, "agreed key computed");
		m_nonEncryptedRequestId = requestIdNonEncippered;

		m_cipher = createCipher(sharedKey, RC2_KEY_LENGTH);

		// apply the cipher to the current id to obtain the final request ID
		m_requestId = m_cipher.doFinal(m_nonEncryptedRequestId);

		return stripBeep(content, 0);
	}

		private boolean sendDummyMsg()
	{
		boolean bSendSuccess = false;

		try
		{
			// send the dummy to get the response
			sendWithBeep(null, BEEP_EMPTY_TYPE);
			bSendSuccess = true;
		}
		catch (IOException ex)
		{
			Debug.printException(4, "=====HybridPollingSender sendDummyMsg: IO Exception=====. ", ex);
		}

		return bSendSuccess;
	}

    /**
	 * create the RC2 cipher which encypts the request ID
	 */
	public RC2Cipher createCipher(byte [] key, int keyLen)
	{
		// initialize the key
		byte sKey[] = new byte[keyLen];
		int srcOffset, dstOffset, len;

		// pad with 0
		for (int i = 0; i < sKey.length; i++) sKey[i] = 0;

		// if the key is shorter then the sKey array, copy it to the end
		// otherwise, copy the last keyLen bytes of the key
		srcOffset = (keyLen >= key.length) ? 0 : key.length - keyLen;
		dstOffset = (keyLen >= key.length) ? keyLen - key.length : 0;
		len = (keyLen >= key.length) ? key.length : keyLen;

		System.arraycopy(key, srcOffset, sKey, dstOffset, len);

		RC2Cipher rc2Cipher = new RC2Cipher();
		rc2Cipher.init(0, sKey);

		return rc2Cipher;
	}

	// check if two byte arrays are equal
	private boolean isEqualByteArray(byte [] arr1, byte [] arr2)
	{
		Debug.stAssert(arr1 != null && arr2 != null);

		boolean bEqual = true;
		int len = arr1.length;

		if (len == arr2.length)
		{
			for (int i = 0; i < len; i++)
			{
				if (arr1[i] != arr2[i])
				{
					bEqual = false;
					break;
				}
			}
		}
		else
		{
			bEqual = false;
		}

		return bEqual;
	}

	private void writeBeepContentData(DataOutputStream stream) throws IOException {
		stream.writeInt(1);
		stream.writeByte('M');
	}

	public void run()
	{
		if(!createVirtualConnection())
		{
			m_stopped = true;
		}
		
		while (!m_stopped)
		{
			// if the queue is not empty, let's try to send - either the message
			// goes through or we have a problem
			if (!m_queue.isEmpty())
			{
				if (!flush())
				{
					// some low level problem
					m_stopped = true;
				}
			}
			else
			{
				// if the queue is empty - we send a dummy to get the
				// response back
				if (!sendDummyMsg())
				{
					// some low level problem
					m_stopped = true;
				}
			}
		}
		// close the virtual connection, if it is open
		if(m_vcIsOpen)
			destroyVirtualConnection();
		m_thread = null;
	}
	
	protected void send(byte[] msg)
		throws IOException
	{
		try
		{
			sendWithBeep(msg, BEEP_CONTENT_DATA_TYPE);
		}
		catch (IOException ex)
		{
			Debug.printException(4, "=====HybridPollingSender send: IO Exception=====.", ex);
			throw new IOException(ex.getMessage());
		}
	}

	public void setKeepAliveParams(long interval, byte[] message)
	{
	}
	
	/**
	 *	Gets connection to the server.<br>
	 * 	Each message get its own connection to the server using the HTTP protocol. <br>
	 *
	 */
	protected URLConnection createURLConnection()

   		throws IOException
	{
		URL url;
		URLConnection urlc;

		String urlFile = HYBRID_POLLING_URL_FILE
						+ encodeURL(m_saLoginId)
						+ '/';

		String protoc = m_secure ? "https" : "http";
		if(m_hostUrl == null)
			url = new URL(protoc + "://" + m_host + ":"	+ m_port + urlFile);
		else 
			url = new URL(m_hostUrl.toString() + urlFile);

		Debug.println(6, "Trying to connect to " + url);
		if(m_useWNet)
			urlc = new WnetURLConnection(url, null, 0);
		else
			urlc = url.openConnection();
		
		urlc.setAllowUserInteraction(true);
		urlc.setDoOutput(true); // assume we want to write
		urlc.setDoInput(true); // assume we want to read
		urlc.setUseCaches( false);
		// send raw octet-stream POST data
		urlc.setRequestProperty("Pragma", "No-Cache");
		urlc.setRequestProperty("Content-Type", "Application/Octet-Stream");
		urlc.setRequestProperty("Connection", "Keep-Alive");
		return urlc;
	}


	static class InstreamWaiter extends Thread
	{
		DataInputStream m_inStream;
		IOException m_exception;
		URLConnection m_connection;
		boolean m_abandoned;

		InstreamWaiter(URLConnection urlc)
		{
			m_inStream = null;
			m_exception = null;
			m_connection = urlc;
		}

		public void run()
		{
			DataInputStream in = null;
			IOException failure = null;
			try {
				// getInputStream may be called only once!
				in = openDataInputStream(m_connection);
			} catch(IOException ex) {
				failure = ex;
			}
			synchronized(this) {
				if (m_abandoned) {
					if (in != null) {
						try { in.close(); } catch(IOException e) {}
					}
				} else {
					m_inStream = in;
					m_exception = failure;
				}
				notify();
			}
		}

	}


}
