/*
 * One Robolectric test of the vibration step. Pressing Start vibrates a fixed, non-repeating
 * pattern, and once the pattern is over the step asks one question. The question survives the
 * activity being recreated. Answering no hands results 100 true and 112 false on to
 * DeadPixelDetectActivity.
 */
package in.solralio.diagnose.main;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import in.solralio.diagnose.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VibratorTestActivityTest {

    @Test
    public void startVibratesOnceThenTheAnswerGoesOnToDeadPixel() {
        ActivityController<VibratorTestActivity> controller = Robolectric.buildActivity(VibratorTestActivity.class,
                stepIntent(VibratorTestActivity.class)).setup();
        VibratorTestActivity activity = controller.get();
        View start = activity.findViewById(R.id.btnStart);
        start.performClick();
        // The second press is deliberate; the pattern read below is the last one the shadow
        // recorded.
        start.performClick();
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        assertArrayEquals(new long[] {0, 100, 1000, 300, 200, 100, 500, 200, 100}, vibrator.getPattern());
        // A repeat index of -1 means the pattern plays once.
        assertEquals(-1, vibrator.getRepeat());

        // The pattern adds up to 0+100+1000+300+200+100+500+200+100 = 2500 ms, so 2600 ms is just
        // after it ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // Two presses still give only one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        activity = controller.recreate().get(); // the phone turns while asking
        // The dialog's button is pressed after recreation, so the answer must reach the new
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(Map.of(100, true, 112, false), handedOn(activity, DeadPixelDetectActivity.class));
    }
}
