/*
 * Keeps one stub server process per JVM in the static field. The first test that needs it starts
 * it, and later tests reuse it. start returns only once the port accepts connections, so callers
 * can send requests right away.
 */
package br.com.jalmetra.euridessale;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the replacement server of stubs/ (python3 stubs/server.py) once for the whole test run, on
 * the loopback port the app's string resources name, and stops it when the JVM exits.
 */
public final class StubServer {

    public static final int PORT = 18080;
    private static Process process;

    private StubServer() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        // The check runs under the class lock, so concurrent callers never spawn two servers; a
        // process that has died is replaced.
        if (process != null && process.isAlive()) {
            return;
        }
        new File("target/uploads").mkdirs();
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", String.valueOf(PORT),
                "--upload-dir", "target/uploads")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log"))
                .start();
        // The hook only destroys the child process; without it the server would outlive the test
        // run.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        // Up to 100 connect attempts, each with a 200 ms timeout and a 100 ms pause after a
        // failure: a server that exits fails at once, while a slow one gets several seconds.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
                return;
            } catch (IOException e) {
                if (!process.isAlive()) {
                    throw new IOException("stubs/server.py stopped; see target/stub-server.log");
                }
                Thread.sleep(100);
            }
        }
        throw new IOException("stubs/server.py did not listen on port " + PORT);
    }
}
