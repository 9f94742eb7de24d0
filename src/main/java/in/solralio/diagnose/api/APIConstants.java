package in.solralio.diagnose.api;

/**
 * The interface API constants to be used in the project.
 */
public interface APIConstants {

    static final String REPORT_DOWNLOAD_URL = "/app/quoteImage.html";
    static final String API_BASE_URL = "http://api.example";
    static final String API_KEY = "YOUR_API_KEY";
    static final String API_SECRET = "YOUR_API_SECRET";
    /**
     * Matches the HTTP Not Found status code.
     */
    static final int ERROR_GADGET_NOT_FOUND = 404;
}
