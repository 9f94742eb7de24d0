/*
 * Drives the audio-jack step under Robolectric by broadcasting ACTION_HEADSET_PLUG with a "state"
 * extra, then checks what the step hands on to VibratorTestActivity. Each test starts the step
 * with stepIntent, so the summary it receives already holds id 100 as passed, and every expected
 * map carries 100 -> true next to the step's own id 111. A plugged state (1) is expected to show
 * the check drawable and move on once looper time passes. An unplugged state (0) makes Next ask
 * before skipping.
 */
package in.solralio.diagnose.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import in.solralio.diagnose.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioJackActivityTest {

    /**
     * Uses setup so the lifecycle reaches resume before the broadcast is sent. The idle afterwards
     * lets the main looper deliver the broadcast, so the step has reacted to it before the caller
     * asserts anything.
     */
    private AudioJackActivity start(int headsetState) {
        AudioJackActivity activity = Robolectric.buildActivity(AudioJackActivity.class,
                stepIntent(AudioJackActivity.class)).setup().get();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", headsetState));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void headsetPluggedShowsTheCheckAndPassesOnToVibrator() {
        AudioJackActivity activity = start(1);
        ImageView check = activity.findViewById(R.id.imgCheck);
        assertEquals(R.drawable.ic_check, shadowOf(check.getDrawable()).getCreatedFromResId());
        // The test allows 1700 ms of looper time for the delayed move to the vibrator step.
        // handedOn then idles once more and reads the Intent that was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals(Map.of(100, true, 111, true), handedOn(activity, VibratorTestActivity.class));
    }

    @Test
    public void aSecondPlugReportsOnceAndLeavingReportsNothing() {
        AudioJackActivity activity = start(1);
        // The second plug with state 1 must not start the next step twice. handedOn consumes the
        // first started Intent, and the assertNull that follows shows no second one was queued.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals(Map.of(100, true, 111, true), handedOn(activity, VibratorTestActivity.class));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second activity gets a plug and is then paused, stopped and destroyed before its delay
        // runs out. The expected null shows that leaving the step drops the pending move.
        ActivityController<AudioJackActivity> left = Robolectric.buildActivity(AudioJackActivity.class,
                stepIntent(AudioJackActivity.class)).setup();
        left.get().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void nextWithoutAHeadsetAsksToSkipAndSkipRecordsAFailure() {
        AudioJackActivity activity = start(0);
        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With state 0 the first Next opens a dialog. Its negative button is expected to keep the
        // user on the step, so nothing is started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The second dialog's positive button reads "Skip". Clicking it hands on 111 as false
        // rather than leaving it out.
        assertEquals("Skip", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Map.of(100, true, 111, false), handedOn(activity, VibratorTestActivity.class));
    }
}
