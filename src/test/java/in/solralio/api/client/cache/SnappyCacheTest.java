/*
 * Checks that SnappyCache reports a missing entry, both before any save and after remove, as
 * CACHE_EXCEPTION, and that save, load and remove each refuse a null context, value or type with a
 * NULL APIException. assertKind runs one call and fails the test unless it throws an APIException
 * of the given kind.
 */
package in.solralio.api.client.cache;

import android.content.Context;

import in.solralio.api.client.callback.APIResponseCallbackTest.Item;
import in.solralio.api.client.exception.APIException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static in.solralio.api.client.callback.APIResponseCallbackTest.TYPE;
import static in.solralio.api.client.exception.APIException.Kind.CACHE_EXCEPTION;
import static in.solralio.api.client.exception.APIException.Kind.NULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SnappyCacheTest {

    interface Call {
        void run() throws APIException;
    }

    /**
     * The shared instance, the same one the callback tests reach through their cached recorder.
     */
    private final SnappyCache cache = SnappyCache.getInstanse();
    private final Context context = RuntimeEnvironment.getApplication();

    private static void assertKind(APIException.Kind kind, Call call) {
        try {
            call.run();
            // fail throws an AssertionError, not an APIException, so it escapes the catch and
            // fails the test when the call does not throw.
            fail();
        } catch (APIException e) {
            assertEquals(kind, e.getKind());
        }
    }

    @Test
    public void missingEntryIsACacheExceptionAndNullArgumentsAreRefused() throws Exception {
        assertKind(CACHE_EXCEPTION, () -> cache.load(context, TYPE));
        cache.save(context, new Item("a"), TYPE);
        cache.remove(context, TYPE);
        assertKind(CACHE_EXCEPTION, () -> cache.load(context, TYPE));

        Item item = new Item("a");
        assertKind(NULL, () -> cache.save(null, item, TYPE));
        assertKind(NULL, () -> cache.save(context, null, TYPE));
        assertKind(NULL, () -> cache.save(context, item, null));
        assertKind(NULL, () -> cache.load(null, TYPE));
        assertKind(NULL, () -> cache.load(context, null));
        assertKind(NULL, () -> cache.remove(null, TYPE));
        assertKind(NULL, () -> cache.remove(context, null));
    }
}
