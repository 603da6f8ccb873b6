package rus.ti.gde;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs what the app posted: the main looper, AsyncTasks, and Volley or Picasso deliveries.
 */
public class Wait {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the task's background work, then runs its onPostExecute. */
    public static void task(AsyncTask<?, ?, ?> t) throws Exception {
        t.get(5, TimeUnit.SECONDS);
        idle();
    }

    /** Lets real threads deliver to the main looper until the condition holds (10 s at most). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
