/*
 * Supplies the base url for requests from the app's manifest metadata, looked up under the key
 * held in the string resource api_url. A NullPointerException during the lookup is printed, and
 * null is returned.
 */
package in.solralio.diagnose.api.request;

import in.solralio.api.client.request.APIRequest;
import in.solralio.api.client.util.ApiUtil;
import in.solralio.api.client.util.App;
import in.solralio.diagnose.R;
import in.solralio.diagnose.api.APIConstants;

public abstract class BaseRequest extends APIRequest implements APIConstants {

    @Override
    public String getUrl() {
        String url = null;
        try {
            url = ApiUtil.getInfoFromMetadata(App.context, App.context
                    .getResources().getString(R.string.api_url));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return url;
    }
}
