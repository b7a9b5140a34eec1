/*
 * Keeps one StubServer for the whole JVM, built on the first get; every later get sets the proxy
 * properties again, so a test that changed them gets them back.
 */
package com.solrelor.msdk.testing;

import com.solrelor.msdk.stubs.server.StubServer;

/**
 * Starts the server stand-in once and points the JVM's HTTP proxy at it, so the code's own URLs
 * (every host name) reach it. https is not proxied.
 */
public class TestServer {
    private static StubServer server;
    private static int port;

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = new StubServer();
                port = server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        // An empty list replaces the JDK's default exclusions, such as localhost, so no host skips
        // the proxy.
        System.setProperty("http.nonProxyHosts", "");
        return server;
    }
}
