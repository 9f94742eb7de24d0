/*
 * Robolectric tests of the three-page welcome pager that follows the splash. Each step checks the
 * page, the filled indicator dot and the button label, then presses the button. The last page
 * starts DiagnosisActivity with an Overview. When the server holds a quote for this device, the
 * report-download button is shown and page 1's button offers a new quote that leads straight to
 * diagnosis. An unknown model shows the no-device message in red, with the default picture, and
 * the device is marked not found. welcome() sets the Android id and opens WelcomeActivity with the
 * Intent launch() gives.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.TestSupport;
import in.solralio.diagnose.model.Overview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static in.solralio.diagnose.TestSupport.idle;
import static in.solralio.diagnose.TestSupport.launch;
import static in.solralio.diagnose.TestSupport.quote;
import static in.solralio.diagnose.TestSupport.setAndroidId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Android id of the device under test; quotes are filed under it and the Overview carries it
     * on.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    private WelcomeActivity welcome() {
        setAndroidId(DEVICE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup().get();
        // Lets the screen finish its startup work before the first check.
        idle(1000);
        return welcome;
    }

    /** Checks the pager's page, the indicator's filled dot and the button's words; then presses the button. */
    private static void step(WelcomeActivity welcome, int page, int words) {
        assertEquals(page, ((ViewPager) welcome.findViewById(R.id.pager)).getCurrentItem());
        Canvas canvas = new Canvas();
        // The indicator is drawn into a bare Canvas so the shadow can record its circles in
        // drawing order.
        welcome.findViewById(R.id.indicator).draw(canvas);
        for (int dot = 0; dot < 3; dot++) {
            // Only the circle whose index equals the page is filled; for page 1, the dots read
            // unfilled, filled, unfilled.
            assertEquals(dot == page, shadowOf(canvas).getDrawnCircle(dot).paint.getStyle() == Paint.Style.FILL);
        }
        Button button = welcome.findViewById(R.id.btn_done);
        assertEquals(welcome.getString(words), button.getText().toString());
        button.performClick();
        // Gives the page change 500 ms before the next check.
        idle(500);
    }

    private static Overview diagnosisOverview(WelcomeActivity welcome) {
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(DiagnosisActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        return next.getParcelableExtra("overview");
    }

    @Test
    public void threePagesThenDiagnosisOfAKnownDevice() {
        WelcomeActivity welcome = welcome();
        // With no quote, the download button is not in the layout at all, which is different from
        // being hidden.
        assertNull(welcome.findViewById(R.id.btn_download_report));
        step(welcome, 0, R.string.btn_next);
        step(welcome, 1, R.string.btn_next);
        ImageView image = welcome.findViewById(R.id.imageView1);
        // For a known model, page 2's picture is something other than the default img_overview.
        assertNotEquals(R.drawable.img_overview, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(welcome.getString(R.string.txt_message_ready_to_start),
                ((TextView) welcome.findViewById(R.id.txtDescription1)).getText().toString());
        step(welcome, 2, R.string.btn_get_started);
        Overview overview = diagnosisOverview(welcome);
        assertTrue(overview.isDeviceFound());
        // The Overview carries the Android id set in welcome().
        assertEquals(DEVICE, overview.getUniqueDeviceId());
    }

    @Test
    public void latestQuoteTakesThePlaceOfWhatWeCheck() throws Exception {
        quote(DEVICE, "robolectric");
        WelcomeActivity welcome = welcome();
        assertTrue(welcome.findViewById(R.id.btn_download_report).isShown());
        step(welcome, 0, R.string.btn_next);
        // With a quote, page 1's button reads take-new-quote and leads to diagnosis without
        // showing page 2.
        step(welcome, 1, R.string.btn_take_new_quote);
        assertNotNull(diagnosisOverview(welcome));
    }

    @Test
    public void unknownModelShowsNoDeviceFound() {
        ShadowBuild.setModel("Nokia 3310");
        WelcomeActivity welcome = welcome();
        ((ViewPager) welcome.findViewById(R.id.pager)).setCurrentItem(2);
        idle(500);
        TextView description = welcome.findViewById(R.id.txtDescription1);
        assertEquals(welcome.getString(R.string.txt_message_no_device_found), description.getText().toString());
        // 0xFFFF0000 is opaque red.
        assertEquals(0xFFFF0000, description.getCurrentTextColor());
        ImageView image = welcome.findViewById(R.id.imageView1);
        // An unknown model keeps the default picture.
        assertEquals(R.drawable.img_overview, shadowOf(image.getDrawable()).getCreatedFromResId());
        welcome.findViewById(R.id.btn_done).performClick();
        assertFalse(diagnosisOverview(welcome).isDeviceFound());
    }
}
