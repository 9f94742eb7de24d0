/*
 * Makes every failure first show the exception message as a short toast on the application
 * context, then pass it to the subclass's failure. onFailure is final, so subclasses cannot skip
 * the toast.
 */
package in.solralio.diagnose.api;

import android.widget.Toast;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.response.IResponse;
import in.solralio.api.client.util.App;

public abstract class BaseApiCallback<T extends IResponse> extends APIResponseCallback<T> {

    @Override
    public final void onFailure(APIException e) {
        onPreFailure(e);
        failure(e);

    }

    private void onPreFailure(APIException e) {
        Toast.makeText(App.context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    protected abstract void failure(APIException e);
}
