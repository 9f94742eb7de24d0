package in.solralio.diagnose.diagnosetest;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.utils.CommonConstants;

/**
 * Runs the automated hardware checks (Bluetooth, battery, Wi-Fi and GPS) and reports each result
 * once per runAllTest to the OnTestResultListener. start() must run before runAllTest, because the
 * battery check reads the status the receiver registered there has received.
 */
public class AutoDiagnoseManager implements CommonConstants {

    private Context mContext;

    private OnTestResultListener mListener;

    /**
     * The latest ACTION_BATTERY_CHANGED; registering returns the sticky one at once. Null when the
     * device never sent one.
     */
    private Intent mBatteryStatus;

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBatteryStatus = intent;
        }
    };

    public AutoDiagnoseManager(Context context, OnTestResultListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setTestCompleteListener(OnTestResultListener listener) {
        mListener = listener;
    }

    public void start() {
        mBatteryStatus = mContext.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void stop() {
        mContext.unregisterReceiver(mBatteryReceiver);
    }

    public void runAllTest() {
        // Bluetooth and Wi-Fi pass only when the radio exists and is switched on.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        report(ID_TEST_BLUETOOTH, TEST_NAME_BLUETOOTH, "Bluetooth", bluetoothAdapter != null,
                bluetoothAdapter != null && bluetoothAdapter.isEnabled());

        boolean batteryPresent = mBatteryStatus != null
                && mBatteryStatus.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        report(ID_TEST_BATTERY, TEST_NAME_BATTERY, "Battery", batteryPresent, batteryPresent
                && mBatteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0) == BatteryManager.BATTERY_HEALTH_GOOD);

        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        report(ID_TEST_WIFI, TEST_NAME_WIFI, "Wi-Fi", wifiManager != null,
                wifiManager != null && wifiManager.isWifiEnabled());

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean hasGps = locationManager != null
                && locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        report(ID_TEST_GPS, TEST_NAME_GPS, "GPS", hasGps,
                hasGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    private void report(int testId, String uniqueName, String name, boolean isAvailable, boolean isPassed) {
        DiagnoseTest test = new DiagnoseTest();
        test.testId = testId;
        test.testUniqueName = uniqueName;
        test.testName = name;
        test.testDescription = name;
        test.isHardwareAvailable = isAvailable;
        test.automatedResult = isPassed;
        test.isTestRunning = false;
        if (mListener != null) {
            mListener.onTestComplete(test);
        }
    }

    public interface OnTestResultListener {
        void onTestComplete(DiagnoseTest testResult);
    }
}
