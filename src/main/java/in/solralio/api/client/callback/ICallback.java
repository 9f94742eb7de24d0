package in.solralio.api.client.callback;

import in.solralio.api.client.exception.APIException;

import retrofit.Callback;

/**
 * Retrofit callback with lifecycle hooks. In APIResponseCallback, onComplete runs first, then
 * onSuccess or onFailure, with onPreFailure and onPostFailure around failures.
 */
public interface ICallback<T> extends Callback<T> {

    /**
     * Called on complete of this API call
     */
    public void onComplete();

    /**
     * Boolean switch to control how to validate the given object
     * Ex: Switch to validate strictly or to validate loosely
     */
    public boolean useStrictValidation();

    /**
     * String to control which usecase is this call and what is that needs to be validated in the response
     */
    public String getScenario();

    /**
     * Called when the API call fails or the response sent back by the API
     * has some invalid data which needs to be handled specifically
     */
    public void onFailure(APIException exception);

    /**
     * Called When the API call is successful and returns a valid object
     */
    public void onSuccess(T response);

    /**
     * Callback is called before the onFailure is handled
     */
    public void onPreFailure();

    /**
     * Callback is called once the onFailure is called
     */
    public void onPostFailure();
}
