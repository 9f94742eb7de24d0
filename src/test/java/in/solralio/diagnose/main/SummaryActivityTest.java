/*
 * Robolectric tests of the summary screen that follows CheckReportActivity: what it shows from the
 * Summary and the phone, and where submitting leads. A model the server does not know leads to the
 * gadget-not-found page. With the server stopped, the quote goes to the SMS screen. A request that
 * came from another app ends with a broadcast carrying the quote. The helpers build a Summary from
 * an Overview and DiagnoseTests and go through CheckReportActivity's Next to get the real Intent.
 * They then poll the looper until a fragment or view appears. Each test sets the Android id to
 * "dev-1" first and shapes the shared TelephonyManager shadow before opening the screen.
 */
package in.solralio.diagnose.main;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import in.solralio.diagnose.R;
import in.solralio.diagnose.TestSupport;
import in.solralio.diagnose.main.ui.GadgetNotFoundFragment;
import in.solralio.diagnose.main.ui.QuoteViaSmsFragment;
import in.solralio.diagnose.model.CameraDiagnoseTest;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.DiagnoseTest.DiagnoseTestType;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    /**
     * The application's TelephonyManager; tests set IMEIs, phone count, SIM state and the
     * read-phone-state permission on its shadow before the summary is built.
     */
    private final TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);

    @Before
    public void setUp() {
        TestSupport.setAndroidId("dev-1");
    }

    /**
     * The manufacturer is always "robolectric"; found is 1 or 0. In these tests the model "Nokia
     * 3310" leads to the gadget-not-found page, while "robolectric" gets a quote.
     */
    static Overview overview(String model, int found) {
        Overview o = new Overview();
        o.setManufacturer("robolectric");
        o.setModel(model);
        o.setDeviceFound(found);
        return o;
    }

    static DiagnoseTest test(int id, DiagnoseTestType type, boolean auto, boolean semi, boolean manual) {
        // Camera tests are built as CameraDiagnoseTest so callers can cast them and set
        // camImageUri.
        DiagnoseTest t = type == DiagnoseTestType.TEST_TYPE_CAMERA ? new CameraDiagnoseTest() : new DiagnoseTest();
        t.testId = id;
        // Name and unique name are both "test" + id, for example "test103", the text checked in
        // the result rows and the key checked in the diagnosis JSON.
        t.testUniqueName = t.testName = "test" + id;
        t.diagnoseTestType = type;
        t.automatedResult = auto;
        t.semiAutomatedResult = semi;
        t.manualResult = manual;
        return t;
    }

    /** Opens the summary with the Intent CheckReportActivity starts on Next, these tests behind. */
    static SummaryActivity summary(Overview overview, DiagnoseTest... tests) {
        Summary summary = new Summary();
        summary.setOverview(overview);
        for (DiagnoseTest t : tests) {
            summary.addTest(t);
        }
        // CheckReportActivity receives the Summary as its "summary" extra, just as it would from
        // the step before it.
        CheckReportActivity report = Robolectric.buildActivity(CheckReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckReportActivity.class).putExtra("summary", summary)).setup().get();
        report.findViewById(R.id.btn_next).performClick();
        // If Next started nothing, getNextStartedActivity gives null and building the summary
        // fails here.
        return Robolectric.buildActivity(SummaryActivity.class, shadowOf(report).getNextStartedActivity()).setup().get();
    }

    /** Runs the looper, real time passing too, until the container shows a {@code type}; gives it. */
    static <T> T shown(FragmentActivity a, Class<T> type) {
        // At most 500 rounds of 50 ms; the loop gives up silently, and type.cast(null) returns
        // null, so a fragment that never appears reaches the caller as null.
        for (int i = 0; i < 500 && !type.isInstance(a.getSupportFragmentManager().findFragmentById(R.id.container)); i++) {
            TestSupport.idle(50);
        }
        return type.cast(a.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    static String text(FragmentActivity a, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Delivers the parts one by one: the screen stays until the last, then goes home. */
    private static void deliverEachPartThenHome(SummaryActivity a, List<PendingIntent> parts) throws Exception {
        for (PendingIntent part : parts) {
            // Before each part is delivered, no screen may have started, so the activity waits for
            // the last part.
            assertNull(shadowOf(a).getNextStartedActivity());
            // Sent with no result code, which the delivery receiver must accept.
            part.send();
            // Lets the receiver registered for the delivery run before the next check.
            TestSupport.idle(50);
        }
        assertWentHome(a);
    }

    static void assertWentHome(FragmentActivity a) {
        // WelcomeActivity is the "home" every finished path returns to.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    /** The first row of a table: its text and the resource of its mark. */
    private static String row(SummaryActivity a, int table) {
        // Only the first child is read, so each table's first row is the one checked.
        TextView row = (TextView) ((ViewGroup) a.findViewById(table)).getChildAt(0);
        // Index 0 of getCompoundDrawables is the left drawable. The result looks like "test103 "
        // followed by the drawable's resource id.
        return row.getText() + " " + shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private static int cameraMark(SummaryActivity a, int container) {
        // The front and rear containers each hold a view with the id cameraCheck, so the lookup is
        // scoped to the given container.
        return shadowOf(((ImageView) a.findViewById(container).findViewById(R.id.cameraCheck)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void summaryShowsDeviceImeisTestsAndCameras() throws Exception {
        shadowOf(phone).setPhoneCount(2);
        shadowOf(phone).setImei(0, "350000000000001");
        shadowOf(phone).setImei(1, "350000000000002");
        // A real 40 by 40 JPEG in the cache directory gives the front camera a picture that can be
        // decoded and shown.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "front.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CameraDiagnoseTest front = (CameraDiagnoseTest) test(106, DiagnoseTestType.TEST_TYPE_CAMERA, false, true, false);
        front.camImageUri = photo.getPath();
        CameraDiagnoseTest rear = (CameraDiagnoseTest) test(107, DiagnoseTestType.TEST_TYPE_CAMERA, false, false, false);
        // The rear picture path names a file that does not exist.
        rear.camImageUri = photo.getPath() + ".missing";
        SummaryActivity a = summary(overview("robolectric", 1), front, rear,
                test(103, DiagnoseTestType.TEST_TYPE_BTN, false, false, true),
                test(120, DiagnoseTestType.TYPE_TYPE_OTHER, false, false, false));
        // Waits, up to 500 rounds of 50 ms, until the camera mark is shown before reading any
        // view.
        for (int i = 0; i < 500 && !a.findViewById(R.id.cameraCheck).isShown(); i++) {
            TestSupport.idle(50);
        }

        assertEquals(" : ROBOLECTRIC", text(a, R.id.txtManufacturer));
        // overview() sets no condition, yet the screen is expected to show Good.
        assertEquals(" : Good", text(a, R.id.txtPhysicalCondition));
        assertEquals(" : 350000000000001", text(a, R.id.txtImei1));
        assertEquals(" : 350000000000002", text(a, R.id.txtImei2));
        assertTrue(a.findViewById(R.id.rowImei2).isShown());
        // Test 103 passed only manually and still gets the success mark.
        assertEquals("test103 " + R.drawable.ic_test_success, row(a, R.id.btnViewContainer));
        assertEquals("test120 " + R.drawable.ic_test_failed, row(a, R.id.deviceFuncMeasured));
        // No accessory test was added, yet the accessory table's first row is Data cable with the
        // failed mark.
        assertEquals("Data cable " + R.drawable.ic_test_failed, row(a, R.id.accessaryTable));
        // The front camera passed semi-automatically, so its mark is the success one and its photo
        // is loaded.
        assertEquals(R.drawable.ic_camera_test_success, cameraMark(a, R.id.frontCamContainer));
        assertTrue(((ImageView) a.findViewById(R.id.imageFrontCam)).getDrawable() != null);
        // The rear camera has no result and a missing file, so its mark is the failed one.
        assertEquals(R.drawable.ic_camera_test_failed, cameraMark(a, R.id.rearCamContainer));
        assertTrue(a.findViewById(R.id.btn_submit).isShown());
    }

    @Test
    public void unfoundDeviceOffersNoQuoteAndRefusedImeiIsNotFound() {
        // Without the permission, the IMEI cannot be read.
        shadowOf(phone).setReadPhoneStatePermission(false);
        SummaryActivity a = summary(overview("robolectric", 0));
        assertEquals(" : Not Found", text(a, R.id.txtImei1));
        assertEquals(View.GONE, a.findViewById(R.id.rowImei2).getVisibility());
        // With deviceFound 0, no quote can be asked for, so the submit button is gone.
        assertEquals(View.GONE, a.findViewById(R.id.btn_submit).getVisibility());
        // The front camera container is gone when no camera test was given.
        assertEquals(View.GONE, a.findViewById(R.id.frontCamContainer).getVisibility());
    }

    @Test
    public void unknownModelShowsGadgetNotFoundWhoseButtonGoesHome() {
        SummaryActivity a = summary(overview("Nokia 3310", 1));
        a.findViewById(R.id.btn_submit).performClick();
        // Waits for the fragment; the home button is only found once it is in the container.
        shown(a, GadgetNotFoundFragment.class);
        a.findViewById(R.id.btn_home).performClick();
        assertWentHome(a);
    }

    /** Robolectric has no SMS service; a do-nothing one lets SmsManager divide messages. */
    private void offline() {
        // With the quote server stopped, the quote request fails, and the tests below expect that
        // to lead to the SMS screen.
        server.server.stop();
        // A deep proxy answers every ISms call with default values.
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
    }

    /** Offline, the quote for a known device goes to the SMS screen. */
    private SummaryActivity bySms() {
        offline();
        SummaryActivity a = summary(overview("robolectric", 1));
        a.findViewById(R.id.btn_submit).performClick();
        shown(a, QuoteViaSmsFragment.class);
        return a;
    }

    @Test
    public void offlineQuoteGoesBySmsAndHomeOnceEveryPartIsDelivered() throws Exception {
        SummaryActivity a = bySms();
        // The charge warning is formatted with 2, the number of messages the quote is split into;
        // the next test reads a second sent part.
        assertEquals(a.getString(R.string.txt_warn_sms_charge, 2), text(a, R.id.txtWarnSms));
        EditText number = a.findViewById(R.id.editMob);
        // A five-digit number is refused with a toast, and nothing is sent.
        number.setText("98765");
        a.findViewById(R.id.btn_sms_quote).performClick();
        assertEquals(a.getString(R.string.toast_enter_valid_mob_number), ShadowToast.getTextOfLatestToast());
        number.setText("9876543210");
        // A valid number with no SIM card is refused too.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        a.findViewById(R.id.btn_sms_quote).performClick();
        assertEquals(a.getString(R.string.toast_sim_card_not_exists), ShadowToast.getTextOfLatestToast());

        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        a.findViewById(R.id.btn_sms_quote).performClick();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // Every SMS quote goes to this fixed number.
        assertEquals("5550100100", sms.getDestinationAddress());
        // Joined back together, the parts form one JSON object whose smsNum is the number the user
        // typed.
        assertEquals("9876543210", new JSONObject(String.join("", sms.getParts())).getString("smsNum"));
        deliverEachPartThenHome(a, sms.getDeliveryIntents());
    }

    @Test
    public void aPartThatFailsToSendEndsTheWaitAndSendingAgainCountsAfresh() throws Exception {
        SummaryActivity a = bySms();
        ((EditText) a.findViewById(R.id.editMob)).setText("9876543210");
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        a.findViewById(R.id.btn_sms_quote).performClick();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The first part is sent and delivered; the second fails with no service.
        sms.getSentIntents().get(0).send(Activity.RESULT_OK);
        sms.getDeliveryIntents().get(0).send();
        sms.getSentIntents().get(1).send(SmsManager.RESULT_ERROR_NO_SERVICE);
        TestSupport.idle(50);
        // A failed part shows the not-sent toast and closes the waiting dialog without waiting for
        // the other parts.
        assertEquals(a.getString(R.string.toast_sms_not_sent), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Sending again needs every part of the new message delivered before going home; the part
        // delivered before does not count toward it.
        a.findViewById(R.id.btn_sms_quote).performClick();
        deliverEachPartThenHome(a, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDeliveryIntents());
    }

    @Test
    public void anotherAppsRequestEndsWithTheQuoteBroadcastBack() throws Exception {
        Overview overview = overview("robolectric", 1);
        // A launchFromOther of 1 marks the request as coming from another app.
        overview.setLaunchFromOther(1);
        // The image url points at the running test server.
        overview.setProductImgUrl(server.server.getBaseUrl() + "/device/image.png?model=robolectric");
        ComponentName diagnosis = new ComponentName("in.solralio.diagnose", DiagnosisActivity.class.getName());
        // DiagnosisActivity must be exported so another app can start it by component name.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(diagnosis, 0).exported);
        DiagnosisActivity d = Robolectric.buildActivity(DiagnosisActivity.class,
                new Intent().setComponent(diagnosis).putExtra("overview", overview)).setup().get();
        // Back on DiagnosisActivity finishes it without opening any screen of this app.
        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());

        SummaryActivity a = summary(overview);
        a.findViewById(R.id.btn_submit).performClick();
        // Polls, up to 500 rounds of 50 ms, until the summary finishes after the quote arrives.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            TestSupport.idle(50);
        }
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("in.solralio.SELL_QUERY_INTENT", broadcast.getAction());
        // The quote goes back as JSON text in the quote_result extra of the first broadcast.
        JSONObject quote = new JSONObject(broadcast.getStringExtra("quote_result"));
        assertEquals("robolectric", quote.getString("productName"));
        assertEquals(overview.getProductImgUrl(), quote.getString("productImage"));
        assertTrue(quote.getInt("q") > 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachTestIsSentWithItsResultCode() throws Exception {
        offline();
        SummaryActivity a = summary(overview("robolectric", 1),
                test(103, DiagnoseTestType.TEST_TYPE_BTN, true, false, true),
                test(104, DiagnoseTestType.TEST_TYPE_BTN, false, true, true),
                test(105, DiagnoseTestType.TYPE_TYPE_OTHER, false, false, true),
                test(120, DiagnoseTestType.TYPE_TYPE_OTHER, false, false, false));
        a.findViewById(R.id.btn_submit).performClick();
        JSONObject codes = new JSONObject(shown(a, QuoteViaSmsFragment.class).getArguments().getString("arg_quote"))
                .getJSONObject("diagnosis");
        // Each test's code is 1, 2 or 3 for the first true result among automated, semi-automated
        // and manual, or 0 when none is true. For example, test103 (automated and manual) gives 1,
        // test104 (semi-automated and manual) gives 2, test105 (manual only) gives 3, and test120
        // (none) gives 0.
        assertEquals("1 2 3 0", codes.get("test103") + " " + codes.get("test104") + " " + codes.get("test105") + " " + codes.get("test120"));
    }
}
