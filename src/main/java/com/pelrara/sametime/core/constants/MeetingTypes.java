/*
 * Wraps a meeting type as an int compared by value, read from an NdrInputStream by the stream
 * constructor through load and written back by dump; the shared constants are the known types.
 */
package com.pelrara.sametime.core.constants;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

public class MeetingTypes
{
  public static final MeetingTypes ST_AUDIOBRIDGE_MEETING = new MeetingTypes(9);
  public static final MeetingTypes ST_CHAT_MEETING = new MeetingTypes(0);
  public static final MeetingTypes ST_AUDIO_MEETING = new MeetingTypes(1);
  public static final MeetingTypes ST_VIDEO_MEETING = new MeetingTypes(2);
  public static final MeetingTypes ST_SHARE_MEETING = new MeetingTypes(4);
  public static final MeetingTypes ST_COLLABORATION_MEETING = new MeetingTypes(3);
  protected int m_value;

  public int getValue()
  {
    return this.m_value;
  }

  /**
   * Protected, so outside the package and its subclasses instances come only from the constants or
   * from a stream.
   */
  protected MeetingTypes(int value)
  {
    this.m_value = value;
  }

  public MeetingTypes(NdrInputStream ndi) throws IOException
  {
    load(ndi);
  }

  public void load(NdrInputStream ndri) throws IOException {
    this.m_value = ndri.readInt();
  }

  /**
   * This overloads rather than overrides Object.equals, so HashMap, List.contains and other
   * Object-typed callers still compare by identity.
   */
  public boolean equals(MeetingTypes other) {
    return getValue() == other.getValue();
  }

  public void dump(NdrOutputStream ndro) throws IOException {
    ndro.writeInt(this.m_value);
  }
}
