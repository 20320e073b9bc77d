/*
 * Runs the Python stub server as a child process whose combined output goes to a temporary log:
 * the first line announces the base URL and every later line records one request. start passes
 * that URL and the log path on through system properties, and requests reads the log back. waitFor
 * runs Robolectric's main looper until a condition holds, or fails the test listing the requests
 * seen.
 */
package com.beltalor.sportzo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beltalor.sportzo.data.remote.ApiClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub API server of stubs/api once for the JVM, on a free port of this machine, and
 * points ApiClient at it. Its request lines are kept in a file that requests() reads.
 */
public final class StubApi {

    private static final String LOG_PROPERTY = "sportzo.stub.log";

    private StubApi() {}

    public static synchronized void start() throws IOException, InterruptedException {
        // The base URL property marks the stub as running, so later calls in the same JVM return
        // at once.
        if (System.getProperty(ApiClient.BASE_URL_PROPERTY) != null) return;
        File log = File.createTempFile("stub-api", ".log");
        log.deleteOnExit();
        // Port 0 has the server take any free port; the URL is read from its first output line
        // below.
        Process server = new ProcessBuilder("python3", "stubs/api/server.py", "--port", "0")
                .redirectErrorStream(true)
                .redirectOutput(log)
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Up to 200 polls 50 ms apart, about 10 seconds, for the announcement.
        for (int i = 0; i < 200; i++) {
            List<String> lines = Files.readAllLines(log.toPath());
            if (!lines.isEmpty() && lines.get(0).startsWith("Stub API server on ")) {
                System.setProperty(LOG_PROPERTY, log.getPath());
                // The announcement prefix is 19 characters long, so the rest of the line is the
                // base URL.
                System.setProperty(ApiClient.BASE_URL_PROPERTY, lines.get(0).substring(19));
                return;
            }
            Thread.sleep(50);
        }
        fail("stub API server did not start: " + Files.readAllLines(log.toPath()));
    }

    /** The request lines the stub printed so far. */
    public static List<String> requests() throws IOException {
        List<String> lines = Files.readAllLines(new File(System.getProperty(LOG_PROPERTY)).toPath());
        // The first line is the announcement and is dropped; the log property is set only once
        // that line exists.
        return lines.subList(1, lines.size());
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: answers arrive from
     * other threads, and animations and delayed work come due.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 500 steps, each moving the looper clock 50 ms and sleeping 20 ms of real time for
        // network threads: 25 seconds of looper time and at least 10 seconds of real time.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        String seen;
        try {
            // The failure lists the requests so far, or none when the stub was never started.
            seen = System.getProperty(LOG_PROPERTY) == null ? "none" : String.join("\n", requests());
        } catch (IOException e) {
            seen = e.toString();
        }
        fail("timed out waiting for " + what + "; requests so far:\n" + seen);
    }
}
