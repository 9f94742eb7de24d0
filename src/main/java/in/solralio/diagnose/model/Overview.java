/*
 * Parcelable holder for facts about one device, with a getter and setter for each private field.
 * It keeps a found flag and a launch source as ints, text fields for identity, make, model,
 * product, image URL, OS version, storage capacity and age, and a condition from
 * ConditionAgeFragment.DeviceCondition. The Parcel constructor reads the fields in the same order
 * writeToParcel writes them: two ints, then ten strings, then the condition as its enum ordinal.
 * The found flag is exposed as a boolean by comparing the stored int with CommonConstants.TRUE.
 */
package in.solralio.diagnose.model;

import android.os.Parcel;
import android.os.Parcelable;

import in.solralio.diagnose.main.ui.ConditionAgeFragment;
import in.solralio.diagnose.utils.CommonConstants;

public class Overview implements Parcelable {

    /**
     * Stored as an int; isDeviceFound compares it with CommonConstants.TRUE instead of returning a
     * boolean field.
     */
    private int deviceFound;
    private int launchFromOther;

    private String id;
    private String manufacturer;
    private String model;
    private String product;
    private String productImgUrl;
    private String brand;

    private String osVersion;
    private String uniqueDeviceId;
    private String internalStorageCap;

    private String age;
    /**
     * A public array with two slots, created with both entries null.
     */
    public String[] imei = new String[2];

    /**
     * New instances start with the Good condition until setCondition replaces it.
     */
    private ConditionAgeFragment.DeviceCondition condition = ConditionAgeFragment.DeviceCondition.Good;

    public Overview() {
    }

    /**
     * Any field added or moved here must change writeToParcel in the same way, or the later
     * strings and the condition are read from the wrong slots.
     */
    public Overview(Parcel source) {
        this.deviceFound = source.readInt();
        this.launchFromOther = source.readInt();
        this.id = source.readString();
        this.manufacturer = source.readString();
        this.model = source.readString();
        this.product = source.readString();
        this.productImgUrl = source.readString();
        this.brand = source.readString();
        this.osVersion = source.readString();
        this.uniqueDeviceId = source.readString();
        this.internalStorageCap = source.readString();
        this.age = source.readString();
        // The int is used as an index into values(), so it only maps back correctly while the enum
        // keeps the same declaration order as when it was written.
        this.condition = ConditionAgeFragment.DeviceCondition.values()[source.readInt()];

    }

    public String getProductImgUrl() {
        return productImgUrl;
    }

    public void setProductImgUrl(String productImgUrl) {
        this.productImgUrl = productImgUrl;
    }

    public int getLaunchFromOther() {
        return launchFromOther;
    }

    public void setLaunchFromOther(int launchFromOther) {
        this.launchFromOther = launchFromOther;
    }

    public String getId() {
        return id;
    }

    /**
     * Takes the raw int, so isDeviceFound reports true only if the caller passed exactly
     * CommonConstants.TRUE.
     */
    public void setDeviceFound(int deviceFound) {
        this.deviceFound = deviceFound;
    }

    /**
     * Any stored value other than CommonConstants.TRUE gives false.
     */
    public boolean isDeviceFound() {
        return this.deviceFound == CommonConstants.TRUE;
    }


    public void setId(String id) {
        this.id = id;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public void setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
    }

    public String getInternalStorageCap() {
        return internalStorageCap;
    }

    public void setInternalStorageCap(String internalStorageCap) {
        this.internalStorageCap = internalStorageCap;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public ConditionAgeFragment.DeviceCondition getCondition() {
        return condition;
    }

    public void setCondition(ConditionAgeFragment.DeviceCondition condition) {
        this.condition = condition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ints come first, then the strings in the same order the Parcel constructor reads
        // them.
        dest.writeInt(this.deviceFound);
        dest.writeInt(this.launchFromOther);
        dest.writeString(this.id);
        dest.writeString(this.manufacturer);
        dest.writeString(this.model);
        dest.writeString(this.product);
        dest.writeString(this.productImgUrl);
        dest.writeString(this.brand);
        dest.writeString(this.osVersion);
        dest.writeString(this.uniqueDeviceId);
        dest.writeString(this.internalStorageCap);
        dest.writeString(this.age);
        // Written as its declaration index, which the Parcel constructor turns back into the
        // constant.
        dest.writeInt(this.condition.ordinal());
    }

    public static final Parcelable.Creator<Overview> CREATOR = new Parcelable.Creator<Overview>() {
        @Override
        public Overview[] newArray(int size) {
            return new Overview[size];
        }

        @Override
        public Overview createFromParcel(Parcel source) {
            return new Overview(source);
        }
    };
}
