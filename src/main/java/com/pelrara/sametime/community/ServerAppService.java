package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.util.connection.Connection;

/**
 * Login and service interface of the STBase community service for
 * server and mux applications.
 */
public interface ServerAppService extends STCompApi {

    /**
     * The explicit version of this component.
     */
    public static final String COMP_VERSION = "4.1.1";

    /**
     * The name of this class for component creation.
     */
    public static final String COMP_NAME =
        "com.pelrara.sametime.community.STBase";

    /**
     * The loginType used to log in as a server application.
     */
    public static final short LT_SERVER_APP = 0x2000;

    /**
      * created the loginType to be used to log in for the muxapp
      * application
      */
     public static final short LT_MUX_APP =  0x6000;



     /**
     * adds a listener to recieve login events from the comunity service.
     */
    public abstract void addLoginListener(LoginListener  listener);

    /**
    * removes a listener so he/she doesn't recieve login events any more.
    */
    public abstract void removeLoginListener(LoginListener listener);

     /**
     * set connectivity of the mux to the same community as core
     */
    public abstract void setConnectivity(Connection connections[]);

    /**
     * log in as a mux application
     */
    public abstract  void loginAsServerApp(String userId,
        short loginType, String applicationName, int[] serviceCodes);


    // service events
    /**
     * Notification that one or more new services are available via the server.
     */
    public abstract void serviceUp(int[] serviceCodes);

    /**
     * Notification that one or more previously available services are no
     * longer offered.
     */
    public abstract void serviceDown(int[] serviceCodes);

    /**
     * returns the current status of the server-app
     */
    public abstract boolean isLoggedIn();

    /**
     * Request that an Administrative Server be notified of a problem.
     * Use for an exception or failure that affects the multiplexer or
     * server-app.
     */
    public abstract void adminMsg(String description);

    /**
     * Change the keep-alive rate to a new value.
     */
    public abstract void setKeepAliveRate(long seconds);

    /**
     * Log out of the current session.
     */
    public abstract void logout();


}
