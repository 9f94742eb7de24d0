package in.solralio.diagnose.api.request;

import android.text.TextUtils;

/**
 * Books the pickup of the device for a quote. It is sent as the JSON body, one key per field.
 */
public class SellQueryRequest extends BaseRequest {

    private String apiKey;
    private String apiSecret;
    private String name;
    private String mobile;
    private String email;
    private String address;
    private String pincode;
    /** uid of the quote the pickup is for */
    private String refCode;
    private String partnerRef;

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setApiSecret(String apiSecret) {
        this.apiSecret = apiSecret;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public void setPartnerRef(String partnerRef) {
        this.partnerRef = partnerRef;
    }

    /**
     * The server needs the credentials, the quote and where and whom to pick the device up from.
     */
    @Override
    public boolean isValid(String scenario) {
        return !TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(apiSecret)
                && !TextUtils.isEmpty(refCode) && !TextUtils.isEmpty(name)
                && !TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(address)
                && !TextUtils.isEmpty(pincode);
    }
}
