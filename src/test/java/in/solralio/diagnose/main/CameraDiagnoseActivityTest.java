/*
 * Exercises the camera step with a shadow camera whose takePicture hands back a prepared JPEG, or
 * throws when none is set. Each test registers a back camera (id 0) and a front camera (id 1),
 * taps a thumbnail container, presses the capture button of the fragment tagged "CameraFrag" and
 * waits for the check mark beside the thumbnail. Next with a camera still untested raises a skip
 * dialog whose title names that camera. Skip hands the summary on to MicrophoneDiagnoseActivity
 * with 106 for the front camera and 107 for the rear one. With no cameras registered, the step
 * shows its no-camera text and moves on without asking.
 */
package in.solralio.diagnose.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.CameraDiagnoseTest;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Summary;
import in.solralio.diagnose.utils.StorageUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.idle;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDiagnoseActivityTest.PictureCamera.class)
public class CameraDiagnoseActivityTest {

    /** A camera whose picture is the given JPEG; with none its capture fails. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static, so every shadow Robolectric creates for a Camera reads the same picture. Tests
         * set it before capturing, and null makes the capture throw.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (picture == null) throw new RuntimeException("capture failed");
            // Only the JPEG callback is called, with a null Camera; the shutter and raw callbacks
            // are never invoked.
            jpeg.onPictureTaken(picture, null);
        }
    }

    private static final int BACK = 0, FRONT = 1;
    private CameraDiagnoseActivity a;

    @Before
    public void cameras() {
        // A new CameraInfo's facing field defaults to 0, which is CAMERA_FACING_BACK, so only the
        // front one needs its facing set. addCameraInfo keys both by the ids that capture later
        // compares with getLastOpenedCameraId.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(BACK, back);
        ShadowCamera.addCameraInfo(FRONT, front);
    }

    private void start() {
        a = Robolectric.buildActivity(CameraDiagnoseActivity.class, stepIntent(CameraDiagnoseActivity.class)).setup().get();
    }

    /** A frame near the 140 px thumbnail's size: Robolectric's legacy graphics keep the pixels of an unscaled copy only. */
    private static byte[] jpeg(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
        // Every pixel gets the same colour, so an rgb of 0 gives an all-black frame.
        for (int x = 0; x < 150; x++) for (int y = 0; y < 150; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Taps, captures, waits for the check mark; gives the thumbnail, which shows with the mark only. */
    private Bitmap capture(int container, int camera, int image) {
        a.findViewById(container).performClick();
        idle(50);
        // Checking the opened camera id proves which container belongs to which camera.
        assertEquals(camera, ShadowCamera.getLastOpenedCameraId());
        a.getSupportFragmentManager().findFragmentByTag("CameraFrag").getView().findViewById(R.id.btnCapture).performClick();
        idle(50);
        // After capture the fragment is expected to be gone, whether or not the picture worked.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("CameraFrag"));
        ImageView view = a.findViewById(image);
        View check = ((View) view.getParent().getParent()).findViewById(R.id.cameraCheck);
        // Waits up to 100 rounds of idle(50) for the check mark, but only while a picture is set;
        // a capture meant to throw is not waited on.
        for (int i = 0; i < 100 && check.getVisibility() != View.VISIBLE && PictureCamera.picture != null; i++) idle(50);
        Bitmap thumbnail = view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Thumbnail and check mark must go together: a drawable without the mark, or the mark
        // without a drawable, fails here.
        assertEquals(thumbnail != null, check.getVisibility() == View.VISIBLE);
        return thumbnail;
    }

    private String next() {
        // Clearing earlier dialogs means a null title says Next opened no dialog at all, rather
        // than finding an old one.
        ShadowAlertDialog.reset();
        a.findViewById(R.id.btn_next).performClick();
        idle(50);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void capturedFrontShowsThumbnailAndSkippedRearFails() throws IOException {
        start();
        // Nothing has been captured yet, and the dialog is expected to name the front camera. Its
        // negative button keeps the user on the step.
        assertEquals(a.getString(R.string.title_skip_front_camera_test), next());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(50);
        assertNull(shadowOf(a).getNextStartedActivity());

        PictureCamera.picture = jpeg(0xC87828);
        assertNotNull(capture(R.id.frontCamImageContainer, FRONT, R.id.imageFrontCam));

        // With the front camera captured, Next now asks about the rear one, and Skip moves on.
        assertEquals(a.getString(R.string.title_skip_rear_camera_test), next());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(50);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(MicrophoneDiagnoseActivity.class.getName(), intent.getComponent().getClassName());
        Map<Integer, DiagnoseTest> tests = intent.<Summary>getParcelableExtra("summary").getDiagnoseTests().stream()
                .collect(Collectors.toMap(t -> t.testId, t -> t));
        CameraDiagnoseTest front = (CameraDiagnoseTest) tests.get(106);
        assertTrue(front.semiAutomatedResult && tests.get(100).semiAutomatedResult);
        // The saved file is expected to hold the same number of bytes as the JPEG the camera
        // returned.
        assertEquals(PictureCamera.picture.length, new File(front.camImageUri).length());
        assertFalse(tests.get(107).semiAutomatedResult);
    }

    @Test
    public void blankFrameUnsavedOrFailedCaptureFailsAndNoCameraGoesOn() throws IOException {
        start();
        // A frame of colour 0 (all black) gives no thumbnail and no check mark.
        PictureCamera.picture = jpeg(0);
        assertNull(capture(R.id.rearCamImageContainer1, BACK, R.id.imageBackCam));
        PictureCamera.picture = null;
        capture(R.id.frontCamImageContainer, FRONT, R.id.imageFrontCam);
        // A capture that throws shows the camera_capture_error toast and leaves the front camera
        // untested.
        assertEquals(a.getString(R.string.camera_capture_error), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.title_skip_front_camera_test), next());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        PictureCamera.picture = jpeg(0xC87828);
        // mkdirs creates a directory named Front_CAM_IMG_DIAGNOSIS.jpg, with a folder inside, in
        // the cache directory. A directory then sits where the picture's file would be written.
        File inTheWay = new File(StorageUtils.getCacheDirectory(a, true), "Front_CAM_IMG_DIAGNOSIS.jpg/folder");
        assertTrue(inTheWay.mkdirs()); // the picture cannot be saved
        assertNull(capture(R.id.frontCamImageContainer, FRONT, R.id.imageFrontCam));
        assertEquals("Picture was not taken", ShadowToast.getTextOfLatestToast().toString());
        assertEquals(a.getString(R.string.title_skip_front_camera_test), next());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // All three attempts fail, so 106 is handed on as false, and the rear camera is also
        // handed on as failed.
        assertEquals(Map.of(100, true, 106, false, 107, false), handedOn(a, MicrophoneDiagnoseActivity.class));

        // Removing both camera infos makes the second start find no camera at all.
        ShadowCamera.clearCameraInfo();
        start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtNoCamFound).getVisibility());
        assertNull(next());
        assertEquals(Map.of(100, true), handedOn(a, MicrophoneDiagnoseActivity.class));
    }
}
