package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;

/**
 * The channel service: channels to services and users.
 */
public interface ChannelService extends STCompApi {

    /**
     * Creates a channel with the default priority. The channel is opened by Channel.open.
     */
    public Channel createChannel(int serviceType, int protocolType, int protocolVersion, EncLevel encLevel, byte[] data,
            STId to);

    /**
     * Creates a channel with a priority from 0 to 15.
     */
    public Channel createChannel(int serviceType, int protocolType, int protocolVersion, EncLevel encLevel, byte[] data,
            STId to, byte priority);

    public void addChannelServiceListener(ChannelServiceListener l);

    public void removeChannelServiceListener(ChannelServiceListener l);
}
