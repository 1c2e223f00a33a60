/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. A service built into the stand-in server.
 */
package stubs.community;

/**
 * A service the stand-in server runs itself (registered with CommunityServer.addService).
 * Channels created to its service type, when no server application announced that type, come
 * here. Calls are made with the server locked.
 */
public interface Service {

    /** A client opened a channel to the service; accept it (ch.accept) or close it. */
    void channelCreated(ServerChannel ch, byte[] createData);

    /** A message arrived on an open channel. */
    void messageReceived(ServerChannel ch, short msgType, byte[] data);

    /** The client closed the channel or logged out. */
    void channelClosed(ServerChannel ch, int reason);

    /** A login was accepted. */
    default void loggedIn(Login l) {}

    /** A login ended (logout or lost connection). */
    default void loggedOut(Login l) {}

    /** A logged-in user changed its status. */
    default void statusChanged(Login l) {}

    /** A login was refused with this reason; the id is the one the client gave. */
    default void loginFailed(String id, int reason) {}

    /** A server application announced (up) or withdrew a service type. */
    default void serviceChanged(Login app, int svc, boolean up) {}

    /** A user set its privacy list. */
    default void privacyChanged(Login l, CommunityServer.Privacy p) {}

    /** The stored attributes of a user changed. */
    default void storageChanged(String userId) {}
}
