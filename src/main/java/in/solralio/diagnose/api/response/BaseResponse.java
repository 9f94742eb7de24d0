package in.solralio.diagnose.api.response;

import in.solralio.api.client.response.APIResponse;

/**
 * Base class for all response classes of server in this project.
 */
public abstract class BaseResponse extends APIResponse {

}
