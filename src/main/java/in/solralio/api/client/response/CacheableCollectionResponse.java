/*
 * List response with a version read from the JSON field _v, defaulting to 0; update leaves the
 * list unchanged.
 */
package in.solralio.api.client.response;

import com.google.gson.annotations.SerializedName;

public class CacheableCollectionResponse<T extends IResponse> extends ListResponse<T> implements ICacheableResponse<T> {

    @SerializedName("_v")
    private int version = 0;

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void update(T response) {
    }
}
