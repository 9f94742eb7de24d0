package in.solralio.diagnose.api.services;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.diagnose.api.request.QuoteRequest;
import in.solralio.diagnose.api.response.QuoteResult;

import java.nio.charset.Charset;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Posts the diagnosis summary as it is and gets the quote. The server answers 404 when it does not
 * know the model.
 */
public class QuoteService extends BaseService<QuoteService.QuoteAPI, QuoteRequest, QuoteResult> {

    public interface QuoteAPI {
        @POST("/quote")
        void getQuote(@Body TypedInput summary, Callback<QuoteResult> callback);
    }

    @Override
    public void onExecute(QuoteAPI api, QuoteRequest request, APIResponseCallback<QuoteResult> callback) {
        api.getQuote(new TypedByteArray("application/json; charset=UTF-8",
                request.getJson().getBytes(Charset.forName("UTF-8"))), callback);
    }

    @Override
    public Class<QuoteAPI> getAPI() {
        return QuoteAPI.class;
    }
}
