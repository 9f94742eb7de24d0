/*
 * Runs one api call through Retrofit after checking its inputs. execute throws when the callback
 * is null. It reports a missing API class, a null request or an invalid request through the
 * callback, calling onComplete before onFailure. A valid request gets a RestAdapter cached per
 * base url, and every adapter shares one Gson and one OkHttpClient. The shared client's timeouts
 * are then set from the network type, and the request's version is taken from the callback's
 * cached response. The request finally reaches the subclass's onExecute together with a Retrofit
 * proxy of getAPI().
 */
package in.solralio.api.client.service;

import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.request.IRequest;
import in.solralio.api.client.response.IResponse;
import in.solralio.api.client.util.APIConstants;
import in.solralio.api.client.util.ApiUtil;
import in.solralio.api.client.util.App;
import in.solralio.api.client.util.DateTimeAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * This class provides basic functionality required to execute api call. It is
 * generic base class which can be extended for every api call.
 *
 * @param <U> the type parameter
 * @param <T> the type parameter
 * @param <L> the type parameter
 */
public abstract class APIService<U, T extends IRequest, L extends IResponse>
        implements
        IService<U, T, L>,
        APIConstants {

    /**
     * Static, so every service shares it; entries are never removed, so there is one per distinct
     * base url for the life of the process.
     */
    private static final Map<String, RestAdapter> restAdapterMap = new HashMap<>();
    /**
     * Every cached adapter wraps this one client, so timeouts set by any call apply to all
     * adapters.
     */
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient();
    /**
     * Registers DateTimeAdapter so Joda DateTime fields convert both ways.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();

    @Override
    public final void execute(T request, APIResponseCallback<L> callback) throws APIException {

        // Thrown rather than reported, since there is no callback to report to.
        if (callback == null) {
            throw new APIException(APIException.Kind.NULL, "Callback can not be null");
        }

        // Each failure branch calls onComplete first, then onFailure, and throws nothing to the
        // caller.
        if (getAPI() == null) {
            callback.onComplete();
            callback.onFailure(new APIException(APIException.Kind.NULL, "API class can not be null"));
        } else if (request == null) {

            callback.onComplete();
            callback.onFailure(new APIException(APIException.Kind.NULL, "Request can not be null"));

        } else if (!request.isValid(request.getScenario())) {

            callback.onComplete();
            callback.onFailure(new APIException(APIException.Kind.INVALID_REQUEST,
                    "Request is not valid"));
        } else {

            String baseUrl = request.getUrl();
            RestAdapter mRestClient;

            // One adapter is cached per base url
            if (!restAdapterMap.containsKey(baseUrl)) {
                // Headers and bodies are logged in a debuggable build only.
                boolean isDebuggable = (App.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                mRestClient = new RestAdapter.Builder().setLogLevel(isDebuggable ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                        .setConverter(new GsonConverter(GSON)).setEndpoint(baseUrl)
                        .setClient(new OkClient(OK_HTTP_CLIENT)).build();
                restAdapterMap.put(baseUrl, mRestClient);
            } else {
                mRestClient = restAdapterMap.get(baseUrl);
            }

            // Set on every call, just before the proxy is created, from the current network type.
            OK_HTTP_CLIENT.setConnectTimeout(getConnectionTimeoutInSeconds(), TimeUnit.SECONDS);
            OK_HTTP_CLIENT.setReadTimeout(getReadTimeoutInSeconds(), TimeUnit.SECONDS);
            // Version is the cached response's version, or 0 when the callback has no cached
            // response.
            request.setVersion(callback.getCachedResponse() != null ? callback.getCachedResponse()
                    .getVersion() : 0);
            onExecute(mRestClient.create(getAPI()), request, callback);
        }
    }

    @Override
    public long getConnectionTimeoutInSeconds() {
        // A "2G" network gives 60 seconds; "3G", unknown or any other type gives 30.
        return ApiUtil.getNetworkType(App.context).equals(TWO_G_NETWORK) ? TWO_G_TIMEOUT
                : THREE_G_TIMEOUT;
    }

    @Override
    public long getReadTimeoutInSeconds() {
        return ApiUtil.getNetworkType(App.context).equals(TWO_G_NETWORK) ? TWO_G_TIMEOUT
                : THREE_G_TIMEOUT;
    }
}
