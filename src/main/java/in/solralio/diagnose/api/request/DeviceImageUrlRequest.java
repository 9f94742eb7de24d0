package in.solralio.diagnose.api.request;

import android.text.TextUtils;

/**
 * Asks for the url of a picture of the device of the given brand and model.
 */
public class DeviceImageUrlRequest extends BaseRequest {

    private final String brand;
    private final String model;
    private final String deviceId;

    public DeviceImageUrlRequest(String brand, String model, String deviceId) {
        this.brand = brand;
        this.model = model;
        this.deviceId = deviceId;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The server finds the picture by brand and model; the device id is only passed along.
     */
    @Override
    public boolean isValid(String scenario) {
        return !TextUtils.isEmpty(brand) && !TextUtils.isEmpty(model);
    }
}
