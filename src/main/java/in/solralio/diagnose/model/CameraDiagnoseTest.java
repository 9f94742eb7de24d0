/*
 * Extends DiagnoseTest with a camera image URI and carries it through a Parcel by writing it after
 * all the base fields.
 */
package in.solralio.diagnose.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CameraDiagnoseTest extends DiagnoseTest {

    public String camImageUri;


    public CameraDiagnoseTest() {
        // Required empty
    }

    public CameraDiagnoseTest(Parcel source) {
        // The base fields must be read first, because writeToParcel writes them before the URI.
        super(source);
        this.camImageUri = source.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(camImageUri);
    }

    /**
     * Rebuilds this subclass so the URI survives, unlike the base CREATOR.
     */
    public static final Parcelable.Creator<CameraDiagnoseTest> CREATOR = new Parcelable.Creator<CameraDiagnoseTest>() {
        @Override
        public CameraDiagnoseTest[] newArray(int size) {
            return new CameraDiagnoseTest[size];
        }

        @Override
        public CameraDiagnoseTest createFromParcel(Parcel source) {
            return new CameraDiagnoseTest(source);
        }
    };
}
