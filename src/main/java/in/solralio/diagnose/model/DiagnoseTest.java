/*
 * Parcelable record of one diagnostic test: its id, names and description, three result flags,
 * running and hardware flags, a type and an image resource id. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them. Booleans travel as the ints 1 and 0, and the
 * type travels as its enum ordinal. Two instances count as equal when their testId values match.
 */
package in.solralio.diagnose.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DiagnoseTest implements Parcelable {

    public int testId;
    public String testName;
    public String testUniqueName;
    public String testDescription;
    public boolean automatedResult;
    public boolean semiAutomatedResult;
    public boolean manualResult;
    public int testImageId;
    /**
     * New instances start as running and with hardware present until a caller changes them.
     */
    public boolean isTestRunning = true;
    public boolean isHardwareAvailable = true;
    public DiagnoseTestType diagnoseTestType = DiagnoseTestType.TYPE_TYPE_OTHER;

    public enum DiagnoseTestType {
        TEST_TYPE_BTN, TEST_TYPE_CAMERA, TEST_ACCESSARY, TYPE_TYPE_OTHER
    }


    public DiagnoseTest() {
    }

    /**
     * Any change to the field order here must match writeToParcel, or every later field is read
     * from the wrong slot.
     */
    public DiagnoseTest(Parcel source) {
        this.testId = source.readInt();
        this.testName = source.readString();
        this.testUniqueName = source.readString();
        this.testDescription = source.readString();
        // Only the value 1 reads as true, which matches the 1 or 0 written for each flag.
        this.automatedResult = source.readInt() == 1;
        this.semiAutomatedResult = source.readInt() == 1;
        this.manualResult = source.readInt() == 1;
        this.isTestRunning = source.readInt() == 1;
        this.isHardwareAvailable = source.readInt() == 1;
        // The int is used as an index into values(), so 1 becomes TEST_TYPE_CAMERA; reordering the
        // enum constants changes the mapping.
        this.diagnoseTestType = DiagnoseTestType.values()[source.readInt()];
        this.testImageId = source.readInt();

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" Test Name " + testName)
                .append("\n")
                .append(" Test Description " + testDescription);
        return builder.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Only testId is compared, so two tests with the same id but different names are equal;
        // null fails instanceof and returns false.
        if (o instanceof DiagnoseTest) {
            return this.testId == ((DiagnoseTest) o).testId;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.testId);
        dest.writeString(this.testName);
        dest.writeString(this.testUniqueName);
        dest.writeString(this.testDescription);
        dest.writeInt(this.automatedResult ? 1 : 0);
        dest.writeInt(this.semiAutomatedResult ? 1 : 0);
        dest.writeInt(this.manualResult ? 1 : 0);
        dest.writeInt(this.isTestRunning ? 1 : 0);
        dest.writeInt(this.isHardwareAvailable ? 1 : 0);
        // Written as the declaration index, for example 2 for TEST_ACCESSARY, which the Parcel
        // constructor turns back into the constant.
        dest.writeInt(this.diagnoseTestType.ordinal());
        dest.writeInt(this.testImageId);
    }

    public static final Parcelable.Creator<DiagnoseTest> CREATOR = new Parcelable.Creator<DiagnoseTest>() {
        @Override
        public DiagnoseTest[] newArray(int size) {
            return new DiagnoseTest[size];
        }

        @Override
        public DiagnoseTest createFromParcel(Parcel source) {
            return new DiagnoseTest(source);
        }
    };
}
