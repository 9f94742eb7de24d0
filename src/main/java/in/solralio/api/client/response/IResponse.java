package in.solralio.api.client.response;

import in.solralio.api.client.util.APIConstants;

import java.io.Serializable;

/**
 * Interface which Every APIResponse object should implement
 * Any response contains a method to verify if the response is valid or not.
 * The valid method lets you check valid for a given usecase and based on that
 * the data in the response should be progressed further in the clien code.
 */
public interface IResponse extends Serializable, APIConstants {

    /**
     * Every response has to validate itself. Returned false where
     * it feels not valid for the given scenario.
     */
    public boolean isValid(String scenario, boolean strict);
}
