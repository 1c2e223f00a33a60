/*
 * Starts a session that loads only the STBase community component, logs in by password over one
 * socket connection, then logs out and exits with a status code. An anonymous LoginListener
 * records the login and counts down two latches, so the main thread can wait for the login result
 * and then for the logout. The session must be started before getCompApi is asked for the
 * component's API, and the listener must be added before loginByPassword so that no event is
 * missed.
 */
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.Login;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.SocketConnection;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The host application's part: a session with the community component, started, logged in to
 * the community server, then logged out.
 *
 * java -cp target/classes examples/Example.java [host] [port] [user] [password]
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // Each argument falls back to a default when fewer are given; for example, two arguments
        // "h 2000" give host h, port 2000, user alice and password alice-pw.
        String host = args.length > 0 ? args[0] : "localhost";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 1533;
        String user = args.length > 2 ? args[2] : "alice";
        String password = args.length > 3 ? args[3] : "alice-pw";

        STSession session = new STSession("Example");
        session.loadComponents(new String[] { "com.pelrara.sametime.community.STBase" });
        session.start();
        CommunityService community =
            (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");

        // A one-element array lets the anonymous listener change the flag, since captured locals
        // must be effectively final.
        boolean loggedIn[] = { false };
        CountDownLatch in = new CountDownLatch(1);
        CountDownLatch out = new CountDownLatch(1);
        community.addLoginListener(new LoginListener() {
            public void loggedIn(LoginEvent event)
            {
                Login login = event.getLogin();
                System.out.println("Logged in as " + login.getMyUserInstance().getName()
                    + " (" + login.getMyUserInstance().getId().getId() + "), status "
                    + login.getMyStatus().getStatusType() + ", server "
                    + login.getServer().getId().getId());
                loggedIn[0] = true;
                in.countDown();
            }

            public void loggedOut(LoginEvent event)
            {
                System.out.println("Logged out, reason 0x" + Integer.toHexString(event.getReason()));
                // Counting down "in" here too means a login that ends in a logout does not hold
                // the main thread for the full 15 seconds.
                in.countDown();
                out.countDown();
            }
        });
        community.setConnectivity(new Connection[] { new SocketConnection(port, 5000) });
        community.loginByPassword(host, user, password);
        // The await result is ignored; isLoggedIn below decides whether there is anything to log
        // out of.
        in.await(15, TimeUnit.SECONDS);
        if(community.isLoggedIn())
        {
            community.logout();
            out.await(15, TimeUnit.SECONDS);
        }
        session.stop();
        session.unloadSession();
        // Exits with 0 only when a login was seen and the logout event arrived in time; otherwise
        // it exits with 1.
        System.exit(loggedIn[0] && out.getCount() == 0 ? 0 : 1);
    }
}
