package in.solralio.api.client.service;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.request.IRequest;
import in.solralio.api.client.response.IResponse;

/**
 * This interface is the key to run the api calls. It is a generic class which
 * is used a base class for every api call. All the api calls are executed using
 * methods declared in this interface. In order to implement new api call, there
 * must be a class extending APIService or implementation of this abstract class
 * for every api call.
 *
 * @param <U> class for api call
 * @param <T> request for api call
 * @param <L> response for api call
 */
public interface IService<U, T extends IRequest, L extends IResponse> {

    /**
     * This method executes the api call. The request, response and api object
     * details must be entered at the time of extending APIService class or
     * implementing IService interface as per the requirements.
     *
     * @param request  the request object
     * @param callback the callback method to be called once the response if
     *                 available
     * @throws APIException the api exception
     */
    void execute(T request, APIResponseCallback<L> callback) throws APIException;

    /**
     * Receives the proxy built from getAPI(). APIService.execute calls it only after the API
     * class, request and request validity are checked and the request version has been set.
     */
    void onExecute(U api, T request, APIResponseCallback<L> callback);

    /**
     * This method provides the class for api call. It must not be null.
     *
     * @return the class for api call
     */
    Class<U> getAPI();

    /**
     * Get the connection timeout for the api call in seconds. By this timeout,
     * client tries to establish the connection to server.
     *
     * @return the connection timeout in seconds
     */
    long getConnectionTimeoutInSeconds();

    /**
     * Get the read timeout for the api call in seconds.By this timeout, client
     * waits for data from server.
     *
     * @return the read timeout in seconds
     */
    long getReadTimeoutInSeconds();
}
