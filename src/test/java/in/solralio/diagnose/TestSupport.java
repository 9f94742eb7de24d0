package in.solralio.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;
import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.diagnose.api.BaseApiCallback;
import in.solralio.diagnose.api.request.QuoteRequest;
import in.solralio.diagnose.api.response.QuoteResult;
import in.solralio.diagnose.api.services.QuoteService;
import in.solralio.diagnose.main.SplashActivity;
import in.solralio.stubserver.StubServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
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
                Thread.sleep(20);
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

    /** The Intent the step before starts {@code step} with: a summary holding one earlier pass (id 100). */
    public static Intent stepIntent(Class<?> step) {
        DiagnoseTest earlier = new DiagnoseTest();
        earlier.testId = 100;
        earlier.semiAutomatedResult = true;
        Summary summary = new Summary();
        summary.addTest(earlier);
        return new Intent(RuntimeEnvironment.getApplication(), step).putExtra("summary", summary);
    }

    /** Checks that {@code from} started {@code to}; gives the summary handed on as testId -> result. */
    public static Map<Integer, Boolean> handedOn(Activity from, Class<?> to) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), next.getComponent().getClassName());
        Map<Integer, Boolean> results = new HashMap<>();
        for (DiagnoseTest test : next.<Summary>getParcelableExtra("summary").getDiagnoseTests()) {
            results.put(test.testId, test.semiAutomatedResult);
        }
        return results;
    }

    /** Starts the app at its launcher (a fresh process: no quote yet); gives the Intent its splash opens after 2 s. */
    public static Intent launch() {
        SplashActivity.mQuoteResult = null;
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int t = 0; t < 2100; t += 100) {
            idle(100);
            LockSupport.parkNanos(80_000_000L); // the server's answer gets its 2 s of real time too
        }
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Asks the server for a quote of this model for the device, through the app's QuoteService, as the summary does. */
    public static QuoteResult quote(String deviceId, String model) throws JSONException {
        JSONObject overview = new JSONObject().put("model", model).put("age", "3M-6M").put("condition", "Good");
        String json = new JSONObject().put("deviceId", deviceId).put("overview", overview)
                .put("diagnosis", new JSONObject().put("wifi", 0)).toString();
        final QuoteResult[] answer = new QuoteResult[1];
        new QuoteService().executeService(new QuoteRequest(json), new BaseApiCallback<QuoteResult>() {
            public DataType getDBDataType() { return null; }
            public void onSuccess(QuoteResult result) { answer[0] = result; }
            protected void failure(APIException e) {}
            public void onComplete() {}
        });
        for (int i = 0; i < 500 && answer[0] == null; i++) idle(50);
        return answer[0];
    }

    /** Whether a shown TextView in or under the view starts with the text (a Crouton sits in the decor view). */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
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
