/*
 * Tests the speaker step using the 3000 ms clip registered before each test. The first test plays
 * the clip and follows the main looper's clock, checking the time label and seek bar partway
 * through. When the clip ends, a dialog asks whether it was heard. The positive answer hands 109
 * as passed to the audio jack step, and the negative one hands it on as failed. Another test lets
 * the clip end while the activity is stopped. A last test checks that back from five steps
 * finishes them and reopens the step before with the summary as received.
 */
package in.solralio.diagnose.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import in.solralio.diagnose.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakerTest {

    @Before
    public void setUp() {
        // This clip length is why the total time reads "0:03".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://in.solralio.diagnose/" + R.raw.audio),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void playFollowsTheSoundThenTheAnswerGoesOnToAudioJack() {
        SpeakarDiagnoseActivity activity = Robolectric.buildActivity(SpeakarDiagnoseActivity.class,
                stepIntent(SpeakarDiagnoseActivity.class)).setup().get();
        TextView play = activity.findViewById(R.id.txtPlay);
        SeekBar bar = activity.findViewById(R.id.seekBar1);
        assertEquals("0:03", ((TextView) activity.findViewById(R.id.txtTotTime)).getText().toString());

        play.performClick();
        // Advances the looper 1500 ms, halfway through the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0:01", ((TextView) activity.findViewById(R.id.txtCurTime)).getText().toString());
        // The range leaves room for how often the progress timer fires.
        assertTrue(bar.getProgress() >= 300 && bar.getProgress() <= 500);

        // 1500 + 1600 ms passes the 3000 ms end, so the button shows Play again and the dialog is
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("Play", play.getText().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Map.of(100, true, 109, true), handedOn(activity, AudioJackActivity.class));
    }

    @Test
    public void clipEndingInTheBackgroundAsksOnReturn() {
        ActivityController<SpeakarDiagnoseActivity> controller = Robolectric.buildActivity(SpeakarDiagnoseActivity.class,
                stepIntent(SpeakarDiagnoseActivity.class)).setup();
        controller.get().findViewById(R.id.txtPlay).performClick();
        // The instance state is saved between pause and stop, as Android does; the clip then runs
        // to its end while the activity is stopped.
        controller.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The dialog is answered only after restart and resume bring the activity back.
        controller.restart().resume();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative answer hands 109 on as failed.
        assertEquals(Map.of(100, true, 109, false), handedOn(controller.get(), AudioJackActivity.class));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void backReopensTheStepBeforeWithTheSummaryAsReceived() {
        // Each row is a step and the step that back is expected to reopen.
        Class<?>[][] steps = {{SpeakarDiagnoseActivity.class, MicrophoneDiagnoseActivity.class},
                {AudioJackActivity.class, SpeakarDiagnoseActivity.class},
                {VibratorTestActivity.class, AudioJackActivity.class},
                {DeadPixelDetectActivity.class, VibratorTestActivity.class},
                {ProximitySensorActivity.class, DeadPixelDetectActivity.class}};
        for (Class<?>[] step : steps) {
            // The unchecked cast lets buildActivity accept the row's class.
            Activity activity = Robolectric.buildActivity((Class<Activity>) step[0], stepIntent(step[0])).setup().get();
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
            // Only 100 is handed back, so going back adds no result for the step being left.
            assertEquals(Map.of(100, true), handedOn(activity, step[1]));
        }
    }
}
