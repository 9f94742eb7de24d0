/*
 * Books a device pickup by posting the SellQueryRequest object itself as the body of POST /sell,
 * leaving it to the converter to turn its fields into JSON. The SellQueryResult comes back through
 * the caller's callback.
 */
package in.solralio.diagnose.api.services;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.diagnose.api.request.SellQueryRequest;
import in.solralio.diagnose.api.response.SellQueryResult;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Books the pickup for a quote and gets its service number.
 */
public class SellQueryService extends BaseService<SellQueryService.SellQueryAPI, SellQueryRequest, SellQueryResult> {

    public interface SellQueryAPI {
        @POST("/sell")
        void sell(@Body SellQueryRequest request, Callback<SellQueryResult> callback);
    }

    @Override
    public void onExecute(SellQueryAPI api, SellQueryRequest request, APIResponseCallback<SellQueryResult> callback) {
        // The request object is the body, so renaming or adding a field in SellQueryRequest
        // changes what is sent.
        api.sell(request, callback);
    }

    @Override
    public Class<SellQueryAPI> getAPI() {
        return SellQueryAPI.class;
    }
}
