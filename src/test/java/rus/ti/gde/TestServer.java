package rus.ti.gde;

import server.GdetyServer;

/**
 * One server stand-in for the whole run; the app reads its address from gde.str_dom.
 */
public class TestServer {
    private static GdetyServer server;

    public static synchronized String base() {
        if (server == null) {
            try {
                server = GdetyServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("gde.str_dom", server.base());
        }
        return server.base();
    }
}
