package in.solralio.api.client.response;

/**
 * Response holding a collection. allowEmptyCollection decides whether an empty one can still pass
 * validation.
 */
public interface ICollectionResponse extends IResponse {

    /**
     * Was there a collection size returned in the response held. Ex: CollectionResponse
     */
    public int getCollectionSize();

    /**
     * Checks if this is okay to return an empty collection or not.
     */
    public boolean allowEmptyCollection();
}
