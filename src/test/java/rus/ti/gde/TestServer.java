package rus.ti.gde;

import server.GdetyServer;

/**
 * The server stand-in on the port that the build reserved (gde.port); the app's gde.str_dom points
 * at it. stop() leaves the app's address unreachable until the next base().
 */
public class TestServer {
    private static GdetyServer server;

    public static synchronized String base() {
        if (server == null) {
            try {
                server = GdetyServer.start(Integer.getInteger("gde.port", 0));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            if (System.getProperty("gde.str_dom") == null) System.setProperty("gde.str_dom", server.base());
        }
        return server.base();
    }

    public static synchronized void stop() {
        if (server != null) server.stop();
        server = null;
    }
}
