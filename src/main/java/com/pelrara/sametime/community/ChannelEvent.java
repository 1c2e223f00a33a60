/*
 * Carries the data of one channel request or notification, with one constructor for each kind of
 * event. Each constructor fills only the fields that kind uses, and the rest keep their defaults:
 * null for objects, 0 for numbers and false for the flag. For example, a destroy event holds only
 * the channel id, the reason and the data, so getServiceType returns 0 for it. The Channel itself
 * is not set by any constructor; package code sets it later through setChannel. The getters return
 * the held references themselves, including the data array.
 */
package com.pelrara.sametime.community;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 * ChannelEvent objects are delivered to ChannelListener, ChannelServiceListener and
 * MultiChannelEventListener objects.
 * <ul>
 * <li>Requests: 1 create, 2 destroy, 3 send, 4 accept, 5 send on several channels.
 * <li>Notifications: 0x80000001 opened, 0x80000002 incoming channel, 0x80000003 destroyed,
 * 0x80000004 data received, 0x80000005 data received on several channels.
 * </ul>
 */
public class ChannelEvent extends STBaseEvent {

    /**
     * Null until setChannel is called, so getChannel returns null for an event that never had it
     * set.
     */
    private Channel m_channel;

    /**
     * An Integer rather than an int, so a channel id can be absent (null), as in the events built
     * for several channels.
     */
    private Integer m_channelId;

    /**
     * Filled only by the several-channels constructor; every other kind leaves it null and has a
     * single channel id instead.
     */
    private int[] m_chList;

    /**
     * Set only by the create request.
     */
    private STId m_toId;

    private int m_serviceType;

    private int m_protocolType;

    private int m_protocolVersion;

    private EncLevel m_encLevel;

    private byte[] m_data;

    /**
     * Set only by the create request.
     */
    private int m_options;

    /**
     * Set only by the destroy constructor; other kinds report 0.
     */
    private int m_reason;

    private short m_messageType;

    private boolean m_encrypted;

    /**
     * Set only by the accept, incoming and opened constructors.
     */
    private STUserInstance m_remoteInfo;

    /**
     * Set only by the create, accept, incoming and opened constructors; the channel service
     * documents a range of 0 to 15.
     */
    private byte m_priority;

    /**
     * Create request.
     */
    ChannelEvent(Object source, int id, Integer channelId, STId toId, int serviceType, int protocolType, int protocolVersion,
            EncLevel encLevel, byte[] data, int options, byte priority) {
        super(source, id);
        m_channelId = channelId;
        m_toId = toId;
        m_serviceType = serviceType;
        m_protocolType = protocolType;
        m_protocolVersion = protocolVersion;
        m_encLevel = encLevel;
        m_data = data;
        m_options = options;
        m_priority = priority;
    }

    /**
     * Destroy request and destroyed notification.
     */
    ChannelEvent(Object source, int id, Integer channelId, int reason, byte[] data) {
        super(source, id);
        m_channelId = channelId;
        m_reason = reason;
        m_data = data;
    }

    /**
     * Send request and data received notification.
     */
    ChannelEvent(Object source, int id, Integer channelId, short messageType, byte[] data, boolean encrypted) {
        super(source, id);
        m_channelId = channelId;
        m_messageType = messageType;
        m_data = data;
        m_encrypted = encrypted;
    }

    /**
     * Accept request and incoming channel notification.
     */
    ChannelEvent(Object source, int id, Integer channelId, int serviceType, int protocolType, int protocolVersion,
            EncLevel encLevel, byte[] data, STUserInstance remoteInfo, byte priority) {
        super(source, id);
        m_channelId = channelId;
        m_serviceType = serviceType;
        m_protocolType = protocolType;
        m_protocolVersion = protocolVersion;
        m_encLevel = encLevel;
        m_data = data;
        m_remoteInfo = remoteInfo;
        m_priority = priority;
    }

    /**
     * Opened notification. The lowest allowed encryption level is not kept.
     */
    ChannelEvent(Object source, int id, Integer channelId, int serviceType, int protocolType, int protocolVersion,
            EncLevel encLevel, EncLevel minEncLevel, byte[] data, STUserInstance remoteInfo, byte priority) {
        // Delegates to the accept constructor, so the opened event holds the same fields as an
        // incoming one and minEncLevel is dropped.
        this(source, id, channelId, serviceType, protocolType, protocolVersion, encLevel, data, remoteInfo, priority);
    }

    /**
     * Send request and data received notification for several channels.
     */
    ChannelEvent(Object source, int id, int[] chList, short messageType, byte[] data, boolean encrypted) {
        super(source, id);
        m_chList = chList;
        m_messageType = messageType;
        m_data = data;
        m_encrypted = encrypted;
    }

    public Channel getChannel() {
        return m_channel;
    }

    /**
     * Package-private, so only code in this package can attach the Channel after the event is
     * built.
     */
    void setChannel(Channel channel) {
        m_channel = channel;
    }

    public Integer getChannelId() {
        return m_channelId;
    }

    public int[] getChList() {
        return m_chList;
    }

    public STId getToId() {
        return m_toId;
    }

    public int getServiceType() {
        return m_serviceType;
    }

    public int getProtocolType() {
        return m_protocolType;
    }

    public int getProtocolVersion() {
        return m_protocolVersion;
    }

    public EncLevel getEncLevel() {
        return m_encLevel;
    }

    /**
     * Returns the held array without copying it, so changing its bytes changes what other
     * listeners of the same event see.
     */
    public byte[] getData() {
        return m_data;
    }

    public int getOptions() {
        return m_options;
    }

    public int getReason() {
        return m_reason;
    }

    public short getMessageType() {
        return m_messageType;
    }

    public boolean isEncrypted() {
        return m_encrypted;
    }

    public STUserInstance getRemoteInfo() {
        return m_remoteInfo;
    }

    public byte getPriority() {
        return m_priority;
    }
}
