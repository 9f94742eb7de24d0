package in.solralio.diagnose.api.services;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.request.IRequest;
import in.solralio.api.client.response.IResponse;
import in.solralio.api.client.service.APIService;

/**
 * Base of the app's services. Retrofit answers on the main thread through the callback.
 */
public abstract class BaseService<U, T extends IRequest, L extends IResponse> extends APIService<U, T, L> {

    /**
     * Runs the call; an {@link APIException} thrown while starting it goes to the callback too.
     */
    public void executeService(T request, APIResponseCallback<L> callback) {
        try {
            execute(request, callback);
        } catch (APIException e) {
            callback.onFailure(e);
        }
    }
}
