package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STObject;

/**
 * The multicast service: one message to a list of users, logins and groups.
 */
public interface MultiCastService extends STCompApi {

    public void sendMultiCast(STObject[] targets, short type, byte[] data);

    public void addMultiCastListener(MultiCastListener l);

    public void removeMultiCastListener(MultiCastListener l);
}
