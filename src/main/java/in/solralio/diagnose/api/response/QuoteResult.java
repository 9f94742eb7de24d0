/*
 * Holds a quote reply: an integer success flag, an integer quote and an id from keys "s", "q" and
 * "i", plus category, product name and image fields that the setters fill. isValid accepts the
 * reply only when success is positive and the id is present.
 */
package in.solralio.diagnose.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QuoteResult extends BaseResponse implements Parcelable {

    @SerializedName("s")
    private int success;

    @SerializedName("q")
    private int quote;

    @SerializedName("i")
    private String uid;

    /**
     * These three fields carry no SerializedName, so Gson maps them by field name. They are not
     * written to the parcel, so a copy made through CREATOR has them null.
     */
    private String categoryName;

    private String productName;

    private String productImage;

    public QuoteResult() {
    }

    /**
     * Reads two ints and then a string, matching the order writeToParcel writes them.
     */
    private QuoteResult(Parcel data) {
        this.success = data.readInt();
        this.quote = data.readInt();
        this.uid = data.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel to, int i) {
        to.writeInt(this.success);
        to.writeInt(this.quote);
        to.writeString(this.uid);

    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getQuote() {
        return quote;
    }

    public void setQuote(int quote) {
        this.quote = quote;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static final Creator<QuoteResult> CREATOR = new Creator<QuoteResult>() {

        public QuoteResult[] newArray(int size) {
            return new QuoteResult[size];
        }

        public QuoteResult createFromParcel(Parcel in) {
            return new QuoteResult(in);
        }
    };

    /**
     * Scenario and strictness are ignored. For example, success 1 with uid "a" is valid, while
     * success 0 or a missing uid is not.
     */
    @Override
    public boolean isValid(String scenario, boolean strict) {
        return this.success > 0 && this.uid != null;
    }
}
