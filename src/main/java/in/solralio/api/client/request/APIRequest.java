package in.solralio.api.client.request;

/**
 * Base of every request: keeps the auth token, the scenario and the version. Subclasses give the
 * url and the validity check.
 */
public abstract class APIRequest implements IRequest {

    private String authToken;
    private String scenario;
    private int version;

    @Override
    public String getAuthToken() {
        return authToken;
    }

    @Override
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public String getScenario() {
        return scenario;
    }

    @Override
    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Names the request by its class.
     */
    @Override
    public String getId() {
        return getClass().getSimpleName();
    }
}
