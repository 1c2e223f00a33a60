/*
 * Holds one channel's id, its encryption data and a send priority. One constructor builds a new
 * EncData from an encryption level, and the other takes an existing EncData. The encryption data
 * and the priority can both be replaced later through their setters.
 */
package com.pelrara.sametime.community.kernel;

import com.pelrara.sametime.community.kernel.enc.EncData;
import com.pelrara.sametime.core.constants.EncLevel;

class VpChannel {

  private int m_channelId;
  private EncData m_encData;
  /**
   * Both constructors overwrite this default with their priority argument, so 7 is never seen
   * after construction.
   */
  private byte m_priority = 7;

  /**
   * Getter for channel id
   */
  public int getChannelId() {
    return m_channelId;
  }

  /**
   * Getter for m_encData
   */
  public EncData getEncData() {
    return m_encData;
  }

  /**
   * Setter for m_encData
   */
  public void setEncData(EncData encData) {
    m_encData = encData;
  }

  /**
   * Constructor
   */
  public VpChannel(int channelId, EncLevel encLevel, byte priority) {
    m_channelId = channelId;
    m_encData = new EncData(encLevel);
    m_priority = priority;
  }

  /**
   * Constructor
   */
  public VpChannel(int channelId, EncData encData, byte priority) {
    m_channelId = channelId;
    m_encData = encData;
    m_priority = priority;
  }

  /**
   * Getter for the channel priority
   */
  public byte getPriority() {
    return m_priority;
  }

  public void setPriority(byte priority) {
    m_priority = priority;
  }
}
