package in.solralio.diagnose.main;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator ResetPhoneFragment asks the user to enable; its policy (res/xml) allows
 * wiping the data, which the factory reset needs.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
