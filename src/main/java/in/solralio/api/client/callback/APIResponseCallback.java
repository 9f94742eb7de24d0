package in.solralio.api.client.callback;

import android.util.Log;

import in.solralio.api.client.cache.DBException;
import in.solralio.api.client.cache.DataCache;
import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.response.ICacheableResponse;
import in.solralio.api.client.response.IResponse;
import in.solralio.api.client.util.APIConstants;
import in.solralio.api.client.util.App;

import java.net.SocketTimeoutException;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This class has the method which is called when the method to API gets invoked.
 * It takes the value from API response and if contains a valid object in it, its going
 * to call the method onSuccess otherwise the control goes to onFailure method.
 */
public abstract class APIResponseCallback<T extends IResponse> implements ICallback<T>, APIConstants {

    /** cached response value from datastore */
    private ICacheableResponse mCachedResponse;

    /**
     * Loads any cached response once, at construction, so the later version checks compare against
     * what was stored before this call.
     */
    public APIResponseCallback() {
        DataType dbDataType = getDBDataType();
        DataCache dataCache = getDataCache();

        // Loading is skipped unless a subclass supplies both a DataType and a DataCache. Load
        // errors are only logged, leaving no cached response.
        if(dbDataType != null && dataCache != null)
            try {
                mCachedResponse = dataCache.load(App.context, dbDataType);
            } catch (DBException e) {
                e.printStackTrace();
            }
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void success(T apiResponse, Response response) {
        // onComplete runs before either onSuccess or onFailure.
        onComplete();

        // Without an HTTP response, the status falls back to the ordinal of Kind.UNEXPECTED rather
        // than an HTTP code.
        int status = response != null ? response.getStatus() : APIException.Kind.UNEXPECTED.ordinal();

        if (apiResponse == null) {
            onFailure(new APIException(APIException.Kind.NULL, status, "IResponse can't be null"));

        } else {

            /*
            Below code decides if the data has to be cached. Here if the data matches some criteria
            it allows the data to be cached and vice - versa
             */

            //If it is a cacheable response, check it against the cached one
            if (apiResponse instanceof  ICacheableResponse && mCachedResponse != null) {

                //check if the cache is outdated and needs to be replaced
                boolean updateVersion = ((ICacheableResponse)apiResponse).getVersion() > mCachedResponse.getVersion();

                //Update the response with whatever we have in cache
                if(!updateVersion) {
                    // When the server version is the same or lower, the cached object is updated
                    // from the new response and returned in its place. This skips validation and
                    // caching. For example, cached 3 and received 3 delivers the cached copy.
                    mCachedResponse.update(apiResponse);
                    onSuccess((T)mCachedResponse);
                    return;
                }
            }

            // Validation uses the subclass scenario and strictness. A list response may drop
            // invalid entries in place here.
            if (!apiResponse.isValid(getScenario(), useStrictValidation())) {
                APIException validationError = new APIException(APIException.Kind.INVALID_RESPONSE, status, "Validation error for the given scenario");
                onFailure(validationError);

            } else {

                //Cache the data if its available
                if (apiResponse instanceof ICacheableResponse) {
                    //update the cache with the latest response
                    if (mCachedResponse != null) {
                        try {
                            // A newer server version reaches here. The stale entry is removed only
                            // now that the response passed validation, so an invalid one keeps it.
                            // A failed removal ends the call with CACHE_EXCEPTION.
                            getDataCache().remove(App.context, getDBDataType());
                        } catch (DBException e) {
                            onFailure(new DBException(APIException.Kind.CACHE_EXCEPTION, "Error Caching version"));
                            return;
                        }
                    }
                    // The response is cached only after it passes validation.
                    cacheResponse((ICacheableResponse)apiResponse);
                }

                onSuccess(apiResponse);

            }
        }
    }

    /**
     * Returns null by default, which turns off both loading and saving. Subclasses override this
     * to enable caching.
     */
    public DataCache getDataCache() {
        return null;
    }

    @Override
    public final void failure(RetrofitError error) {
        // The order is fixed: onComplete, onPreFailure, onFailure, onPostFailure.
        onComplete();
        onPreFailure();
        onFailure(getApiError(error));
        onPostFailure();
    }

    @Override
    public void onPreFailure() {}

    @Override
    public void onPostFailure() {}

    /**
     *
     * Return API error
     */
    private APIException getApiError(RetrofitError error) {
        APIException apiException = null;

        Throwable causingException = error.getCause();

        //Case when the socket timed out
        if(causingException != null && causingException instanceof  SocketTimeoutException) {
            // A SocketTimeoutException cause is reported as SOCKET_TIMEOUT, with no status.
            apiException =  new APIException(APIException.Kind.SOCKET_TIMEOUT, "Internet Connection is Slow. Try again");
        } else {
            String errorReason = "Unknown response";
            // Without an HTTP response, the status stays the ordinal of Kind.UNEXPECTED and the
            // reason stays "Unknown response".
            int status = APIException.Kind.UNEXPECTED.ordinal();
            Response response = error.getResponse();

            if (response != null) {
                status = response.getStatus();
                errorReason = response.getReason();
            }

            APIException.Kind errorKind = APIException.Kind.UNEXPECTED;
            // Retrofit kinds not listed here stay Kind.UNEXPECTED.
            switch (error.getKind()) {
                case CONVERSION:
                    errorKind = APIException.Kind.CONVERSION;
                    break;
                case HTTP:
                    errorKind = APIException.Kind.HTTP;
                    break;
                case NETWORK:
                    errorKind = APIException.Kind.NETWORK;
                    break;
            }
            apiException = new APIException(errorKind, status, errorReason);
        }
        return apiException;
    }

    @Override
    public boolean useStrictValidation() {
        return false;
    }

    @Override
    public String getScenario() {
        return null;
    }

    /**
     * @return {@link ICacheableResponse} the cached response for this call if any
     */
    public ICacheableResponse getCachedResponse() {
        return mCachedResponse;
    }

    /**
     * provide the {@link DataType} for this request which is used to
     * persist the response for this api hit
     */
    public abstract DataType getDBDataType();

    /**
     * Caches the response when nothing is cached yet or the cached
     * version is older than the given response
     */
    private void cacheResponse(ICacheableResponse apiResponse) {
        DataCache dataCache = getDataCache();
        DataType dataType = getDBDataType();

        // Logs and skips when caching is not configured.
        if(dataType == null || dataCache == null) {
            Log.w("SOLRALIO_API", "Either db data type or data cache is null");
            return;
        }

        // Saves only when nothing was cached or the new version is strictly higher. For example,
        // cached 2 and new 2 is not saved.
        boolean isLatest = mCachedResponse == null || mCachedResponse.getVersion() < apiResponse.getVersion();

        if(isLatest) {
            try {
                dataCache.save(App.context, apiResponse, dataType);
            } catch (DBException e) {
                e.printStackTrace();
                Log.v("SOLRALIO_API", e.getMessage());
            }
        }
    }
}
