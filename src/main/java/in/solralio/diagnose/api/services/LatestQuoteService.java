/*
 * Looks up the latest quote for a device with a GET whose path carries the device id. getAPI names
 * the Retrofit interface and onExecute passes the id and the caller's callback straight to it, so
 * success and failure both arrive there.
 */
package in.solralio.diagnose.api.services;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.diagnose.api.request.LatestQuoteRequest;
import in.solralio.diagnose.api.response.LatestQuoteResult;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Gets the latest quote given to a device. The server answers 404 when there is none.
 */
public class LatestQuoteService extends BaseService<LatestQuoteService.LatestQuoteAPI, LatestQuoteRequest, LatestQuoteResult> {

    public interface LatestQuoteAPI {
        @GET("/quote/latest/{deviceId}")
        void getLatestQuote(@Path("deviceId") String deviceId, Callback<LatestQuoteResult> callback);
    }

    @Override
    public void onExecute(LatestQuoteAPI api, LatestQuoteRequest request, APIResponseCallback<LatestQuoteResult> callback) {
        // The id fills the path segment; LatestQuoteRequest.isValid rejects an empty id, which
        // would leave the path as /quote/latest/.
        api.getLatestQuote(request.getDeviceId(), callback);
    }

    @Override
    public Class<LatestQuoteAPI> getAPI() {
        return LatestQuoteAPI.class;
    }
}
