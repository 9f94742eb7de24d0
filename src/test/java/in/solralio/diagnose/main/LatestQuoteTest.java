/*
 * Tests the quote screen that WelcomeActivity shows once its done button is clicked, backed by a
 * stub server from the rule. The setup step fixes the Android id, has TestSupport.quote create a
 * quote for it, launches the activity, clicks done and waits for the reply. Report downloads are
 * checked through the shadowed DownloadManager: the request it receives, then a completion
 * broadcast after the shadow status is set. The factory reset path goes through
 * FactoryResetActivity, the device-admin request and its answer, and the wipe confirmation.
 * askForAdmin fills the reset and policy fields, so a test must call it before reading them.
 */
package in.solralio.diagnose.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import in.solralio.diagnose.R;
import in.solralio.diagnose.TestSupport;
import in.solralio.diagnose.api.APIConstants;
import in.solralio.diagnose.api.response.QuoteResult;
import in.solralio.stubserver.StubServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import static in.solralio.diagnose.TestSupport.idle;
import static in.solralio.diagnose.TestSupport.launch;
import static in.solralio.diagnose.TestSupport.quote;
import static in.solralio.diagnose.TestSupport.setAndroidId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LatestQuoteTest {

    /**
     * The same fixed Android id goes to the device and to the quote request, so the quote the
     * screen loads is the one held in the quote field.
     */
    private static final String DEVICE = "a1b2c3d4e5f60718";

    /**
     * The rule's server field can be replaced, which the tests below do to change what the server
     * knows.
     */
    @Rule
    public TestSupport.Server server = new TestSupport.Server();

    private QuoteResult quote;
    private WelcomeActivity welcome;
    private ShadowDownloadManager downloads;
    /**
     * Set only by askForAdmin.
     */
    private ActivityController<FactoryResetActivity> reset;
    private ShadowDevicePolicyManager policy;

    @Before
    public void latestQuotePage() throws Exception {
        // Croutons sit in a static queue, so messages left by an earlier test are cleared before
        // they can match shows().
        Crouton.cancelAllCroutons();
        setAndroidId(DEVICE);
        quote = quote(DEVICE, "robolectric");
        welcome = Robolectric.buildActivity(WelcomeActivity.class, launch()).setup().get();
        welcome.findViewById(R.id.btn_done).performClick();
        // Gives the quote request time to return and fill the screen.
        idle(500);
        // The shadow records every request enqueued with the download manager.
        downloads = shadowOf((DownloadManager) welcome.getSystemService(Activity.DOWNLOAD_SERVICE));
    }

    private void downloadReport() {
        welcome.findViewById(R.id.btn_download_report).performClick();
        idle(500);
    }

    private boolean shows(String text) {
        // Searches the whole decor view, not only the content layout.
        return TestSupport.shows(welcome.getWindow().getDecorView(), text);
    }

    /** Once the messages before have gone (3 s each), the download manager tells of the download's end. */
    private void downloadEnds(DownloadManager.Request request, int status) {
        idle(4000);
        // Setting the status changes only the shadow request; the broadcast that follows is what
        // makes the screen read it.
        shadowOf(request).setStatus(status);
        welcome.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(1000);
    }

    @Test
    public void showsTheQuoteAndDownloadsItsReport() {
        // No pickup has been booked yet, so the service number shows "na".
        assertEquals("na", ((TextView) welcome.findViewById(R.id.txtServiceNumber)).getText().toString());
        // The quote is shown as the server's value prefixed with "INR ".
        assertEquals("INR " + quote.getQuote(), ((TextView) welcome.findViewById(R.id.txtQuote)).getText().toString());
        downloadReport();
        assertTrue(shows(welcome.getString(R.string.toast_report_download_start)));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The report URI is the stub server's base URL plus the report path, with the quote's uid
        // as the id parameter.
        assertEquals(Uri.parse(server.server.getBaseUrl() + APIConstants.REPORT_DOWNLOAD_URL + "?id=" + quote.getUid()),
                shadowOf(request).getUri());

        String done = "Report downloaded successfully and saved at location ";
        // A failed download must not show the success message.
        downloadEnds(request, DownloadManager.STATUS_FAILED);
        assertFalse(shows(done));
        // The destination is set before the success broadcast, so the expected message is the
        // fixed text followed by this URI.
        request.setDestinationUri(Uri.parse("file:///sdcard/Download/report.html"));
        downloadEnds(request, DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(shows(done + "file:///sdcard/Download/report.html"));
    }

    @Test
    public void aQuoteTheServerDoesNotKnowOrNoServerGivesNoDownload() throws Exception {
        // A freshly started stub server replaces the one that issued the quote.
        server.server.stop();
        server.server = StubServer.start();
        downloadReport();
        assertTrue(shows(welcome.getString(R.string.toast_report_download_error)));

        // With no server at all, the error arrives as a toast instead.
        server.server.stop();
        downloadReport();
        assertEquals(welcome.getString(R.string.toast_report_download_error), ShadowToast.getTextOfLatestToast());
        // Neither refusal enqueues a download.
        assertEquals(0, downloads.getRequestCount());
    }

    /** Reset phone here, then on the reset screen: the system's device-admin screen opens, then answers. */
    private ComponentName askForAdmin(int answer) {
        welcome.findViewById(R.id.btn_reset_phone).performClick();
        // The reset screen is built from the intent that the welcome screen started.
        reset = Robolectric.buildActivity(FactoryResetActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
        policy = shadowOf(reset.get().getSystemService(DevicePolicyManager.class));
        reset.get().findViewById(R.id.btn_reset_phone).performClick();
        IntentForResult asked = shadowOf(reset.get()).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());
        ComponentName admin = asked.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        // Stopping the activity mimics leaving for the system's device-admin screen.
        reset.pause().stop();
        // The admin is made active only for a positive answer, and before the result is delivered,
        // so the screen sees the admin state that matches the answer.
        if (answer == Activity.RESULT_OK) policy.setActiveAdmin(admin);
        reset.restart(); // back on screen: the result comes after onStart, before onResume
        shadowOf(reset.get()).receiveResult(asked.intent, answer, null);
        reset.resume();
        idle(100);
        return admin;
    }

    @Test
    public void resetPhoneAsksForAdminConfirmsThenWipes() throws Exception {
        ComponentName admin = askForAdmin(Activity.RESULT_OK);
        // The admin being requested is the app's DeviceAdmin receiver.
        assertEquals(new ComponentName(reset.get(), DeviceAdmin.class), admin);
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin);
        // Reads the receiver's device-admin metadata from the manifest and requires that it
        // declares the wipe-data policy; get(0) expects at least one matching receiver.
        assertTrue(new DeviceAdminInfo(reset.get(), reset.get().getPackageManager()
                .queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA).get(0))
                .usesPolicy(DeviceAdminInfo.USES_POLICY_WIPE_DATA));

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // No wipe has happened before the positive button is pressed.
        assertEquals(0, policy.getWipeCalledTimes());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Exactly one wipe follows the confirmation.
        assertEquals(1, policy.getWipeCalledTimes());
    }

    @Test
    public void refusedAdminWipesNothing() {
        askForAdmin(Activity.RESULT_CANCELED);
        // A refused admin request brings up no confirmation dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, policy.getWipeCalledTimes());
    }
}
