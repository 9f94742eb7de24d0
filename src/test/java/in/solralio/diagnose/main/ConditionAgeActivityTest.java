/*
 * Tests the condition and age step, opened through the touch step.
 * TouchCalibrationActivityTest.open is followed by Start, and timeOutAndDecline gives the Intent
 * that builds ConditionAgeActivity, with 118 handed on as failed. Radio buttons choose condition
 * and age. Next must start CheckReportActivity with both stored in the summary's overview and
 * finish the step, while a missing choice shows a toast instead.
 */
package in.solralio.diagnose.main;

import android.content.Intent;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.ui.ConditionAgeFragment.DeviceCondition;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static in.solralio.diagnose.main.TouchCalibrationActivityTest.next;
import static in.solralio.diagnose.main.TouchCalibrationActivityTest.result;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConditionAgeActivityTest {

    /** The condition and age step as the touch step starts it (touch timed out). */
    static ConditionAgeActivity open() {
        TouchCalibrationActivity t = TouchCalibrationActivityTest.open();
        t.findViewById(R.id.btnStart).performClick();
        Intent i = TouchCalibrationActivityTest.timeOutAndDecline(t);
        // The Intent comes from the touch step and carries that step's summary, so this step gets
        // the real chain's summary rather than one from stepIntent.
        return Robolectric.buildActivity(ConditionAgeActivity.class, i).setup().get();
    }

    @Test
    public void conditionAndAgeGoWithTheOverviewToTheCheckReport() {
        ConditionAgeActivity c = open();
        // radioThreeText2 and radioAgeOpt3 are expected to become Bad and "6M-11M".
        c.findViewById(R.id.radioThreeText2).performClick();
        c.findViewById(R.id.radioAgeOpt3).performClick();
        c.findViewById(R.id.btn_next).performClick();
        Intent i = next(c, CheckReportActivity.class);
        Overview o = ((Summary) i.getParcelableExtra("summary")).getOverview();
        assertEquals(DeviceCondition.Bad, o.getCondition());
        assertEquals("6M-11M", o.getAge());
        assertFalse(result(i, 118).semiAutomatedResult);
        assertTrue(c.isFinishing());
    }

    @Test
    public void aChangedChoiceHandsOnTheNewOne() {
        ConditionAgeActivity c = open();
        // Clicking in this order leaves the last button of each group chosen, radioTwo and
        // radioAgeOpt2, which must become Good and "3M-6M".
        for (int id : new int[] {R.id.radioOne, R.id.radioTwo, R.id.radioAgeOpt1, R.id.radioAgeOpt2}) {
            c.findViewById(id).performClick();
        }
        c.findViewById(R.id.btn_next).performClick();
        Overview o = ((Summary) next(c, CheckReportActivity.class).getParcelableExtra("summary")).getOverview();
        assertEquals(DeviceCondition.Good, o.getCondition());
        assertEquals("3M-6M", o.getAge());
    }

    @Test
    public void nextWithConditionOrAgeMissingSaysWhichConditionFirst() {
        ConditionAgeActivity c = open();
        c.findViewById(R.id.btn_next).performClick();
        // Condition is checked before age. With neither chosen the condition toast shows; with
        // only the condition chosen the age toast shows.
        assertEquals(c.getString(R.string.toast_please_select_physical_condition), ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.radioOne).performClick();
        c.findViewById(R.id.btn_next).performClick();
        assertEquals(c.getString(R.string.toast_please_select_device_age), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());
        assertFalse(c.isFinishing());
    }

    @Test
    public void backReopensTouchWithTheSummaryAsReceived() {
        ConditionAgeActivity c = open();
        c.onBackPressed();
        // Back hands the received summary back, with 118 still false.
        assertFalse(result(next(c, TouchCalibrationActivity.class), 118).semiAutomatedResult);
    }
}
