package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.util.connection.Connection;

/**
 * The community service: logging in and out, the login of the session, service sensing and
 * administrator messages.
 */
public interface CommunityService extends STCompApi {

    /**
     * Sets the connections to try, in order, at the next login.
     */
    public void setConnectivity(Connection[] connections);

    /**
     * Logs in by password; a LoginListener is told of the result.
     */
    public void loginByPassword(String host, String loginName, String password);

    public void logout();

    public void addLoginListener(LoginListener l);

    public void removeLoginListener(LoginListener l);

    public void addServiceListener(ServiceListener l);

    public void removeServiceListener(ServiceListener l);

    public void addAdminMsgListener(AdminMsgListener l);

    public void removeAdminMsgListener(AdminMsgListener l);

    /**
     * Gets the login of the session, or null when logged out.
     */
    public Login getLogin();

    public boolean isLoggedIn();

    /**
     * Asks the server whether a service is available; a ServiceListener is told if it is.
     */
    public void senseService(int serviceType);
}
