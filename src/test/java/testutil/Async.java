package testutil;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper, its clock moving 10 ms a turn, until a condition holds: for work that a background
 * thread posts back, and for delayed posts.
 */
public final class Async {
    private Async() {
    }

    public static void until(BooleanSupplier condition) {
        // Allows 10 s of real time by default.
        until(condition, 10_000);
    }

    /** Runs the main looper for millis of real time, so that what other threads post back in that time is run. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Ends once real time passes end. The extra 10 s keeps the inner limit from failing first.
        until(() -> System.currentTimeMillis() > end, millis + 10_000);
    }

    public static void until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each turn moves the looper clock 10 ms so delayed posts fire. The 10 ms sleep gives
            // other threads real time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is tested before the deadline, so a turn that makes it true never
            // fails.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + millis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
