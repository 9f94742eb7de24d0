package in.solralio.api.client.util;

/**
 * The interface API constants to be used in the project.
 */
public interface APIConstants {

    static final String TAG = "SOLRALIO_API";
    static final String THREE_G_NETWORK = "3G";
    /**
     * Values are in seconds. The slower 2G network gets the longer timeout.
     */
    static final int THREE_G_TIMEOUT = 30;
    static final String TWO_G_NETWORK = "2G";
    static final int TWO_G_TIMEOUT = 60;
    static final String UNKNOWN_NETWORK = "unknown_network";


}
