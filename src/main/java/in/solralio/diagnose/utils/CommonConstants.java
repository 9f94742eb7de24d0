/*
 * Shared constant pool: three argument key strings, an int TRUE of 1, integer ids for device tests
 * (100 to 124) and accessory checks (217 to 221), and lowercase string names for tests and
 * accessories. Fields declared in an interface are implicitly public static final, so any
 * implementing class or static import can read them unqualified.
 */
package in.solralio.diagnose.utils;

public interface CommonConstants {

    /**
     * Keys are plain strings, so the code that stores a value and the code that reads it must use
     * the same constant to match.
     */
    String ARG_LATEST_QUOTE = "latestQuote";
    String ARG_OVERVIEW = "overview";
    String ARG_SUMMARY = "summary";
    /**
     * Boolean true expressed as the int 1.
     */
    int TRUE = 1;

    //Ids
    int ID_TEST_WIFI = 100;
    /**
     * Test ids are consecutive from 100 to 124 with no repeats, so the next free value in this run
     * is 125.
     */
    int ID_TEST_BLUETOOTH = 101;
    int ID_TEST_BATTERY = 102;
    int ID_TEST_VOLUME_KEY_UP = 103;
    int ID_TEST_VOLUME_KEY_DOWN = 104;
    int ID_TEST_TOUCH = 105;
    int ID_TEST_FRONT_CAM = 106;
    int ID_TEST_REAR_CAM = 107;
    int ID_TEST_SCREENSHOT = 108;
    int ID_TEST_SPEAKER = 109;
    int ID_TEST_MICROPHONE = 110;
    int ID_TEST_AUDIO_JACK = 111;
    int ID_TEST_VIBRATOR = 112;
    int ID_TEST_SCREEN_BROKEN = 113;
    int ID_SUDDEN_SHUT_DOWN = 114;
    int ID_SHORT_BATTERY_DAMAGE = 115;
    int ID_TEST_WATER_DAMAGE = 116;
    int ID_CHARGING_ISSUE = 117;
    int ID_DISPLAY_TOUCH = 118;
    int ID_DEAD_PIXEL = 119;
    int ID_TEST_GPS = 120;
    int ID_TEST_PROXIMITY = 121;
    int ID_CONNECTIVITY_ISSUE = 122;
    int ID_POWER_BUTTON = 123;
    int ID_HOME_BUTTON = 124;

    // Accessories
    int ID_ACC_DATA_CABLE = 217;
    /**
     * Accessory ids form a separate run, 217 to 221, well apart from the test ids.
     */
    int ID_ACC_CHARGER = 218;
    int ID_ACC_EARPHONE = 219;
    int ID_ACC_BOX = 220;
    int ID_ACC_BILL = 221;

    /**
     * Name strings are lowercase with underscores and all differ from one another, so each can be
     * told apart by value.
     */
    String TEST_NAME_WIFI = "wifi";
    String TEST_NAME_BLUETOOTH = "bluetooth";
    String TEST_NAME_BATTERY = "battery";
    String TEST_NAME_VOLUME_KEY_UP = "volume_key_up";
    String TEST_NAME_VOLUME_KEY_DOWN = "volume_key_down";
    String TEST_NAME_DISPLAY_TOUCH = "display_touch";
    String TEST_NAME_FRONT_CAM = "front_cam";
    String TEST_NAME_REAR_CAM = "rear_cam";
    String TEST_NAME_SPEAKER = "speaker";
    String TEST_NAME_MICROPHONE = "microphone";
    String TEST_NAME_AUDIO_JACK = "audio_jack";
    String TEST_NAME_VIBRATOR = "vibrator";
    String TEST_NAME_SCREEN_BROKEN = "screen_broken";
    String TEST_NAME_SUDDEN_SHUT_DOWN = "sudden_shut_down";
    String TEST_NAME_BATTERY_DAMAGE = "battery_damage";
    String TEST_NAME_WATER_DAMAGE = "water_damage";
    String TEST_NAME_CHARGING_ISSUE = "charging_issue";
    String TEST_NAME_DEAD_PIXEL = "dead_pixel";
    String TEST_NAME_GPS = "gps";
    String TEST_NAME_PROXIMITY = "proximity";
    String TEST_NAME_CONNECTIVITY_ISSUE = "connectivity_issue";
    String TEST_NAME_POWER_BUTTON = "power_button";
    String TEST_NAME_HOME_BUTTON = "home_button";

    // Accessories
    String TEST_NAME_DATA_CABLE = "data_cable";
    String TEST_NAME_CHARGER = "charger";
    String TEST_NAME_EARPHONE = "earphone";
    String TEST_NAME_BOX = "box";
    String TEST_NAME_BILL = "bill";
}
