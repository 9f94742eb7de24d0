package in.solralio.api.client.exception;

/**
 * Failure of an API call, of a request check or of the cache. The kind tells what went wrong and
 * the code carries the HTTP status when there was one.
 */
public class APIException extends Exception {

    public enum Kind {
        NULL, UNEXPECTED, CACHE_EXCEPTION, INVALID_REQUEST, INVALID_RESPONSE, SOCKET_TIMEOUT,
        CONVERSION, HTTP, NETWORK
    }

    private final Kind kind;
    private final int code;

    public APIException(Kind kind, String message) {
        this(kind, 0, message);
    }

    public APIException(Kind kind, int code, String message) {
        super(message);
        this.kind = kind;
        this.code = code;
    }

    public Kind getKind() {
        return kind;
    }

    /**
     * The HTTP status of the failed call, or 0 when no status was given.
     */
    public int getCode() {
        return code;
    }
}
