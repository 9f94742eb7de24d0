/*
 * Opens the camera facing the wanted way in onResume, turning its preview upright for the screen,
 * and releases it in onPause, on every error and after each picture. Both onResume and the surface
 * callbacks call startPreview, which starts the preview only once the camera is open and the
 * surface exists, whichever happens last. A tap on the capture button disables it and takes one
 * JPEG, which onPictureTaken writes to the path from the arguments before telling the host
 * activity whether the write succeeded.
 */
package in.solralio.diagnose.main.ui;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import in.solralio.diagnose.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the preview of the camera facing the "cam_type" way; the capture button takes a picture,
 * writes the JPEG to "file_uri" and reports to the host's OnImageCapturedListener. A camera that
 * cannot be opened is reported through onError.
 */
public class CameraFragment extends BaseFragment implements SurfaceHolder.Callback, View.OnClickListener,
        Camera.PictureCallback {

    private static final String TAG = "CameraFragment";

    private CameraType mCameraType;
    private String mFileUri;
    /**
     * Null whenever no camera is held: before onResume, after onPause, after any error and after a
     * picture; each method that uses it checks it first.
     */
    private Camera mCamera;
    private SurfaceView mPreview;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview waits on it because
     * setPreviewDisplay needs a live surface.
     */
    private boolean mIsSurfaceReady;
    private OnImageCapturedListener mListener;

    /**
     * Order matters: the host passes the ordinal as "cam_type".
     */
    public enum CameraType {
        FRONT_CAM, REAR_CAM
    }

    public interface OnImageCapturedListener {
        void onCameraImageCaptured(boolean isSuccess, CameraType camType);

        void onError(CameraType cameraType, String currentError);
    }

    public static CameraFragment getInstance(Bundle args) {
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is the enum ordinal, e.g. 1 selects REAR_CAM; a value outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        mCameraType = CameraType.values()[getArguments().getInt("cam_type")];
        // Used as a plain file path by FileOutputStream in onPictureTaken, not parsed as a URI.
        mFileUri = getArguments().getString("file_uri");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        mPreview = (SurfaceView) view.findViewById(R.id.cameraPreview);
        mPreview.getHolder().addCallback(this);
        view.findViewById(R.id.btnCapture).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; a host that does not fails here on
            // attach, with a message naming the interface.
            mListener = (OnImageCapturedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnImageCapturedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        int facing = mCameraType == CameraType.FRONT_CAM ? Camera.CameraInfo.CAMERA_FACING_FRONT
                : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Stops at the first camera of the wanted facing that opens; if opening or the orientation
        // call throws, whatever was opened is released, mCamera is null again and the loop goes on
        // to the next index.
        for (int i = 0; i < Camera.getNumberOfCameras() && mCamera == null; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    mCamera = Camera.open(i);
                    // Turns the preview upright for the screen's rotation; a front camera is
                    // mirrored, so its angle runs the other way.
                    int degrees = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
                    // Example at rotation 0: a front camera with orientation 270 gives
                    // (720-270-0)%360 = 90, a back camera with orientation 90 gives (90-0+360)%360
                    // = 90. The 720 and +360 keep the operand non-negative, as Java's % keeps the
                    // sign of the dividend.
                    mCamera.setDisplayOrientation(facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                            ? (720 - info.orientation - degrees) % 360 : (info.orientation - degrees + 360) % 360);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Camera " + i + " failed to open", e);
                    releaseCamera();
                }
            }
        }
        // Reached with no camera both when none has the wanted facing and when every matching one
        // failed to open.
        if (mCamera == null) {
            reportError(getString(R.string.camera_open_error));
        } else {
            // The surface may not exist yet; startPreview then does nothing and surfaceCreated
            // starts the preview later.
            startPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is not held while paused; onResume opens it again and restarts the preview.
        releaseCamera();
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void reportError(String error) {
        // Released before the listener check, so the camera is freed even when no host is
        // attached.
        releaseCamera();
        if (mListener != null) {
            mListener.onError(mCameraType, error);
        }
    }

    /**
     * Runs once both the camera is open and the preview surface exists, whichever comes last.
     */
    private void startPreview() {
        if (mCamera != null && mIsSurfaceReady) {
            try {
                // Stopping first lets repeat calls, such as each surfaceChanged, point the preview
                // at the holder again.
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(mPreview.getHolder());
                mCamera.startPreview();
            } catch (IOException e) {
                reportError(getString(R.string.camera_open_error));
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mIsSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Runs after surfaceCreated and on each size change, restarting the preview on the current
        // surface.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsSurfaceReady = false;
        if (mCamera != null) {
            // Only the preview stops; the camera stays open until onPause.
            mCamera.stopPreview();
        }
    }

    @Override
    public void onClick(View v) {
        // With no camera open, a tap does nothing and the button stays enabled.
        if (mCamera != null) {
            // Disabled so a second tap cannot ask for another picture while this one is taken.
            v.setEnabled(false);
            try {
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                mCamera.takePicture(null, null, this);
            } catch (RuntimeException e) {
                // A failure here ends in onError and leaves the button disabled.
                reportError(getString(R.string.camera_capture_error));
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        boolean isSaved = false;
        // The stream is closed by try-with-resources even when write throws; isSaved becomes true
        // only once write has returned.
        try (FileOutputStream out = new FileOutputStream(mFileUri)) {
            out.write(data);
            isSaved = true;
        } catch (IOException e) {
            Log.e(TAG, "Unable to write " + mFileUri, e);
        }
        // After one picture the camera is released, so the next capture needs onResume to open it
        // again.
        releaseCamera();
        if (mListener != null) {
            // A false isSaved means the file may be missing or only partly written.
            mListener.onCameraImageCaptured(isSaved, mCameraType);
        }
    }
}
