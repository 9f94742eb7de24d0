/*
 * Abstract base response; subclasses provide isValid required by IResponse.
 */
package in.solralio.api.client.response;

public abstract class APIResponse implements IResponse {

    public APIResponse() {
    }
}
