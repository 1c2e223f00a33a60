package com.pelrara.sametime.community;

/**
 * MyNameEvent objects are delivered to MyNameListener objects. Id 1 asks to change my user name;
 * id 0x80000001 tells the name was changed and id 0x80000002 that the change was denied.
 */
public class MyNameEvent extends STBaseEvent {

    private String m_name;

    private Integer m_reason;

    MyNameEvent(Object source, int id, String name) {
        super(source, id);
        m_name = name;
    }

    MyNameEvent(Object source, int id, Integer reason) {
        super(source, id);
        m_reason = reason;
    }

    /**
     * Gets the user name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Gets the reason of a denied change.
     */
    public Integer getReason() {
        return m_reason;
    }
}
