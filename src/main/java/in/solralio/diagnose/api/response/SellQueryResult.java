/*
 * Holds the outcome of a sell query: a success code, service number, error message and uuid from
 * keys "su", "sn", "err" and "uuid". It can travel through a Parcel, and isValid decides whether a
 * parsed reply is usable.
 */
package in.solralio.diagnose.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SellQueryResult extends BaseResponse implements Parcelable {

    @SerializedName("su")
    private int success;
    @SerializedName("sn")
    private String serviceNum;
    @SerializedName("err")
    private String errorMsg;

    @SerializedName("uuid")
    private String uuid;

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Only the exact code 1 counts as success; 2 or -1 read as failure.
     */
    public boolean isSuccess() {
        return (this.success == 1);
    }

    public String getServiceNum() {
        return serviceNum;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Reads one int and then three strings, in the order writeToParcel writes them.
     */
    public SellQueryResult(Parcel data) {
        this.success = data.readInt();
        this.serviceNum = data.readString();
        this.errorMsg = data.readString();
        this.uuid = data.readString();
    }

    public SellQueryResult() {

    }

    @Override
    public void writeToParcel(Parcel to, int i) {
        to.writeInt(this.success);
        to.writeString(this.serviceNum);
        to.writeString(this.errorMsg);
        to.writeString(this.uuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SellQueryResult> CREATOR = new Creator<SellQueryResult>() {

        public SellQueryResult[] newArray(int size) {
            return new SellQueryResult[size];
        }

        public SellQueryResult createFromParcel(Parcel in) {
            return new SellQueryResult(in);
        }
    };

    /**
     * Scenario and strictness are ignored.
     */
    @Override
    public boolean isValid(String scenario, boolean strict) {
        boolean valid = false;
        if (this.success == 1) {
            // The service number is trimmed first, so one of only spaces fails. Success 1 with "
            // " gives false, while success 1 with "A1" gives true.
            if (this.serviceNum != null && this.serviceNum.trim().length() > 0) {
                valid = true;
            }
        }
        return valid;
    }
}
