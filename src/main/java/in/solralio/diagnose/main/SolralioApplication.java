/*
 * Application subclass of App that adds two static ints and a one-value enum; its onCreate only
 * calls App's.
 */
package in.solralio.diagnose.main;

import in.solralio.api.client.util.App;

public class SolralioApplication extends App {

    public static int GENERAL_TRACKER = 0;
    public static int ALTERNATE = 2;
    public enum TrackerName {
        APP_TRACKER,
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
