/*
 * Owns the single network connection to the server and routes incoming framed messages to
 * listeners. connect starts a ConnectionFactory over a list of connection types. The onConnected,
 * onConnectFailed, onConnectionClosed and onNetworkErrorOccured callbacks store or clear the
 * connection and notify every master channel listener. Incoming bytes arrive through onReceive in
 * three steps tracked by m_receiveState: a first byte, three length bytes, then the body.
 * dispatchMessage routes each body by message type to master listeners, to per-channel listeners
 * in CnlListenerTable, or to a multi-channel fan-out. Outgoing messages pass through send, which
 * wraps them with toOpaque.
 */
package com.pelrara.sametime.community.kernel.connhandler;

import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgIn;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgMultiCast;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgMultiSendOnCnls;
import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgOut;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.UtilLibrary;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.ConnectionFactory;
import com.pelrara.sametime.core.util.connection.ConnectionInfo;
import com.pelrara.sametime.core.util.connection.ConnectionListener;
import com.pelrara.sametime.core.util.connection.HttpConnection;
import com.pelrara.sametime.core.util.connection.SocketConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ConnectionHandler implements ConnectionListener {

  private static final int DEFAULT_ST_PORT = 1533;
  private static final int DEFAULT_HTTP_PORT = 8082;
  private static final long DEFAULT_CONNECT_TIME_OUT = 5000;// milisecond
  private static final long DEFAULT_KEEP_ALIVE_RATE = 60000;// millisecond
  /**
   * A first byte with this high bit set is a keep-alive and does not start a message.
   */
  private static final byte KEEP_ALIVE_MASK = (byte) 0x80;
  private static final byte[] KEEP_ALIVE_MESSAGE = { (byte) 0x80};
  /**
   * The frame length takes four big-endian bytes. The first byte is read on its own so that
   * keep-alives can be told apart from a message.
   */
  private static final int LENGTH_BYTES = 4;

  private static final int STATE_RECEIVE_FIRST_BYTE = 0;
  private static final int STATE_RECEIVE_LENGTH = 1;
  private static final int STATE_RECEIVE_MESSAGE = 2;

  private static final String CHANNEL_ID_PREFIX = "@C ";

  private Connection m_connection;
  private ConnectionFactory m_connectionFactory;
  private long m_keepAliveRate;
  private Hashtable m_masterChannelListeners; // channel->MasterCnlListener
  private CnlListenerTable m_channelListeners; // channel->CnlMsgListener

  /**
   * Holds which part of a frame the next onReceive call carries. It is reset to the first byte by
   * connect and after each message body.
   */
  private int m_receiveState;
  /**
   * Holds the high byte of the frame length between the first and second receive steps.
   */
  private byte m_firstByte;

  public ConnectionHandler() {
    m_connection = null;
    m_keepAliveRate = DEFAULT_KEEP_ALIVE_RATE;
    m_masterChannelListeners = new Hashtable();
    m_channelListeners = new CnlListenerTable();

    m_receiveState = STATE_RECEIVE_FIRST_BYTE;
  }

  public synchronized void setMasterCnlListener(int channelId,
      MasterCnlListener listener) {
    Integer channel = new Integer(channelId);
    m_masterChannelListeners.put(channel, listener);
  }

  /**
   * Picks the local address whose UtilLibrary.intFromByteArray value is the lowest, with ties
   * keeping the earlier address. Returns null if the lookup fails.
   */
  public InetAddress getLocalAddress() {
    InetAddress[] addresses = null;
    InetAddress address = null;
    int index = 0;
    int ip;
    int min_ip = 0;

    try {
      addresses = getAllLocalAddresses();
    } catch (UnknownHostException ex) {
      return null;
    }

    min_ip = UtilLibrary.intFromByteArray(addresses[0].getAddress());

    for (int i = 1; i < addresses.length; i++) {
      ip = UtilLibrary.intFromByteArray(addresses[i].getAddress());

      if (ip < min_ip) {
        min_ip = ip;
        index = i;
      }
    }

    Debug.println(4, "Local machine IP " + addresses[index]);

    address = addresses[index];

    return address;
  }

  /**
   * Resolves every address for the local host name. Any failure, including an empty result, is
   * raised as UnknownHostException, so the caller handles a single exception type.
   */
  private InetAddress[] getAllLocalAddresses() throws UnknownHostException {
    try {
      InetAddress localMachine = InetAddress.getLocalHost();
      String name = localMachine.getHostName();
      Debug.println(4, "Local Machine name = " + name);
      InetAddress[] machines = InetAddress.getAllByName(name);
      if (machines == null || machines.length == 0) {
        throw new UnknownHostException("Couldn't lookup " + name);
      } else {
        return machines;
      }
    } catch (Exception e) {
      if (e instanceof UnknownHostException) {
        throw (UnknownHostException) e;
      } else {
        UnknownHostException ex = new UnknownHostException(
            "Exception during lookup: " + e);
        throw ex;
      }
    }
  }

  /**
   * Cancels a connect attempt that is still pending as well as closing an open connection.
   * errorCode is passed on to Connection.close.
   */
  public synchronized void close(int errorCode) {
    if (m_connectionFactory != null)
      m_connectionFactory.cancelConnect();

    if (m_connection != null) {
      m_connection.close(errorCode);
      m_connection = null;
    }
  }

  private void dispatchMultiCast(VpkMsgIn msg) throws IOException {
    Debug.println(5, "ConnectionHandler: Got MultiCast message");
    // Boolean
    Debug.stAssert(msg.readBoolean());
    STUserInstance from = new STUserInstance(msg);
    short msgType = msg.readShort();
    byte[] msgBody = msg.readBytes();
    //Channel IDs
    int[] array = new int[readCount(msg)];
    String channelID;
    for (int i = 0; i < array.length; i++) {
      channelID = msg.readUTF();
      if (channelID.toUpperCase().startsWith(CHANNEL_ID_PREFIX)) {
        try {
          sendMultiCastMsgToListeners(new Integer(Integer.valueOf(channelID
              .substring(3), 16).intValue()), from, msgType, msgBody);
        } catch (NumberFormatException ex) {
          Debug.printException(3, "MultiCast Message", ex);
        }
      } else {
        Debug.println("Invalid MultiCast Channel id: " + channelID);
      }
    }
  }

  /**
   * Wraps the message bytes with NdrOutputStream.writeBytes. Returns null only if the stream
   * throws an IOException.
   */
  public byte[] toOpaque(VpkMsgOut message) {
    try {
      NdrOutputStream st = new NdrOutputStream();
      st.writeBytes(message.toByteArray());
      return st.toByteArray();
    } catch (IOException ex) {
      Debug.stAssert(false);
    }
    return null;
  }

  public void onConnectFailed() {
    synchronized (this) {
      m_connectionFactory = null;
    }
    // Notifies listeners from a clone of the table, outside the lock, so a callback that adds or
    // removes master listeners does not disturb this loop.
    Hashtable copy = (Hashtable) m_masterChannelListeners.clone();
    Enumeration enumm = copy.elements();
    for (; enumm.hasMoreElements();) {
      MasterCnlListener listener = (MasterCnlListener) enumm.nextElement();
      listener.onConnectFailed(this);
    }
  }

  public synchronized void removeListenerForCnl(int channelId) {
    m_channelListeners.removeListenerForCnl(channelId);
  }

  /**
   * Each call carries a chunk of the size last set through setBytesToReceive. Data is ignored
   * while no connection is stored.
   */
  public void onReceive(byte[] opaque, Connection c) {
    if (m_connection == null) {
      // ignore the message
      return;
    }

    switch (m_receiveState) {
    case STATE_RECEIVE_FIRST_BYTE:
      Debug.stAssert(opaque.length == 1);
      // After a keep-alive byte the state stays at the first byte, so the next byte is read as a
      // new frame start.
      if ((opaque[0] & KEEP_ALIVE_MASK) == 0) {
        m_firstByte = opaque[0];
        m_receiveState = STATE_RECEIVE_LENGTH;
        setBytesToReceive(LENGTH_BYTES - 1);
      }
      break;

    case STATE_RECEIVE_LENGTH:
      Debug.stAssert(opaque.length == 3);
      // Builds the length big-endian from the saved first byte and the three new bytes. For
      // example, 0x00 followed by 0x00 0x01 0x2C gives 300.
      int length = m_firstByte & 0xFF;
      for (int i = 0; i < opaque.length; i++) {
        int uByte = opaque[i] & 0xFF;
        length = (length << 8) | uByte;
      }
      if (Debug.isDebugLevel(5))
        Debug.println(5, "Expected message length = " + length);

      m_receiveState = STATE_RECEIVE_MESSAGE;
      setBytesToReceive(length);
      break;

    case STATE_RECEIVE_MESSAGE:
      try {
        dispatchMessage(new VpkMsgIn(opaque));
      } catch (IOException ex) {
        Debug.println("ConHandler: error dispatching message: " + ex);
        // A dispatch failure is reported to the master listeners, but the state still resets below
        // so the next frame can be read.
        onNetworkErrorOccured();
      }

      m_receiveState = STATE_RECEIVE_FIRST_BYTE;
      setBytesToReceive(1);
      break;

    default:
      Debug.stAssert(false);
      break;
    }
  }

  /**
   * Also removes from CnlListenerTable every regular channel owned by the removed master listener.
   * A null result, when no master listener was registered for the channel, does nothing there.
   */
  public synchronized void removeMasterCnlListener(int channelId) {
    Integer channel = new Integer(channelId);
    MasterCnlListener listener = (MasterCnlListener) m_masterChannelListeners
        .remove(channel);
    m_channelListeners.removeListener(listener);
  }

  /**
   * Clears both the connection and any pending factory before telling listeners, so isReady and
   * send already report no connection during the callbacks.
   */
  public void onConnectionClosed(int reason, Connection c) {
    synchronized (this) {
      m_connection = null;
      m_connectionFactory = null;
    }
    Hashtable copy = (Hashtable) m_masterChannelListeners.clone();
    Enumeration enumm = copy.elements();
    for (; enumm.hasMoreElements();) {
      MasterCnlListener listener = (MasterCnlListener) enumm.nextElement();
      listener.onConnectionClosed(reason, this);
    }
  }

  public void onNetworkErrorOccured() {
    Hashtable copy = (Hashtable) m_masterChannelListeners.clone();
    Enumeration enumm = copy.elements();
    for (; enumm.hasMoreElements();) {
      MasterCnlListener listener = (MasterCnlListener) enumm.nextElement();
      listener.onNetworkErrorOccured(this);
    }
  }

  /**
   * Reads a count of int channel ids and then takes all remaining bytes as the shared body. Each
   * listener receives one rebuilt message that lists only its own channels. Ids that have no
   * listener receive nothing.
   */
  private void dispatchMultiSendOnChannels(VpkMsgIn msg) throws IOException {
    Debug.println(5, "ConnectionHandler: Got multi-Send message");
    int[] array = new int[readCount(msg)];

    for (int i = 0; i < array.length; i++) {
      array[i] = msg.readInt();
    }

    byte[] opaque = new byte[msg.available()];
    msg.readFully(opaque);

    Hashtable table = m_channelListeners.splitChListByListener(array);

    Enumeration enumm = table.keys();
    while (enumm.hasMoreElements()) {
      CnlMsgListener listener = (CnlMsgListener) enumm.nextElement();
      Vector val = (Vector) table.get(listener);
      listener.onReceive(createMultiSendOnChannelMsg(val, opaque));
    }
  }

   public ConnectionInfo getConnectionInfo() {
        return m_connection == null ? null : m_connection.getConnectionInfo();
   }

  /**
   * Rejects a negative count, or one larger than the bytes left, before it is used to size an
   * array. Every element needs at least one byte, so a larger count cannot be valid.
   */
  private static int readCount(VpkMsgIn msg) throws IOException {
    int count = msg.readInt();
    if (count < 0 || count > msg.available())
      throw new IOException("Invalid element count: " + count);
    return count;
  }

  private void dispatchMessage(VpkMsgIn msg) throws IOException {
    int channelId = msg.getChannelId();
    CnlMsgListener listener = null;

    switch (msg.getType()) {
    /*
     * All the messages covered under the following case belong to master
     * channel
     */
    case -32768:
    case -32767:
    case 2:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 17:
    case 24:
    case 26:
    case 30:
    case 31:
      // Master-channel message types go to the master listener registered for the message's
      // channel id.
      Integer channel = new Integer(channelId);
      listener = (CnlMsgListener) m_masterChannelListeners.get(channel);
      break;

    /* Messages belong to regular channel */
    case 3:
      listener = m_channelListeners.getListenerForChannel(channelId);
      // Fall back to the master channel listener
      if (listener == null) {
        Integer chnl = new Integer(channelId);
        listener = (CnlMsgListener) m_masterChannelListeners.get(chnl);
      }
      break;

    // Types 4 and 6 go only to a regular channel listener. If there is none, the message is logged
    // and dropped below.
    case 4:
    case 6:
      listener = m_channelListeners.getListenerForChannel(channelId);
      break;

    case 5:
      dispatchMultiSendOnChannels(msg);
      return;

    case 25: {
      // all channelless events goes to all listeners
      Hashtable table = (Hashtable) m_masterChannelListeners.clone();
      Enumeration enumm = table.elements();
      while (enumm.hasMoreElements()) {
        listener = (CnlMsgListener) enumm.nextElement();
        listener.onReceive(((VpkMsgIn) msg.clone()));
      }
      return;
    }

    case 34:
      // Multicast frames arrive on channel 0, and their target channels are listed inside the
      // body.
      Debug.stAssert(channelId == 0);
      dispatchMultiCast(msg);
      return;

    default:
      Debug.println("ConnectionHandler: Unknown message type "
          + msg.getType());
      return;
    }

    if (listener != null) {
      listener.onReceive(msg);
    } else {
      Debug.println("Message received on a non-existing channel: " + msg);
    }
  }

  /**
   * Used when connect is given no list. It builds a socket connection on port 1533 and an HTTP
   * connection on port 8082, each with a 5000 ms connect timeout.
   */
  private Connection[] createDefaultConnectionList() {
    Connection[] connList = { new SocketConnection(DEFAULT_ST_PORT,
        DEFAULT_CONNECT_TIME_OUT),
        new HttpConnection(DEFAULT_HTTP_PORT, DEFAULT_CONNECT_TIME_OUT)};
    return connList;
  }

  /**
   * Only master listeners receive multicasts. The parts are re-encoded as a VpkMsgMultiCast for
   * this one channel and parsed back into a VpkMsgIn.
   */
  private void sendMultiCastMsgToListeners(Integer channel,
      STUserInstance from, short msgType, byte[] msgBody) throws IOException {
    CnlMsgListener listener = null;
    listener = (CnlMsgListener) m_masterChannelListeners.get(channel);
    if (listener == null) {
      Debug.println("MultiCast message on a non-existing channel: " + channel);
      return;
    }
    VpkMsgOut neu = new VpkMsgMultiCast(channel.intValue(), from, msgType,
        msgBody);
    listener.onReceive(new VpkMsgIn(neu.toByteArray()));
  }

  /**
   * Applies to an open connection at once. Otherwise the stored rate is applied when onConnected
   * runs.
   */
  public synchronized void setKeepAliveRate(long rate) {
    m_keepAliveRate = rate;
    if (m_connection != null)
      m_connection.setKeepAliveParams(m_keepAliveRate, KEEP_ALIVE_MESSAGE);
  }

  public void onConnected(Connection connection) {
    synchronized (this) {
      // Clearing the factory marks the connect attempt as finished, and keep-alive is set before
      // listeners learn of the connection.
      m_connectionFactory = null;
      m_connection = connection;
      m_connection.setKeepAliveParams(m_keepAliveRate, KEEP_ALIVE_MESSAGE);
    }
    Hashtable copy = (Hashtable) m_masterChannelListeners.clone();
    Enumeration enumm = copy.elements();
    for (; enumm.hasMoreElements();) {
      MasterCnlListener listener = (MasterCnlListener) enumm.nextElement();
      listener.onConnected(this);
    }
  }

  public synchronized boolean isReady() {
    if (m_connection == null)
      return false;
    return true;
  }

  /**
   * Returns false without queuing anything when there is no connection, so the caller must deal
   * with the unsent message.
   */
  public synchronized boolean send(VpkMsgOut msg, byte priority) {
    if (m_connection != null) {
      m_connection.sendMessage(toOpaque(msg), priority);
      return true;
    }
    return false;
  }

  /**
   * Rebuilds the multi-send message with only the given channels and parses it back. Returns null
   * only if encoding throws.
   */
  private VpkMsgIn createMultiSendOnChannelMsg(Vector channels, byte[] opaque) {
    VpkMsgIn result = null;
    try {
      VpkMsgOut message = new VpkMsgMultiSendOnCnls(channels, opaque);
      byte[] messageArray = message.toByteArray();
      result = new VpkMsgIn(messageArray);
    } catch (IOException ex) {
      Debug.stAssert(false);
    }
    return result;
  }

  public synchronized void setListenerForCnl(int channelId,
      CnlMsgListener listener) {
    m_channelListeners.setListenerForCnl(channelId, listener);
  }

  private synchronized void setBytesToReceive(int length) {
    if (m_connection != null) {
      m_connection.setBytesToReceive(length);
    }
  }

  /**
   * Allows one connection at a time and returns early if one is already stored. A keep-alive rate
   * of -1 is replaced by the 60000 ms default. The message is wrapped by toOpaque and passed to a
   * new ConnectionFactory, with this handler as its listener.
   */
  public synchronized void connect(String hostName,
      Connection[] connectionList, VpkMsgOut message) {

    Debug.stAssert(m_connection == null);
    if (m_connection != null) {
      return;
    }

    if (connectionList == null)
      connectionList = createDefaultConnectionList();
    m_keepAliveRate = m_keepAliveRate == -1 ? DEFAULT_KEEP_ALIVE_RATE : m_keepAliveRate;

    // Resets the frame parser so that a new connection starts reading at a first byte.
    m_receiveState = STATE_RECEIVE_FIRST_BYTE;
    setBytesToReceive(1);
    
    synchronized (this) {
      m_connectionFactory = new ConnectionFactory();
      m_connectionFactory.connect(connectionList, hostName,
          toOpaque(message), this);
    }
  }

}
