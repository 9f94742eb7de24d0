package in.solralio.api.client.request;

/**
 * Outgoing request with auth token, scenario and version. isValid checks it against a given
 * scenario.
 */
public interface IRequest {

    public String getAuthToken();
    public void setAuthToken(String authToken);

    public String getScenario();
    public void setScenario(String scenario);

    public int getVersion();
    public void setVersion(int version);

    public String getId();

    public String getUrl();

    /**
     * Checks whether the request is valid for the given scenario
     */
    public boolean isValid(String scenario);
}
