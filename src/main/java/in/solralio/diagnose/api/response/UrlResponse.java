package in.solralio.diagnose.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * A url given by the server. A missing url is a valid answer: the callers read it as not found.
 */
public class UrlResponse extends BaseResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isValid(String scenario, boolean strict) {
        return true;
    }
}
