/*
 * Holds the latest quote for a service: service number, quote id, amount and currency, all
 * strings, filled by Gson from single-letter JSON keys. It can also pass through an Android
 * Parcel, where the constructor and writeToParcel must keep the same field order.
 */
package in.solralio.diagnose.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LatestQuoteResult extends BaseResponse implements Parcelable {

    /**
     * "na" is kept when the JSON has no "s" key, since Gson sets fields after this class's no-arg
     * constructor has run.
     */
    @SerializedName("s")
    private String serviceNumber = "na";

    @SerializedName("q")
    private String quoteId;

    @SerializedName("v")
    private String quoteAmount;

    @SerializedName("c")
    private String currency;

    public String getServiceNumber() {
        return serviceNumber;
    }

    public void setServiceNumber(String serviceNumber) {
        this.serviceNumber = serviceNumber;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    public String getQuoteAmount() {
        return quoteAmount;
    }

    public void setQuoteAmount(String quoteAmount) {
        this.quoteAmount = quoteAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public LatestQuoteResult() {
    }

    /**
     * Reads four strings in the order writeToParcel writes them. Adding a field means changing
     * both methods in step, or values shift into the wrong fields.
     */
    protected LatestQuoteResult(Parcel in) {
        this.serviceNumber = in.readString();
        this.quoteId = in.readString();
        this.quoteAmount = in.readString();
        this.currency = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceNumber);
        dest.writeString(this.quoteId);
        dest.writeString(this.quoteAmount);
        dest.writeString(this.currency);
    }

    /**
     * Lets Android rebuild instances from a parcel, as Parcelable requires.
     */
    public static final Creator<LatestQuoteResult> CREATOR = new Creator<LatestQuoteResult>() {
        public LatestQuoteResult createFromParcel(Parcel source) {
            return new LatestQuoteResult(source);
        }

        public LatestQuoteResult[] newArray(int size) {
            return new LatestQuoteResult[size];
        }
    };

    /**
     * Always valid for any scenario or strictness, so every parsed response is accepted.
     */
    @Override
    public boolean isValid(String scenario, boolean strict) {
        return true;
    }
}
