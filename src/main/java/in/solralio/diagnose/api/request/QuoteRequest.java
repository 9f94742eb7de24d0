package in.solralio.diagnose.api.request;

import android.text.TextUtils;

/**
 * Posts the summary of the diagnosis, a JSON text, to get a quote for the device.
 */
public class QuoteRequest extends BaseRequest {

    private final String json;

    public QuoteRequest(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }

    @Override
    public boolean isValid(String scenario) {
        return !TextUtils.isEmpty(json);
    }
}
