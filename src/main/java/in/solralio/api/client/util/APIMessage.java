package in.solralio.api.client.util;

/**
 * This is a interface where all the message shown to user are declared.
 */
public interface APIMessage {

    /**
     * These are text shown to the user.
     */
    static final String EMAIL_CAN_NOT_BE_EMPTY = "Email can not be empty";
    static final String NUMBER_CAN_NOT_BE_EMPTY = "Mobile number can not be empty";
    static final String TIMEOUT = "Internet Connection is slow, Try Again.";

}
