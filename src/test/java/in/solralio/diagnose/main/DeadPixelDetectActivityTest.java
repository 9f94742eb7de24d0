/*
 * Checks the dead-pixel step. After Start, the container holds one view whose background colour is
 * read as looper time advances: white at once, black after 3000 ms. After another 3000 ms a dialog
 * asks about dead pixels. The loop runs the flow twice, clicking the button that reads "Yes" and
 * then the one that reads "No". It expects 119 to be handed on to ProximitySensorActivity as false
 * for Yes and true for No.
 */
package in.solralio.diagnose.main;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import in.solralio.diagnose.R;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static in.solralio.diagnose.TestSupport.handedOn;
import static in.solralio.diagnose.TestSupport.stepIntent;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeadPixelDetectActivityTest {

    /**
     * Advances the main looper's clock by afterMillis, expects exactly one child in the container,
     * and returns the colour of its ColorDrawable background. A background that is not a
     * ColorDrawable throws ClassCastException.
     */
    private static int fill(DeadPixelDetectActivity activity, long afterMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(afterMillis));
        ViewGroup container = activity.findViewById(R.id.container);
        assertEquals(1, container.getChildCount());
        return ((ColorDrawable) container.getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void startShowsWhiteThenBlackAndYesDeadPixelsFails() {
        for (String answer : new String[] {"Yes", "No"}) {
            DeadPixelDetectActivity activity = Robolectric.buildActivity(DeadPixelDetectActivity.class,
                    stepIntent(DeadPixelDetectActivity.class)).setup().get();
            activity.findViewById(R.id.btn_start).performClick();
            assertEquals(Color.WHITE, fill(activity, 0));
            assertEquals(Color.BLACK, fill(activity, 3000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The test does not assume which button carries the answer. If the positive button's
            // text differs from the answer, the negative button is used; for example, with "No" on
            // the negative button, the positive one is skipped.
            if (!answer.contentEquals(button.getText())) {
                button = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            }
            button.performClick();
            assertEquals(Map.of(100, true, 119, answer.equals("No")),
                    handedOn(activity, ProximitySensorActivity.class));
        }
    }
}
