/*
 * Stores cacheable responses as JSON strings in a SnappyDB key-value store, keyed by the
 * DataType's name, and reads them back into the DataType's class. Each operation first rejects
 * null arguments, then opens the database from the given Context. SnappyDB failures become
 * CACHE_EXCEPTION DBExceptions, and any other failure becomes UNEXPECTED. Callers share the one
 * instance that getInstanse hands out.
 */
package in.solralio.api.client.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;

import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.response.ICacheableResponse;

public class SnappyCache implements DataCache {
    /**
     * Shared by save and load: save serialises the runtime class of data, and load rebuilds
     * dataType.getType(), so both sides must use compatible fields.
     */
    private final Gson gson = new Gson();

    /** Reference to the cache */
    private static SnappyCache snappyCache;

    private SnappyCache() {}

    /**
     * Singleton pattern for cache
     */
    public static SnappyCache getInstanse() {
        // Created on the first call; every later call returns the same object.
        if (snappyCache == null) {
            snappyCache = new SnappyCache();
        }
        return snappyCache;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void save(Context context, ICacheableResponse data, DataType dataType) throws DBException {
        if (context == null)
            throw new DBException(APIException.Kind.NULL, "Context can't be null");
        if (data == null)
            throw new DBException(APIException.Kind.NULL, "DBData can't be null");
        if (dataType == null)
            throw new DBException(APIException.Kind.NULL, "DB_DATA_TYPES can't be null");

        try {
            DB db = SnappyDB.with(context);
            // The key is the type name, so saving again under the same DataType replaces the
            // earlier JSON.
            db.put(dataType.getName(), gson.toJson(data));
        } catch (SnappydbException e) {
            e.printStackTrace();
            // The stack trace is printed, then only the message is carried into the DBException.
            throw new DBException(APIException.Kind.CACHE_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(APIException.Kind.UNEXPECTED, e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean remove(Context context, DataType dataType) throws DBException {
        if (context == null)
            throw new DBException(APIException.Kind.NULL, "Context can't be null");
        if (dataType == null)
            throw new DBException(APIException.Kind.NULL, "DB_DATA_TYPES can't be null");

        try {
            DB db = SnappyDB.with(context);
            // Returns true whenever del does not throw; failures are reported as exceptions, never
            // as false.
            db.del(dataType.getName());
            return true;

        } catch (SnappydbException e) {
            e.printStackTrace();
            throw new DBException(APIException.Kind.CACHE_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(APIException.Kind.UNEXPECTED, e.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ICacheableResponse load(Context context, DataType dataType) throws DBException {
        if (context == null)
            throw new DBException(APIException.Kind.NULL, "Context can't be null");
        if (dataType == null)
            throw new DBException(APIException.Kind.NULL, "DB_DATA_TYPES can't be null");

        try {
            DB db = SnappyDB.with(context);
            String cachedData = db.get(dataType.getName());
            // If getType() is not an ICacheableResponse, the cast throws ClassCastException, which
            // the generic catch reports as UNEXPECTED.
            return (ICacheableResponse) gson.fromJson(cachedData, dataType.getType());

        } catch (SnappydbException e) {
            e.printStackTrace();
            throw new DBException(APIException.Kind.CACHE_EXCEPTION, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            throw new DBException(APIException.Kind.UNEXPECTED, e.getMessage());
        }
    }
}
