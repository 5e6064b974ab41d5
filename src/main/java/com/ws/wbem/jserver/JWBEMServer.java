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
     * Starts the server and runs until the JVM stops: args are the base directory and the properties
     * file. The server's classes are first loaded again through a JServerClassLoader, so that library
     * paths can be added to it while it runs; the trace settings come from jservertrace.properties in
     * the properties directory.
     */
    public static void main(String[] args) throws Exception {
        if (JWBEMServer.class.getClassLoader() instanceof JServerClassLoader) {
            JServerProperties properties = new JServerProperties(args[0], args[1]);
            new JServerTraceProperties("jservertrace.properties");
            StartJWBEMServer(properties);
            Thread.currentThread().join();
        } else {
            serverLoader(args[0], JWBEMServer.class.getProtectionDomain().getCodeSource().getLocation().toString())
                .loadClass(JWBEMServer.class.getName()).getMethod("main", String[].class).invoke(null, (Object) args);
        }
    }

    /**
     * A JServerClassLoader over the base directory and class path whose parent gives it only the JDK and the
     * JServerClassLoader class itself, so the server's classes are its own and see their loader as a JServerClassLoader.
     */
    static JServerClassLoader serverLoader(String basedir, String... classPath) throws Exception {
        ClassLoader parent = new ClassLoader(ClassLoader.getPlatformClassLoader()) {
            @Override
            protected Class<?> findClass(String name) throws ClassNotFoundException {
                return JServerClassLoader.class.getName().equals(name) ? JServerClassLoader.class : super.findClass(name);
            }
        };
        return new JServerClassLoader(basedir, classPath, parent);
    }

    /**
     * This is called by the user to start up a JWBEMServer
     */
    public static WBEMServer StartJWBEMServer(JServerProperties aProps) throws Exception {
        /*
         * Create the main JServer object.
         */
        mJServer = new JServer(aProps);

        // Each call replaces the previous static server.
        return mJServer;
    }
}
