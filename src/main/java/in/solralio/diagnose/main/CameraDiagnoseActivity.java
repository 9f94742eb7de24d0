/*
 * Runs the camera check for the front and rear cameras. It finds which cameras exist, hides the
 * panel of any missing one and creates a test record for each camera it finds. Tapping a panel
 * reserves a fixed cache file and opens a CameraFragment over the root layout. When the capture
 * callback fires, the fragment is removed and a background loader thumbnails the saved image,
 * rejects a blank one, shows it with a check mark and sets the test's result. Next adds the
 * records to the summary from the launching intent and passes it to the microphone step, warning
 * first about a camera that has no recorded picture.
 */
package in.solralio.diagnose.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.CameraFragment;
import in.solralio.diagnose.main.ui.CameraFragment.CameraType;
import in.solralio.diagnose.model.CameraDiagnoseTest;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;
import in.solralio.diagnose.utils.StorageUtils;
import in.solralio.diagnose.utils.UtilFunctions;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class CameraDiagnoseActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener, CameraFragment.OnImageCapturedListener {

    /**
     * These codes are passed to getOutputMediaFile only to choose a file name; any value other
     * than FRONT_CAPTURE_REQUEST_CODE gives the rear name.
     */
    private static final int BACK_CAPTURE_REQUEST_CODE = 1337;
    private static final int FRONT_CAPTURE_REQUEST_CODE = 20;
    /**
     * Null when the device lacks that camera. The Next logic and both complete methods skip a null
     * record.
     */
    private CameraDiagnoseTest mFrontCamTest;
    private CameraDiagnoseTest mRearCamTest;
    private Summary mSummary;
    private ImageView mBackCamImage = null;
    private ImageView mFrontCamImage = null;
    /**
     * A non-null path means a capture was started for that camera. Failure callbacks set it back
     * to null, which makes Next show the skip warning.
     */
    private String mRearImageUri = null;
    private String mFrontImageUri = null;
    /**
     * Holds only the loader started last; an earlier loader that is still running finishes on its
     * own and updates its own view.
     */
    private BitmapLoaderAsync mBitmapLoaderAsync = null;
    private View mFrontImageContainer = null;
    private View mRearImageContainer = null;
    private static final String ALERT_TAG = "CameraActivity";
    /**
     * Sentinel camera index. Camera indexes count up from zero, so a real index never equals this
     * negative value.
     */
    private static final int CAM_NOT_AVAIL = -220;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.mBackCamImage = (ImageView) findViewById(R.id.imageBackCam);
        this.mFrontCamImage = (ImageView) findViewById(R.id.imageFrontCam);
        this.mFrontImageContainer = findViewById(R.id.frontCamImageContainer);
        this.mRearImageContainer = findViewById(R.id.rearCamImageContainer1);
        // Restoring comes before the records are created below, so a restored record is kept and
        // the null checks create fresh records only on a first launch.
        restoreState(savedInstanceState);
        boolean hasFrontCam = hasFrontCamera();
        if (!hasFrontCam) {
            findViewById(R.id.frontCamContainer).setVisibility(View.GONE);
        } else {
            mFrontImageContainer.setOnClickListener(this);
            if (this.mFrontCamTest == null) {
                this.mFrontCamTest = new CameraDiagnoseTest();
                this.mFrontCamTest.testId = ID_TEST_FRONT_CAM;
                this.mFrontCamTest.testUniqueName = "front_cam";
                this.mFrontCamTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_TYPE_CAMERA;
            }
        }
        boolean hasBackCam = hasBackCamera();
        if (!hasBackCam) {
            findViewById(R.id.rearCamContainer).setVisibility(View.GONE);
        } else {
            mRearImageContainer.setOnClickListener(this);
            if (this.mRearCamTest == null) {
                this.mRearCamTest = new CameraDiagnoseTest();
                this.mRearCamTest.testId = ID_TEST_REAR_CAM;
                this.mRearCamTest.testUniqueName = "rear_cam";
                this.mRearCamTest.diagnoseTestType = DiagnoseTest.DiagnoseTestType.TEST_TYPE_CAMERA;
            }
        }

        if (!hasBackCam && !hasFrontCam) {
            findViewById(R.id.txtCamInstruction).setVisibility(View.GONE);
            findViewById(R.id.txtHeader).setVisibility(View.GONE);
            findViewById(R.id.txtNoCamFound).setVisibility(View.VISIBLE);
        }

        View btnNext = findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

    }

    /**
     * Reads back the paths and test records written by onSaveInstanceState, then reloads any
     * picture whose path survived.
     */
    @SuppressWarnings("ResourceType")
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.mFrontImageUri = savedInstanceState.getString("front_image_uri");
            this.mRearImageUri = savedInstanceState.getString("rear_image_uri");
            this.mRearCamTest = savedInstanceState.getParcelable("rear_cam_obj");
            this.mFrontCamTest = savedInstanceState.getParcelable("front_cam_obj");
        }

        // This runs inside onCreate, before layout, so the container sizes are normally 0 and the
        // loader falls back to its 500 by 500 default.
        if (this.mRearImageUri != null) {
            this.mBitmapLoaderAsync = new BitmapLoaderAsync(this, mBackCamImage, mRearImageContainer.getWidth(), mRearImageContainer.getHeight(), this.mRearCamTest);
            this.mBitmapLoaderAsync.execute(this.mRearImageUri);
        }

        if (this.mFrontImageUri != null) {
            this.mBitmapLoaderAsync = new BitmapLoaderAsync(this, mFrontCamImage, mFrontImageContainer.getWidth(), mFrontImageContainer.getHeight(), this.mFrontCamTest);
            this.mBitmapLoaderAsync.execute(this.mFrontImageUri);
        }
    }

    @SuppressLint("NewApi")
    private boolean hasFrontCamera() {
        boolean found = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int cameraId = CAM_NOT_AVAIL;
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                }
            }
            if (cameraId == CAM_NOT_AVAIL) {
                found = false;
            } else {
                found = true;
            }
        } else {
            found = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        }

        return found;
    }

    @SuppressLint("NewApi")
    private boolean hasBackCamera() {
        // Starts as true. On API 9 and above the scan sets it to false when no back-facing camera
        // exists; otherwise it comes from the camera feature flag.
        boolean found = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int cameraId = CAM_NOT_AVAIL;
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                }
            }
            if (cameraId == CAM_NOT_AVAIL) {
                found = false;
            }
        } else {
            found = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        }

        return found;
    }

    /**
     * Passes the camera type to the fragment as its enum ordinal, along with the target file path.
     * Adding it to the back stack under "CameraFrag" lets Back close it and lets the callbacks
     * find it by that tag.
     */
    private void launchCamera(CameraType camType, String fileUri) {
        Bundle args = new Bundle();
        args.putInt("cam_type", camType.ordinal());
        args.putString("file_uri", fileUri);
        CameraFragment frag = CameraFragment.getInstance(args);
        getSupportFragmentManager().beginTransaction().add(R.id.root, frag, "CameraFrag").addToBackStack("CameraFrag").commit();
    }

    /**
     * Removes the fragment and also pops its back-stack entry, so a later Back press does not pop
     * an empty entry.
     */
    private void removeCameraFragment() {
        CameraFragment f = (CameraFragment) getSupportFragmentManager().findFragmentByTag("CameraFrag");
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
            getSupportFragmentManager().popBackStack();
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.frontCamImageContainer) {
            // The path is recorded before capture starts; onError, or a capture that saved
            // nothing, clears it again.
            File frontFile = getOutputMediaFile(FRONT_CAPTURE_REQUEST_CODE);
            this.mFrontImageUri = frontFile == null ? null : frontFile.getAbsolutePath();
            if (this.mFrontImageUri == null) {
                Toast.makeText(getApplicationContext(), "Error: Unable to create file.", Toast.LENGTH_SHORT).show();
            } else {
                launchCamera(CameraType.FRONT_CAM, this.mFrontImageUri);
            }
        } else if (v.getId() == R.id.rearCamImageContainer1) {
            File rearFile = getOutputMediaFile(BACK_CAPTURE_REQUEST_CODE);
            this.mRearImageUri = rearFile == null ? null : rearFile.getAbsolutePath();
            if (this.mRearImageUri == null) {
                Toast.makeText(getApplicationContext(), "Error: Unable to create file.", Toast.LENGTH_SHORT).show();
            } else {
                launchCamera(CameraType.REAR_CAM, this.mRearImageUri);
            }
        } else if (v.getId() == R.id.btn_next) {
            // Next moves on at once when neither camera exists. Otherwise it warns about the first
            // camera that has a record but no path, checking front before rear. For example, with
            // both paths null only the front warning appears. A confirmed warning continues
            // through onClick(DialogInterface, int).
            if (mFrontCamTest == null && mRearCamTest == null) {
                launchNextActivity();
            } else if (mFrontCamTest != null && mFrontImageUri == null) {
                showTestSkipWarnAlert(ALERT_TAG, R.string.title_skip_front_camera_test, R.string.message_skip_front_camera_test, R.string.btn_skip, R.string.btn_cancel);
            } else if (mRearCamTest != null && mRearImageUri == null) {
                showTestSkipWarnAlert(ALERT_TAG, R.string.title_skip_rear_camera_test, R.string.message_skip_rear_camera_test, R.string.btn_skip, R.string.btn_cancel);
            } else {
                launchNextActivity();
            }
        }
    }

    /**
     * Each camera always uses the same file name, so every capture overwrites the last one. The
     * method returns null only when the directory is missing and cannot be created.
     */
    private File getOutputMediaFile(int cameraType) {
        File mediaStorageDirectory = StorageUtils.getCacheDirectory(this, true);

        File mediaFile;
        if (!mediaStorageDirectory.exists() && !mediaStorageDirectory.mkdirs()) {
            Log.d("MyCameraApp", "failed to create directory");
            mediaFile = null;
        } else {
            if (cameraType == FRONT_CAPTURE_REQUEST_CODE) {
                mediaFile = new File(mediaStorageDirectory.getPath() + File.separator + "Front_CAM_IMG_DIAGNOSIS.jpg");
            } else {
                mediaFile = new File(mediaStorageDirectory.getPath() + File.separator + "Rear_CAM_IMG_DIAGNOSIS.jpg");
            }

            // Deleting the old file means a file left by an earlier capture cannot be read as the
            // result of the new one.
            if (mediaFile.exists()) {
                mediaFile.delete();
            }
        }
        return mediaFile;
    }

    /**
     * The keys must match those read in restoreState and onRestoreInstanceState.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("front_image_uri", this.mFrontImageUri);
        outState.putString("rear_image_uri", this.mRearImageUri);
        outState.putParcelable("front_cam_obj", this.mFrontCamTest);
        outState.putParcelable("rear_cam_obj", this.mRearCamTest);
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.mFrontImageUri = savedInstanceState.getString("front_image_uri");
            this.mRearImageUri = savedInstanceState.getString("rear_image_uri");
            this.mRearCamTest = savedInstanceState.getParcelable("rear_cam_obj");
            this.mFrontCamTest = savedInstanceState.getParcelable("front_cam_obj");
        }
    }

    /**
     * The result flag was set earlier by the loader's onPostExecute. A picture that was recorded
     * but rejected as blank still yields false here.
     */
    private void onFrontCamTestComplete() {
        if (this.mFrontCamTest != null) {
            this.mFrontCamTest.testName = "Front Camera";
            this.mFrontCamTest.testDescription = "camera test ";
            // The result needs a recorded path and a picture the loader accepted. mSummary must
            // already be loaded.
            this.mFrontCamTest.semiAutomatedResult = this.mFrontImageUri != null && this.mFrontCamTest.semiAutomatedResult;
            this.mFrontCamTest.camImageUri = this.mFrontImageUri;
            this.mSummary.addTest(this.mFrontCamTest);
        }
    }

    /**
     * Same steps as the front camera, for the rear record and path.
     */
    private void onRearCamTestComplete() {
        if (this.mRearCamTest != null) {
            this.mRearCamTest.testName = "Rear Camera";
            this.mRearCamTest.testDescription = "Rear camera test ";
            this.mRearCamTest.semiAutomatedResult = this.mRearImageUri != null && this.mRearCamTest.semiAutomatedResult;
            this.mRearCamTest.camImageUri = this.mRearImageUri;
            this.mSummary.addTest(this.mRearCamTest);
        }
    }

    @Override
    public void onHelpButtonClick() {
        showHelpFragment(R.id.root, "Camera_Test.html");
    }

    /**
     * Reloads the summary from the launching intent on each call and adds the front record, then
     * the rear one. It then hands the summary to MicrophoneDiagnoseActivity and finishes this
     * screen.
     */
    private void launchNextActivity() {
        mSummary = getIntent().getParcelableExtra("summary");
        onFrontCamTestComplete();
        onRearCamTestComplete();
        Intent intent = new Intent(getApplicationContext(), MicrophoneDiagnoseActivity.class);
        intent.putExtra("summary", mSummary);
        startActivity(intent);
        finish();
    }

    @Override
    protected void backPressed() {
        // Goes back with the summary exactly as it arrived in the intent, so camera records made
        // here are not carried back.
        Intent intent = new Intent(getApplicationContext(), ButtonsCalibrateActivity.class);
        intent.putExtra("summary", (Summary) getIntent().getParcelableExtra("summary"));
        startActivity(intent);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button moves on; any other button leaves the screen as it is so a
        // picture can still be taken.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            launchNextActivity();
        }
    }

    @Override
    public void onCameraImageCaptured(boolean isSuccess, CameraType camType) {
        CameraFragment f = (CameraFragment) getSupportFragmentManager().findFragmentByTag("CameraFrag");
        if (f != null) {
            getSupportFragmentManager().beginTransaction().remove(f).commit();
            getSupportFragmentManager().popBackStack();
        }

        if (camType == CameraType.REAR_CAM) {
            if (isSuccess) {
                // A successful capture with no recorded path gives the same "not taken" toast and
                // starts no loader.
                if (this.mRearImageUri != null) {
                    this.mBitmapLoaderAsync = new BitmapLoaderAsync(this, mBackCamImage, mRearImageContainer.getWidth(), mRearImageContainer.getHeight(), this.mRearCamTest);
                    this.mBitmapLoaderAsync.execute(this.mRearImageUri);
                } else {
                    Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Nothing was saved, so the path is cleared and Next warns about skipping.
                this.mRearImageUri = null;
                Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
            }
        } else if (camType == CameraType.FRONT_CAM) {
            if (isSuccess) {
                if (this.mFrontImageUri != null) {
                    this.mBitmapLoaderAsync = new BitmapLoaderAsync(this, mFrontCamImage, mFrontImageContainer.getWidth(), mFrontImageContainer.getHeight(), this.mFrontCamTest);
                    this.mBitmapLoaderAsync.execute(this.mFrontImageUri);
                } else {
                    Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
                }
            } else {
                this.mFrontImageUri = null;
                Toast.makeText(this, "Picture was not taken", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(CameraType cameraType, String currentError) {
        if (cameraType == CameraType.FRONT_CAM) {
            this.mFrontImageUri = null;
        } else {
            this.mRearImageUri = null;
        }

        Toast.makeText(getApplicationContext(), currentError, Toast.LENGTH_SHORT).show();
        removeCameraFragment();
    }

    /**
     * Decodes a captured file off the main thread, validates it and posts it to the panel. The
     * ImageView is held weakly, so a view that has since been destroyed is skipped.
     */
    private static class BitmapLoaderAsync extends AsyncTask<String, Void, Bitmap> {
        private static final String TAG = "BitmapLoaderAsync";
        private Context context = null;
        private WeakReference<ImageView> imgRef = null;

        private int width;
        private int height;
        private DiagnoseTest diagnoseTest;

        public BitmapLoaderAsync(Context context, ImageView img, int reqWidth, int reqHeight, DiagnoseTest diagnoseTest) {
            this.context = context;
            this.imgRef = new WeakReference<ImageView>(img);
            // A size of 0, which a container reports before layout, falls back to 500 pixels.
            this.width = reqWidth == 0 ? 500 : reqWidth;
            this.height = reqHeight == 0 ? 500 : reqHeight;

            this.diagnoseTest = diagnoseTest;
        }

        // Samples pixels along the diagonal and accepts the image if more than 40% of them
        // have a colour channel strictly between 0 and 255.
        private boolean validateBitmap(Bitmap bitmap) {
            int check = 10;
            boolean result = false;
            if (bitmap != null) {
                // Takes one sample for every ten pixels of width, walking the diagonal from
                // (10,10). With width 500 that gives 50 samples; 21 coloured samples give
                // 21*100/50 = 42, which passes, while 20 give exactly 40, which fails.
                int clmCheck = bitmap.getWidth() / check;

                int clrPix = 0;
                int skippix = 10;
                for (int x = 0; x < clmCheck; x++) {
                    int pixel = bitmap.getPixel(x + skippix, x + skippix);
                    int redValue = Color.red(pixel);
                    int blueValue = Color.blue(pixel);
                    int greenValue = Color.green(pixel);

                    // A channel at exactly 0 or 255 does not count, so pure black or white pixels
                    // and fully saturated channels are not counted as coloured.
                    if ((redValue > 0 && redValue < 255) || (greenValue > 0 && greenValue < 255) || (blueValue > 0 && blueValue < 255)) {
                        clrPix++;
                    }
                }

                int percentClrPix = (clrPix * 100) / clmCheck;
                result = percentClrPix > 40;

                if (result) {
                    Log.i(TAG, "Colored pixel percent greater than 40");
                }
            }
            return result;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String uri = params[0];
            System.out.println("Image path " + uri);
            Bitmap result = null;
            try {
                // Asks UtilFunctions for a decode sampled toward 600 by 600. Any exception is
                // printed and leaves result null, so the task returns null.
                result = UtilFunctions.decodeSampledBitmapFromPath(this.context, params[0], 600, 600);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result != null) {
                // Centre-crops and scales to the panel size. OPTIONS_RECYCLE_INPUT frees the
                // larger decoded bitmap once the thumbnail exists.
                result = ThumbnailUtils.extractThumbnail(result, this.width, this.height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                // A rejected image comes back as null, which clears the panel and fails the test
                // in onPostExecute.
                return validateBitmap(result) ? result : null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The check mark is found through the ImageView's grandparent, so it relies on that
            // layout nesting. A blank or unreadable frame (null) gets no mark and fails the test.
            if (this.imgRef.get() != null) {
                this.imgRef.get().setImageBitmap(result);
                ((View)this.imgRef.get().getParent().getParent()).findViewById(R.id.cameraCheck).setVisibility(result != null ? View.VISIBLE : View.INVISIBLE);
                // The result is written to the record given to the constructor. If the view is
                // gone this step is skipped and the record keeps its earlier result.
                this.diagnoseTest.semiAutomatedResult = result != null;
            }
        }
    }
}
