package com.pelrara.sametime.community;

/**
 * ServiceEvent objects are delivered to ServiceListener objects. Id 1 asks the server whether a
 * service is available; id 0x80000001 tells that it is.
 */
public class ServiceEvent extends STBaseEvent {

    private int m_serviceType;

    ServiceEvent(Object source, int id, int serviceType) {
        super(source, id);
        m_serviceType = serviceType;
    }

    /**
     * Gets the type of the service.
     */
    public int getServiceType() {
        return m_serviceType;
    }
}
