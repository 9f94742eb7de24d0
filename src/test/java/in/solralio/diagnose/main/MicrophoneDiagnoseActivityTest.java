/*
 * Tests the microphone step with Robolectric's AudioRecord source provider supplying either a sine
 * tone or silence. BusyMic is a shadow whose startRecording throws. startAndRecord adds a front
 * camera result to the step's summary, sends the intent through a Parcel, starts recording, and
 * polls until Next appears, collecting each time label shown on the way. The tests then check the
 * level text, the drawn waveform, the result toast, and the test results handed on to the speaker
 * step.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.CameraDiagnoseTest;
import in.solralio.diagnose.model.Summary;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadows.ShadowToast;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.idle;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class MicrophoneDiagnoseActivityTest {

    /** A microphone another app holds: it cannot start recording. */
    @Implements(AudioRecord.class)
    public static class BusyMic {
        /**
         * This shadow is registered for AudioRecord in its test, so it answers the minimum-buffer
         * query itself with a positive size.
         */
        @Implementation
        protected static int native_get_min_buff_size(int rate, int channels, int format) {
            return 4096;
        }

        @Implementation
        protected void startRecording() {
            // Failing at the start of recording means the step gets no audio at all.
            throw new IllegalStateException("microphone in use");
        }
    }

    private MicrophoneDiagnoseActivity a;
    /**
     * Collects every time label seen while polling; a set keeps each label once.
     */
    private final Set<CharSequence> times = new HashSet<>();

    /**
     * Starts the step with a summary holding a camera result, its Intent going through a Parcel as between
     * activities, and records until Next appears.
     */
    private void startAndRecord() {
        Intent intent = stepIntent(MicrophoneDiagnoseActivity.class);
        CameraDiagnoseTest front = new CameraDiagnoseTest();
        // The camera result's id 106 carries through to each expected result map.
        front.testId = 106;
        front.semiAutomatedResult = true;
        front.camImageUri = "Front_CAM_IMG_DIAGNOSIS.jpg";
        intent.<Summary>getParcelableExtra("summary").addTest(front);
        // Writing the intent to a Parcel and reading it back makes the summary and its tests go
        // through parcelling, as they do between real activities.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        a = Robolectric.buildActivity(MicrophoneDiagnoseActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        View next = a.findViewById(R.id.btn_next);
        // Next stays hidden until a recording has finished.
        assertEquals(View.INVISIBLE, next.getVisibility());
        TextView record = a.findViewById(R.id.txtRecord);
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        // Polls for at most 400 × 50 ms = 20 s of clock time and stops as soon as Next becomes
        // visible.
        for (int i = 0; i < 400 && next.getVisibility() != View.VISIBLE; i++) {
            idle(50);
            times.add(((TextView) a.findViewById(R.id.txtRecordTime)).getText().toString());
        }
        assertEquals("Start", record.getText().toString());
        // The single toast is the step's result.
        assertEquals(1, ShadowToast.shownToastCount());
        next.performClick();
    }

    /** The microphone hears a tone of this amplitude (0: silence), a buffer each 20 ms. */
    private static void hear(int amplitude) {
        // Every read fills the requested span with amplitude × sin(i / 8), a period of about 50
        // samples, starting again at i = 0 for each buffer.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) data[offset + i] = (short) (amplitude * Math.sin(i / 8.0));
                // Blocks the reading thread 20 ms per buffer so reads arrive at a steady pace
                // instead of all at once.
                LockSupport.parkNanos(20_000_000);
                return size;
            }
        });
    }

    @Test
    public void recordsThreeSecondsShowsTimeLevelWaveAndPasses() {
        hear(16000);
        startAndRecord();
        // Both 0:01 and 0:02 must have been shown; the message lists the labels that were seen.
        assertTrue(times.toString(), times.contains("0:01") && times.contains("0:02"));
        // -9.2 dB matches 20·log10 of the tone's RMS (16000 / √2 ≈ 11314) over 32767.
        assertEquals("-9.2 dB", ((TextView) a.findViewById(R.id.decibel_view)).getText().toString());
        View wave = a.findViewById(R.id.waveform_view);
        Canvas canvas = new Canvas();
        wave.draw(canvas);
        // Takes the first path drawn on the Robolectric canvas and requires at least one point in
        // the top third of the view's height.
        ShadowPath path = Shadow.extract(((ShadowLegacyCanvas) Shadow.extract(canvas)).getDrawnPath(0));
        assertTrue(path.getPoints().stream().anyMatch(p -> p.getY() < wave.getHeight() / 3f));
        assertEquals(a.getString(R.string.toast_test_complete), ShadowToast.getTextOfLatestToast());
        // Camera 106 carries through, and 110 is recorded as passed.
        assertEquals(Map.of(100, true, 106, true, 110, true), handedOn(a, SpeakarDiagnoseActivity.class));
    }

    @Test
    public void silentMicrophoneFails() {
        hear(0);
        startAndRecord();
        assertEquals(a.getString(R.string.toast_test_failed), ShadowToast.getTextOfLatestToast());
        // Silence gives the same map with 110 as failed.
        assertEquals(Map.of(100, true, 106, true, 110, false), handedOn(a, SpeakarDiagnoseActivity.class));
    }

    @Test
    @Config(shadows = BusyMic.class)
    public void recorderThatFailsToStartReportsAFailure() {
        // Even when recording cannot start, Next still appears and 110 is handed on as failed.
        startAndRecord();
        assertEquals(a.getString(R.string.toast_test_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of(100, true, 106, true, 110, false), handedOn(a, SpeakarDiagnoseActivity.class));
    }
}
