package in.solralio.api.client.response;

/**
 * Cacheable response should have a version and method which lets us fill the data from
 * this old {@link ICacheableResponse} to a new {@link ICacheableResponse} that gets returned by
 * the server.
 */
public interface ICacheableResponse <T extends IResponse> extends IResponse {

    /** Gets the version of response */
    public int getVersion();

    /** Method to update this response with the latest response from the server  */
    public void update(T response);
}
