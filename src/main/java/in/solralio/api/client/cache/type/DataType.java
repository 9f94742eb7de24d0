package in.solralio.api.client.cache.type;

/**
 * {@link DataType} names a cache entry and the type of the cacheable
 * response stored under it.
 */
public interface DataType<T> {

    /**
     * Key under which the cache stores this entry.
     */
    public String getName();

    /**
     * Class Gson uses to rebuild the stored JSON on load.
     */
    public Class<T> getType();
}
