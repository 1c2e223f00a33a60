/*
 * Pairs an authentication type code, one of the six constants declared here, with its raw payload
 * bytes. The equals method compares the type and every payload byte. The dump method writes the
 * pair to an NdrOutputStream.
 */
package com.pelrara.sametime.community.kernel;

import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

public class VpkAuthInfo {
  public static final short ST_AUTH_TYPE_PLAIN_PASSWD      = 0;
  public static final short ST_AUTH_TYPE_PLAIN_NOTES_TOKEN = 1;
  public static final short ST_AUTH_TYPE_ENC_PASSWORD      = 2;
  public static final short ST_AUTH_TYPE_ANON              = 3;
  public static final short ST_AUTH_TYPE_ENC_DH_PASSWORD   = 4;
  public static final short ST_AUTH_TYPE_ENC_DH_NOTES_TOKEN = 5;
  
  private short m_type;
  private byte[] m_data = null;
  
  public VpkAuthInfo(short type, byte[] data) {
    m_type = type;
    m_data = data;
  }
  
  /**
   * Getter for m_data
   */
  public synchronized byte[] getData() {
    return m_data;
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof VpkAuthInfo))
      return false;
    VpkAuthInfo target = (VpkAuthInfo) obj;
    byte[] targetData = target.getData();
    // The value -1 can never equal an array length, so a differing type or length makes the result
    // false.
    int compareResult = -1;
    if (m_type == target.getType() && m_data.length == targetData.length) {
      // count the leading bytes that match
      compareResult = 0;
      // For example, with the same type, two payloads of length 3 and a mismatch at index 2, the
      // count stops at 2 and is not 3, so the result is false. Two empty payloads of the same type
      // compare equal.
      while (compareResult < m_data.length
          && m_data[compareResult] == targetData[compareResult])
        compareResult++;
    }
    if (compareResult == targetData.length)
      return true;
    return false;
  }
  
  /**
   * The payload is written before the type, so whatever reads this data must take the fields in
   * that order.
   */
  public void dump(NdrOutputStream ndr) throws IOException {
    ndr.writeBytes(m_data);
    ndr.writeShort(m_type);
  }
  /**
   * Getter for m_type
   */
  public synchronized short getType() {
    return m_type;
  }
}
