/*
 * Represents an encryption level as one short that is read from and written to the NDR streams,
 * compared by value, and ordered by that raw number, which max and min use to choose between two
 * levels.
 */
package com.pelrara.sametime.core.constants;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

public class EncLevel
{
  public static final EncLevel ENC_LEVEL_NONE = new EncLevel((short)0);

  public static final EncLevel ENC_LEVEL_DONT_CARE = new EncLevel((short)1);

  public static final EncLevel ENC_LEVEL_ALL = new EncLevel((short)2);

  public static final EncLevel ENC_LEVEL_RC2_40 = new EncLevel((short)4096);

  public static final EncLevel ENC_LEVEL_RC2_128 = new EncLevel((short)8192);
  private short m_level;

  public short getValue()
  {
    return this.m_level;
  }

  /**
   * Compares values, not identity, so a level read from a stream matches the constant with the
   * same number.
   */
  public boolean isEqual(EncLevel level) {
    return getValue() == level.getValue();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer(super.toString());
    sb.append(" Value = {" + getValue() + "}");
    return sb.toString();
  }

  public EncLevel(short l)
  {
    this.m_level = l;
  }

  public EncLevel(NdrInputStream ndi) throws IOException
  {
    load(ndi);
  }

  /**
   * Ties return first; max(ENC_LEVEL_NONE, ENC_LEVEL_RC2_40) returns RC2_40 because 0 < 4096.
   */
  public static EncLevel max(EncLevel first, EncLevel second) {
    EncLevel max = first;
    if (first.isLower(second))
      max = second;
    return max;
  }

  private void load(NdrInputStream ndri)
    throws IOException
  {
    this.m_level = ndri.readShort();
  }

  public boolean isLower(EncLevel level)
  {
    return getValue() < level.getValue();
  }

  public void dump(NdrOutputStream ndro) throws IOException {
    ndro.writeShort(this.m_level);
  }

  /**
   * Ties return second, the opposite choice to max.
   */
  public static EncLevel min(EncLevel first, EncLevel second) {
    EncLevel min = second;
    if (first.isLower(second))
      min = first;
    return min;
  }
}
