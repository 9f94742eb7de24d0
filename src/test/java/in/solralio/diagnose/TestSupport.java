package in.solralio.diagnose;

import android.os.Looper;
import android.provider.Settings;

import in.solralio.stubserver.StubServer;

import java.time.Duration;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the main looper run for a time, the phone's ANDROID_ID, the server stand-in.
 */
public final class TestSupport {

    private TestSupport() {}

    /**
     * Runs the main looper over the given span of Android's clock while real time passes too, so
     * Retrofit's answers and Picasso's loads (held 200 ms) arrive.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** A phone always has an ANDROID_ID; Robolectric's has none until it is set. */
    public static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, id);
    }

    /** Starts the server stand-in before each test and stops it after. */
    public static class Server extends ExternalResource {
        public StubServer server;

        @Override
        protected void before() throws Throwable {
            server = StubServer.start();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }
}
