package in.solralio.diagnose.api.request;

import android.text.TextUtils;

/**
 * Asks for the latest quote given to a device.
 */
public class LatestQuoteRequest extends BaseRequest {

    private final String deviceId;

    public LatestQuoteRequest(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean isValid(String scenario) {
        return !TextUtils.isEmpty(deviceId);
    }
}
