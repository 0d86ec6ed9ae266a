/*
 * Starts real redis-server and memcached processes on fixed local ports for the tests and runs
 * redis-cli commands against them. start skips launching if something already answers on the port,
 * so classes that share a port reuse one server. A JVM shutdown hook kills every process that
 * start launches. Whether a server is up is judged only by a TCP connect to 127.0.0.1.
 */
package com.jalnovia.extension.cache;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Starts real servers from Debian's packages (redis-server, memcached) on this machine for the
 * tests, and stops them when the JVM exits.
 */
public final class Servers {

    private final List<String> command;
    private final int port;
    /**
     * Stays null when start found the port already in use and launched nothing.
     */
    private Process process;

    private Servers(int port, String... command) {
        this.port = port;
        this.command = Arrays.asList(command);
    }

    /** redis-server on 127.0.0.1:port, no persistence, extra arguments appended. */
    public static Servers redis(int port, String... args) throws Exception {
        // --save "" and --appendonly no turn off persistence, and --dir places working files such
        // as cluster node files in the temp directory.
        List<String> cmd = new ArrayList<>(Arrays.asList("redis-server", "--bind", "127.0.0.1", "--port", "" + port,
                "--save", "", "--appendonly", "no", "--dir", System.getProperty("java.io.tmpdir")));
        cmd.addAll(Arrays.asList(args));
        return new Servers(port, cmd.toArray(new String[0])).start();
    }

    public static Servers memcached(int port) throws Exception {
        // -U 0 turns off UDP, and -u root lets memcached start when the tests run as root.
        return new Servers(port, "memcached", "-l", "127.0.0.1", "-p", "" + port, "-U", "0", "-u", "root").start();
    }

    /** Runs redis-cli with the arguments, returns what it printed. */
    public static String cli(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("redis-cli", "--no-auth-warning"));
        cmd.addAll(Arrays.asList(args));
        // The \A delimiter makes the whole output one token, so this blocks until redis-cli closes
        // its output and returns "" if it printed nothing.
        Scanner out = new Scanner(new ProcessBuilder(cmd).redirectErrorStream(true).start().getInputStream()).useDelimiter("\\A");
        return out.hasNext() ? out.next() : "";
    }

    /** Starts the server unless one already answers on the port. */
    public Servers start() throws Exception {
        if (!listening(port)) {
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectOutput(new File(System.getProperty("java.io.tmpdir"), "server-" + port + ".log")).start();
            // A local copy lets the hook kill this exact process even after a later start
            // reassigns the field.
            Process started = process;
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroyForcibly));
            // Waits up to 100 × 100 ms, about ten seconds, for the port to accept connections.
            for (int i = 0; i < 100 && !listening(port); i++) {
                Thread.sleep(100);
            }
            if (!listening(port)) {
                throw new IOException("server did not start: " + command);
            }
        }
        return this;
    }

    public void stop() throws Exception {
        // After the process exits, the port is polled until it closes, so a following start sees
        // it free and launches a new process.
        process.destroyForcibly().waitFor();
        while (listening(port)) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            // Connect times out after 200 ms; any IOException counts as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
