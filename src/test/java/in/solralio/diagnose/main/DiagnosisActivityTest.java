/*
 * Tests the automated diagnosis screen, built with an Overview whose unique device id is "dev-1".
 * Robolectric shadows set Bluetooth, Wi-Fi, battery and GPS state before the activity starts.
 * rows() reads the progress text and the four result rows. next() presses Next and turns the
 * summary handed to ButtonsCalibrateActivity into testId -> "automatedResult isHardwareAvailable".
 * GPS is the check that asks the user: with the provider off but the GPS feature present, a dialog
 * offers the location settings. The tests cover GPS turned on in settings, GPS left off, GPS
 * turned on before answering, and missing hardware, where nothing is asked.
 */
package in.solralio.diagnose.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import static in.solralio.diagnose.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Returns the controller unstarted so each test chooses how far to drive the lifecycle. The
     * overview carries only the device id, which next() expects back in the summary.
     */
    private ActivityController<DiagnosisActivity> build() {
        Overview overview = new Overview();
        overview.setUniqueDeviceId("dev-1");
        return Robolectric.buildActivity(DiagnosisActivity.class,
                new Intent(app, DiagnosisActivity.class).putExtra("overview", overview));
    }

    private static String rows(Activity a) {
        ListView list = a.findViewById(R.id.listAutomatedTests);
        String rows = ((TextView) a.findViewById(R.id.txtProgress)).getText() + ":";
        // Reads four rows through the adapter's getView, so the result looks like "Running 4/4:
        // SUCCESS SUCCESS SUCCESS FAILED".
        for (int i = 0; i < 4; i++) {
            rows += " " + ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtResult)).getText();
        }
        return rows;
    }

    /** Next's summary, parcelled as the system hands it on: testId -> "passed hardwarePresent"; each keeps its icon. */
    private static Map<Integer, String> next(Activity a) {
        // Next must be visible before it is pressed; the first test shows it stays invisible while
        // GPS is still failing.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_next).getVisibility());
        a.findViewById(R.id.btn_next).performClick();
        Intent intent = TouchCalibrationActivityTest.next(a, ButtonsCalibrateActivity.class);
        Summary summary = intent.getParcelableExtra("summary");
        assertEquals("dev-1", summary.getDeviceId());
        Map<Integer, String> tests = new HashMap<>();
        for (DiagnoseTest t : summary.getDiagnoseTests()) {
            // Every test must keep a non-zero image id through parcelling.
            assertNotEquals(0, t.testImageId);
            tests.put(t.testId, t.automatedResult + " " + t.isHardwareAvailable);
        }
        return tests;
    }

    @Test
    public void checksRunAndGpsTurnedOnInSettingsPasses() {
        BluetoothAdapter.getDefaultAdapter().enable();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);

        // Stopping after create and start lets the test see all four rows still RUNNING at 0/4.
        // After postCreate, resume, visible and idle(100), all four have finished.
        ActivityController<DiagnosisActivity> controller = build().create().start();
        DiagnosisActivity a = controller.get();
        assertEquals("Running 0/4: RUNNING RUNNING RUNNING RUNNING", rows(a));
        controller.postCreate(null).resume().visible();
        idle(100);
        // The fourth row fails because the GPS provider is off although the feature is present,
        // and Next stays hidden while the dialog is up.
        assertEquals("Running 4/4: SUCCESS SUCCESS SUCCESS FAILED", rows(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_next).getVisibility());

        // The positive answer opens ACTION_LOCATION_SOURCE_SETTINGS. The provider is then switched
        // on before the result comes back, as a user would do in settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Pause, result and resume follow the order in which Android returns from another
        // activity. The result code is RESULT_CANCELED, so the passing row depends on the GPS
        // state read again, not on the code.
        controller.pause();
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle(100);
        assertEquals("Running 4/4: SUCCESS SUCCESS SUCCESS SUCCESS", rows(a));
        // All four ids pass with their hardware present, including 120, the GPS check that failed
        // before.
        assertEquals(Map.of(100, "true true", 101, "true true", 102, "true true", 120, "true true"), next(a));
    }

    @Test
    public void gpsStillOffAfterSettingsIsHandedOnAsFailedWithoutAskingAgain() {
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        ActivityController<DiagnosisActivity> controller = build().setup();
        DiagnosisActivity a = controller.get();
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent settings = shadowOf(a).getNextStartedActivity();
        // Here the activity is also stopped and then restarted, the longer way back from settings,
        // and GPS stays off.
        controller.pause().stop();
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        idle(100);
        // The dialog must not be showing after the return. GPS is handed on as failed, but with
        // its hardware present.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("false true", next(a).get(120));
    }

    @Test
    public void gpsTurnedOnWhileAskedPassesWithoutOpeningSettings() {
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        DiagnosisActivity a = build().setup().get();
        idle(100);
        // GPS comes on while the dialog is open, so the positive answer finds it enabled and 120
        // is handed on as passed.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        assertEquals("true true", next(a).get(120));
    }

    @Test
    public void missingHardwareFailsWithoutAskingForGps() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With the GPS provider removed there is nothing to turn on, so no dialog is expected.
        shadowOf(location).removeProvider(LocationManager.GPS_PROVIDER);
        DiagnosisActivity a = build().setup().get();
        idle(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Map<Integer, String> tests = next(a);
        for (int id : new int[] {101, 102, 120}) assertEquals("false false", tests.get(id));
    }
}
