package in.solralio.api.client.cache;

import android.content.Context;

import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.response.ICacheableResponse;

/**
 * Stores cacheable responses keyed by DataType. Every operation needs an Android Context and
 * reports store failures as DBException.
 */
public interface DataCache {

    /**
     * Save data in cache under the given {@link DataType}
     */
    public void save(Context context, ICacheableResponse data, DataType dataType) throws DBException;

    /**
     * Remove data from cache
     */
    public boolean remove(Context context, DataType dataType) throws DBException;

    /**
     * Load data from cache
     */
    public ICacheableResponse load(Context context, DataType dataType) throws DBException;
}
