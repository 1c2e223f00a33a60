/*
 * Keeps two maps in step: each channel to the one listener that handles it, and each listener to
 * the set of its channels. Adding or removing by channel updates both maps, and removing a
 * listener clears all of its channels from both. splitChListByListener uses the channel map to
 * group a list of channel ids by their handling listener.
 */
package com.pelrara.sametime.community.kernel.connhandler;

import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class CnlListenerTable {
  private Hashtable m_listenerTable; // channel -> CnlMsgListener
  /**
   * Each inner Hashtable maps a channel to itself and serves as a set, so all of a listener's
   * channels can be found in one lookup.
   */
  private Hashtable m_cnlTable; // CnlMsgListener -> Hashtable[channel->channel]

  CnlListenerTable() {
    m_listenerTable = new Hashtable();
    m_cnlTable = new Hashtable();
  }

  /**
   * Groups the ids without taking the lock. For example, {1,2,3} with 1 and 3 on listener A and 2
   * on B gives A→[1,3] and B→[2]. Ids that have no listener are logged and dropped, and a repeated
   * id is added again each time it appears.
   */
  public Hashtable splitChListByListener(int[] array) {
    Hashtable table = new Hashtable();

    for (int i = 0; i < array.length; i++) {
      Integer channelId = new Integer(array[i]);
      CnlMsgListener listener = (CnlMsgListener) m_listenerTable
          .get(channelId);
      if (listener == null) {
        Debug.println("splitChListByListener: unassociated channel "
            + channelId);
        continue;
      }
      Vector channels = (Vector) table.get(listener);
      if (channels == null) {
        channels = new Vector();
        table.put(listener, channels);
      }
      channels.addElement(channelId);
    }

    return table;
  }

  public void removeListenerForCnl(int channelId) {
    Integer channel = new Integer(channelId);

    synchronized (this) {
      CnlMsgListener listener = (CnlMsgListener) m_listenerTable
          .remove(channel);
      if (listener == null)
        return;

      Hashtable channels = (Hashtable) m_cnlTable.get(listener);
      if (channels != null) {
        channels.remove(channel);
        // Drops the listener's entry once its last channel is removed, so m_cnlTable never keeps
        // an empty set.
        if (channels.isEmpty())
          m_cnlTable.remove(listener);
      }
    }
  }

  public CnlMsgListener getListenerForChannel(int channelId) {
    Integer channel = new Integer(channelId);
    return (CnlMsgListener) m_listenerTable.get(channel);
  }

  public synchronized void removeListener(CnlMsgListener listener) {

    if (listener == null) {
      return;
    }

    Hashtable channels = (Hashtable) m_cnlTable.get(listener);
    if (channels == null) {
      return;
    }

    m_cnlTable.remove(listener);

    Enumeration enumm = channels.keys();
    for (; enumm.hasMoreElements();) {
      Integer channel = (Integer) enumm.nextElement();
      // Every channel recorded for a listener is expected to appear in the channel map as well.
      Debug.stAssert(m_listenerTable.containsKey(channel));
      m_listenerTable.remove(channel);
    }
  }

  public void setListenerForCnl(int channelId, CnlMsgListener listener) {
    Integer channel = new Integer(channelId);

    // A channel may have only one listener. This check runs before the lock is taken.
    Debug.stAssert(!m_listenerTable.containsKey(channel));

    synchronized (this) {
      m_listenerTable.put(channel, listener);

      Hashtable chns = (Hashtable) m_cnlTable.get(listener);
      if (chns == null) {
        chns = new Hashtable();
        m_cnlTable.put(listener, chns);
      }
      chns.put(channel, channel);
    }
  }

}
