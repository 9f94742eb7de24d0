package in.solralio.api.client.cache;

import in.solralio.api.client.exception.APIException;

/**
 * Failure of the response cache.
 */
public class DBException extends APIException {

    public DBException(Kind kind, String message) {
        super(kind, message);
    }
}
