/*
 * Robolectric tests of the splash screen's hand-off to WelcomeActivity. The first test checks when
 * the hand-off happens: time spent paused does not count toward starting the next screen. The
 * second checks that the splash passes on the latest quote the server holds for this device's
 * Android id, not one made for another device. Both set the Android id before building the
 * activity, because the quote lookup is keyed by it.
 */
package in.solralio.diagnose.main;

import android.content.Intent;

import in.solralio.diagnose.TestSupport;
import in.solralio.diagnose.api.response.LatestQuoteResult;
import in.solralio.diagnose.api.response.QuoteResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static in.solralio.diagnose.TestSupport.idle;
import static in.solralio.diagnose.TestSupport.launch;
import static in.solralio.diagnose.TestSupport.quote;
import static in.solralio.diagnose.TestSupport.setAndroidId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Android id given to the device under test; the second test also uses it as the device id its
     * quote is filed under.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    @Test
    public void launcherOpensWelcomeAfterTwoSecondsInFront() {
        setAndroidId(DEVICE);
        // The field is static, so a result stored by an earlier activity in the same run would
        // still be there; clearing it lets the first test expect no latestQuote extra.
        SplashActivity.mQuoteResult = null;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        idle(1900);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.pause();
        // 1900 + 500 ms is past two seconds, yet nothing may start while paused, so the wait does
        // not finish in the background.
        idle(500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        splash.resume();
        // After resuming, 2100 ms is enough for the Welcome screen to start.
        idle(2100);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getParcelableExtra("latestQuote"));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashHandsThisDevicesLatestQuoteToWelcome() throws Exception {
        setAndroidId(DEVICE);
        QuoteResult mine = quote(DEVICE, "robolectric");
        // A newer quote for a different device must not replace this device's latest quote.
        quote("another0device00", "robolectric");
        LatestQuoteResult latest = launch().getParcelableExtra("latestQuote");
        assertEquals(mine.getUid(), latest.getQuoteId());
        assertEquals(String.valueOf(mine.getQuote()), latest.getQuoteAmount());
        // No sale has been made, so the service number is still the server's default "na".
        assertEquals("na", latest.getServiceNumber());
        assertTrue(ShadowLog.getLogsForTag("Retrofit").isEmpty()); // a release build logs no requests
    }
}
