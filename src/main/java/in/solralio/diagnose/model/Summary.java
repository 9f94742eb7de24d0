/*
 * Parcelable bundle of a device id, an Overview and a set of DiagnoseTests keyed by testId. It
 * writes and reads the parcel as a string, a nested parcelable and a map, in that order, using
 * class loaders so the Overview and DiagnoseTest values can be rebuilt.
 */
package in.solralio.diagnose.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Summary implements Parcelable {

    private Map<Integer, DiagnoseTest> diagnoseTests;
    private String deviceId;
    private Overview overview;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Overview getOverview() {
        return overview;
    }

    public void setOverview(Overview overview) {
        this.overview = overview;
    }

    public Summary() {
        diagnoseTests = new HashMap<>();
    }

    public Summary(Parcel source) {
        this.deviceId = source.readString();
        this.overview = source.readParcelable(Overview.class.getClassLoader());
        // Uses the DiagnoseTest class loader so the map values come back as DiagnoseTest objects.
        this.diagnoseTests = source.readHashMap(DiagnoseTest.class.getClassLoader());
    }


    public void addTest(DiagnoseTest diagnoseTest) {
        // Keyed by testId, so adding a second test with the same id replaces the first.
        diagnoseTests.put(diagnoseTest.testId, diagnoseTest);
    }

    public void addTestList(Map<Integer, DiagnoseTest> diagnoseTest) {
        // Keeps the caller's keys as given, and entries whose keys already exist overwrite the
        // stored ones.
        diagnoseTests.putAll(diagnoseTest);
    }

    public List<DiagnoseTest> getDiagnoseTests() {
        // Returns a new list, so changing it does not change the map; the order follows HashMap
        // iteration and is unspecified.
        return new ArrayList<>(diagnoseTests.values());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceId);
        dest.writeParcelable(this.overview, flags);
        dest.writeMap(this.diagnoseTests);
    }

    public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {

        @Override
        public Summary[] newArray(int size) {
            return new Summary[size];
        }

        @Override
        public Summary createFromParcel(Parcel source) {
            return new Summary(source);
        }
    };
}
