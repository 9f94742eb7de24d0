package in.solralio.diagnose.api.services;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.diagnose.api.request.ReportUrlRequest;
import in.solralio.diagnose.api.response.UrlResponse;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Gets the url of the report page of a quote; no url means the server does not know the quote.
 */
public class ReportUrlService extends BaseService<ReportUrlService.ReportUrlAPI, ReportUrlRequest, UrlResponse> {

    public interface ReportUrlAPI {
        @GET("/quote/{quoteId}/report")
        void getReportUrl(@Path("quoteId") String quoteId, Callback<UrlResponse> callback);
    }

    @Override
    public void onExecute(ReportUrlAPI api, ReportUrlRequest request, APIResponseCallback<UrlResponse> callback) {
        api.getReportUrl(request.getQuoteId(), callback);
    }

    @Override
    public Class<ReportUrlAPI> getAPI() {
        return ReportUrlAPI.class;
    }
}
