/*
 * Checks the volume-key step by dispatching key-down events, clicking Next and reading what
 * ButtonsCalibrateActivity hands on to CameraDiagnoseActivity. Ids 103 and 104 are the step's own
 * results, handed on next to the earlier pass 100. With only volume up pressed, the step asks
 * before skipping and records 104 as failed.
 */
package in.solralio.diagnose.main;

import android.app.AlertDialog;
import android.view.KeyEvent;

import in.solralio.diagnose.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.idle;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ButtonsCalibrateActivityTest {

    private static ButtonsCalibrateActivity start(int... keys) {
        ButtonsCalibrateActivity a = Robolectric.buildActivity(ButtonsCalibrateActivity.class,
                stepIntent(ButtonsCalibrateActivity.class)).setup().get();
        // Each key must be consumed (dispatchKeyEvent returns true) for the test to go on.
        for (int key : keys) assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        a.findViewById(R.id.btn_next).performClick();
        // idle(50) lets a dialog or the next Intent appear after Next is clicked.
        idle(50);
        return a;
    }

    @Test
    public void bothKeysPassAndNextGoesToCameras() {
        ButtonsCalibrateActivity a = start(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Map.of(100, true, 103, true, 104, true), handedOn(a, CameraDiagnoseActivity.class));
    }

    @Test
    public void nextWithAKeyUnpressedAsksAndSkipRecordsWhatWasPressed() {
        ButtonsCalibrateActivity a = start(KeyEvent.KEYCODE_VOLUME_UP);
        // An unpressed key blocks the move until the user chooses Skip, so nothing may be started
        // before the dialog is answered.
        assertNull(shadowOf(a).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.title_skip_vol_test), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Map.of(100, true, 103, true, 104, false), handedOn(a, CameraDiagnoseActivity.class));
        assertTrue(a.isFinishing());
    }
}
