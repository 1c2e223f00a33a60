package com.pelrara.sametime.community;

import com.pelrara.sametime.community.kernel.connhandler.ConnectionHandler;

import java.net.InetAddress;

/**
 * LoginEvent objects are delivered to LoginListener objects.
 * <ul>
 * <li>Requests: 0 password login, 1 token login, 2 anonymous login, 3 server application login,
 * 4 logout, 5 service up, 6 service down, 7 disable and 8 enable automatic reconnect.
 * <li>Notifications: 0x80000001 logged in, 0x80000002 logged out.
 * </ul>
 */
public class LoginEvent extends STBaseEvent {

    private String m_host;

    private String m_loginName;

    private String m_password;

    private String m_community;

    private ConnectionHandler m_connectionHandler;

    private InetAddress m_ip;

    private String m_location;

    private short m_loginType;

    private int[] m_serviceTypes;

    private int m_numOfReconnectAttempts;

    private long m_sleepTimeBetweenReconnects;

    private int m_reason;

    private boolean m_reconnecting;

    private Login m_login;

    LoginEvent(Object source, int id) {
        super(source, id);
    }

    /**
     * Password and token login requests.
     */
    LoginEvent(Object source, int id, String host, String loginName, String password, String community,
            ConnectionHandler connectionHandler, InetAddress ip, String location) {
        this(source, id, host, loginName, community, connectionHandler, ip, location);
        m_password = password;
    }

    /**
     * Anonymous login request.
     */
    LoginEvent(Object source, int id, String host, String loginName, String community, ConnectionHandler connectionHandler,
            InetAddress ip, String location) {
        super(source, id);
        m_host = host;
        m_loginName = loginName;
        m_community = community;
        m_connectionHandler = connectionHandler;
        m_ip = ip;
        m_location = location;
    }

    /**
     * Server application login request.
     */
    LoginEvent(Object source, int id, String host, short loginType, String loginName, int[] serviceTypes) {
        super(source, id);
        m_host = host;
        m_loginType = loginType;
        m_loginName = loginName;
        m_serviceTypes = serviceTypes;
    }

    /**
     * Enable automatic reconnect request.
     */
    LoginEvent(Object source, int id, int numOfReconnectAttempts, long sleepTimeBetweenReconnects) {
        super(source, id);
        m_numOfReconnectAttempts = numOfReconnectAttempts;
        m_sleepTimeBetweenReconnects = sleepTimeBetweenReconnects;
    }

    /**
     * Service up and service down requests.
     */
    LoginEvent(Object source, int id, int[] serviceTypes) {
        super(source, id);
        m_serviceTypes = serviceTypes;
    }

    /**
     * Logged in notification.
     */
    LoginEvent(Object source, int id, String host) {
        super(source, id);
        m_host = host;
    }

    /**
     * Logged out notification.
     */
    LoginEvent(Object source, int id, int reason, String host) {
        this(source, id, reason, host, false);
    }

    /**
     * Logged out notification, telling whether an automatic reconnect follows. The host is the
     * community that was logged in to.
     */
    LoginEvent(Object source, int id, int reason, String host, boolean reconnecting) {
        super(source, id);
        m_reason = reason;
        m_host = host;
        m_community = host;
        m_reconnecting = reconnecting;
    }

    public String getHost() {
        return m_host;
    }

    public String getLoginName() {
        return m_loginName;
    }

    public String getPassword() {
        return m_password;
    }

    public String getCommunity() {
        return m_community;
    }

    public ConnectionHandler getConnectionHandler() {
        return m_connectionHandler;
    }

    public InetAddress getIp() {
        return m_ip;
    }

    public String getLocation() {
        return m_location;
    }

    public short getLoginType() {
        return m_loginType;
    }

    public int[] getServiceTypes() {
        return m_serviceTypes;
    }

    public int getNumOfReconnectAttempts() {
        return m_numOfReconnectAttempts;
    }

    public long getSleepTimeBetweenReconnects() {
        return m_sleepTimeBetweenReconnects;
    }

    /**
     * Gets the logout reason.
     */
    public int getReason() {
        return m_reason;
    }

    /**
     * Whether an automatic reconnect follows this logout.
     */
    public boolean isReconnecting() {
        return m_reconnecting;
    }

    /**
     * Gets the login of a logged in notification.
     */
    public Login getLogin() {
        return m_login;
    }

    void setLogin(Login login) {
        m_login = login;
    }
}
