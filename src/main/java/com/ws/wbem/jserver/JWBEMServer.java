package com.ws.wbem.jserver;

public class JWBEMServer {

    private static JServer mJServer;

    private JWBEMServer() {
    }

    /**
     * This can close the JWBEMServer per a client request
     */
    public static void close() {
        // Throws NullPointerException if StartJWBEMServer has not been called first, since the
        // field starts null.
        mJServer.close();
    }

    /**
     * This is called by the user to start up a JWBEMServer
     */
    public static WBEMServer StartJWBEMServer(JServerProperties aProps) throws Exception {
        /*
         * Create the main JServer object.
         */
        mJServer = new JServer(aProps);

        // The cast assumes JServer implements WBEMServer; each call replaces the previous static
        // server.
        return (WBEMServer) mJServer;
    }
}
