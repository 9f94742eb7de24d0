package in.solralio.diagnose.api.request;

import android.text.TextUtils;

/**
 * Asks for the url of the report of a quote.
 */
public class ReportUrlRequest extends BaseRequest {

    private final String quoteId;

    public ReportUrlRequest(String quoteId) {
        this.quoteId = quoteId;
    }

    public String getQuoteId() {
        return quoteId;
    }

    @Override
    public boolean isValid(String scenario) {
        return !TextUtils.isEmpty(quoteId);
    }
}
