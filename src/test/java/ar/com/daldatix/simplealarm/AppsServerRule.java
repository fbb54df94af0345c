package ar.com.daldatix.simplealarm;

import appsserver.AppsServer;

import org.junit.rules.ExternalResource;

import java.nio.file.Path;

/**
 * Runs the apps server stand-in of stubs/ on a free local port and makes it the JVM's HTTP proxy,
 * as the README's start command does.
 */
public class AppsServerRule extends ExternalResource {

    AppsServer server;

    @Override
    protected void before() throws Throwable {
        server = new AppsServer(Path.of("stubs/apps_server/data"), 0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }
}
