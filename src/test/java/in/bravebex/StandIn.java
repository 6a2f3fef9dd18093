/*
 * Runs one local Python server for the whole test JVM and gives tests a way to wait for work that
 * finishes on other threads. url() starts the server on its first call and caches the base URL,
 * while await() pumps the Robolectric main looper until a condition holds, so callbacks posted
 * back to the main thread get to run.
 */
package in.bravebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server from stubs/ once for the test run, on a free port of 127.0.0.1,
 * and waits for work that crosses threads.
 */
public final class StandIn {
    /**
     * Set only after the server accepts a connection, so a failed start leaves it null and the
     * next call tries again.
     */
    private static String baseUrl;

    private StandIn() {
    }

    public static synchronized String url() {
        if (baseUrl == null) {
            try {
                int port;
                // Binding port 0 asks the OS for a free port; the socket is closed before the
                // script starts so the script can bind that port itself.
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                Process server = new ProcessBuilder("python3", "stubs/standin_server.py", "--port", String.valueOf(port))
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
                long deadline = System.currentTimeMillis() + 15000;
                // Tries to connect every 50 ms and gives up after 15 s; the first connection that
                // succeeds means the server is listening.
                while (true) {
                    try (Socket probe = new Socket("127.0.0.1", port)) {
                        break;
                    } catch (IOException notYet) {
                        if (System.currentTimeMillis() > deadline) {
                            throw new IllegalStateException("stand-in server did not start");
                        }
                        Thread.sleep(50);
                    }
                }
                baseUrl = "http://127.0.0.1:" + port;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return baseUrl;
    }

    /**
     * Runs the main looper's due work until the condition holds, for up to 10 s of real time.
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Without idling the main looper, results posted to the main thread would never be
            // delivered, and the loop could only end by timing out.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
