/*
 * Starts a separate Java process that runs stubs/server/StubServer.java on a free loopback port,
 * and waits until it prints a line containing listening. It then records the server's address in
 * the weather.stub.host system property. The property also serves as the started flag: start is
 * synchronized and returns at once when the property is set, so every test in the JVM shares one
 * server.
 */
package com.solritra.closest.weather;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;

/**
 * Starts the stand-in server (stubs/server/StubServer.java) once for the test JVM on a free
 * loopback port and points ServiceConfig's setting at it.
 */
final class TestServer {

    static synchronized void start() throws Exception {
        if (System.getProperty("weather.stub.host") != null) return;
        int port;
        // Port 0 asks the system for a free port; the socket is closed again so the child process
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Uses the same Java installation as the tests; given a .java file it runs it from source,
        // and the working directory must contain stubs/server.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process process = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(port))
                .redirectErrorStream(true).start();
        // The shutdown hook ends the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        // Lines before the listening line are echoed to the console; null means the process ended
        // first.
        while ((line = out.readLine()) != null && !line.contains("listening")) {
            System.out.println(line);
        }
        if (line == null) throw new IllegalStateException("stub server did not start");
        // Keeps reading output after start-up so the child never blocks on a full pipe; as a
        // daemon thread it does not keep the JVM alive.
        Thread drain = new Thread(() -> {
            try {
                while (out.readLine() != null) { }
            } catch (Exception ignored) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        System.setProperty("weather.stub.host", "127.0.0.1:" + port);
    }
}
