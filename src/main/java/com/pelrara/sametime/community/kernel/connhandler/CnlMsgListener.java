/*
 * Declares one callback, onReceive, which takes a VpkMsgIn and may throw IOException.
 */
package com.pelrara.sametime.community.kernel.connhandler;

import com.pelrara.sametime.community.kernel.vpkmsg.VpkMsgIn;

import java.io.IOException;

public interface CnlMsgListener {

  public void onReceive(VpkMsgIn msg) throws IOException;

}
