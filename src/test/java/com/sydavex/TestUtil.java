/*
 * Shared helpers for the Robolectric tests: start makes sure the stub server the app's requests go
 * to is running, and waitUntil polls a condition while draining the main looper, so work that
 * background threads post back is run between checks.
 */
package com.sydavex;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

public final class TestUtil {
    private TestUtil() {}

    /** Starts the stub server (once per JVM). */
    public static void start() {
        try {
            stubserver.StubServer.ensureStarted();
        } catch (Exception e) {
            // Turns the checked failure into an unchecked one, so callers need no throws clause
            // and the test fails at once.
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Runs the main looper (the test thread is the main thread) until done holds, or fails after timeoutMs. */
    public static void waitUntil(String what, long timeoutMs, BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // idle runs everything already due on the main looper before each check.
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Checked after the condition, so a condition that holds at the deadline still passes;
            // with at least 10 ms slept per round, a 20000 ms timeout means at most about 2000
            // rounds.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing so the runner can still see it.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
