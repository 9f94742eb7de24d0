package in.solralio.diagnose.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * IMEIs and SIM slots of this device, read when getInstance is called. An IMEI the system does not
 * give is null.
 */
public class TelephonyInfo {

    private static final String TAG = "TelephonyInfo";

    private String mImeiSIM1;
    private String mImeiSIM2;
    private boolean mIsDualSIM;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        TelephonyInfo info = new TelephonyInfo();
        info.mImeiSIM1 = readImei(telephonyManager, 0);
        // Slot counts exist from Marshmallow; older releases are taken as single SIM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && telephonyManager.getPhoneCount() > 1) {
            info.mIsDualSIM = true;
            info.mImeiSIM2 = readImei(telephonyManager, 1);
        }
        return info;
    }

    private static String readImei(TelephonyManager telephonyManager, int slot) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei(slot);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return telephonyManager.getDeviceId(slot);
            }
            return slot == 0 ? telephonyManager.getDeviceId() : null;
        } catch (SecurityException e) {
            Log.w(TAG, "IMEI of slot " + slot + " refused: " + e.getMessage());
            return null;
        }
    }

    public String getImeiSIM1() {
        return mImeiSIM1;
    }

    public String getImeiSIM2() {
        return mImeiSIM2;
    }

    public boolean isDualSIM() {
        return mIsDualSIM;
    }

    /**
     * True when a SIM is in and ready to use.
     */
    public static boolean checkIsSimExists(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Logs every method this device's TelephonyManager offers, to see its vendor's SIM methods.
     */
    public static void printTelephonyManagerMethodNamesForThisDevice(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        for (Method method : telephonyManager.getClass().getMethods()) {
            Log.v(TAG, method.getName() + Arrays.toString(method.getParameterTypes()));
        }
    }
}
