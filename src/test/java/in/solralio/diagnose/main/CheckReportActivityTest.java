/*
 * Tests the check-report step reached through the real chain of steps.
 * ConditionAgeActivityTest.open builds the condition and age step, the first condition and first
 * age are chosen, and the Intent that Next starts builds CheckReportActivity. Labels are found by
 * their text in the decor view. Taps go to the label, its parent row, a report_check view in the
 * row, or the grandparent, so each way of marking an item is covered. The summary handed on is
 * read by test id, with 118 carried over from the earlier step.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.view.View;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.Summary;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static in.solralio.diagnose.main.TouchCalibrationActivityTest.next;
import static in.solralio.diagnose.main.TouchCalibrationActivityTest.result;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class CheckReportActivityTest {

    /** The check report as the condition and age step starts it (flawless, up to 3 months). */
    static CheckReportActivity open() {
        // radioOne and radioAgeOpt1 are chosen so that the overview's age becomes "0M-3M", which
        // the tests check later.
        ConditionAgeActivity c = ConditionAgeActivityTest.open();
        c.findViewById(R.id.radioOne).performClick();
        c.findViewById(R.id.radioAgeOpt1).performClick();
        c.findViewById(R.id.btn_next).performClick();
        return Robolectric.buildActivity(CheckReportActivity.class, next(c, CheckReportActivity.class)).setup().get();
    }

    /** The label showing a defect's or accessory's name. */
    static View label(CheckReportActivity r, String name) {
        ArrayList<View> found = new ArrayList<>();
        r.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws IndexOutOfBoundsException when no view shows the name, which fails the
        // test.
        return found.get(0);
    }

    static void tap(View v) {
        v.performClick();
    }

    @Test
    public void tappedDefectsFailAndAccessoriesGoWithTheSummaryToSummary() {
        CheckReportActivity r = open();
        tap((View) label(r, "Screen Broken").getParent());
        tap(((View) label(r, "Water damage").getParent()).findViewById(R.id.report_check));
        tap(label(r, "Short battery life"));
        tap((View) label(r, "Charger").getParent().getParent());
        tap(((View) label(r, "Box").getParent()).findViewById(R.id.report_check));
        tap(r.findViewById(R.id.btn_next));

        Intent i = next(r, SummaryActivity.class);
        // Tapped defects (113, 116, 115) are handed on as failed, tapped accessories (218, 220) as
        // marked, and untapped accessories stay false.
        for (int id : new int[] {113, 116, 115}) assertFalse(result(i, id).manualResult);
        for (int id : new int[] {218, 220}) assertTrue(result(i, id).manualResult);
        for (int id : new int[] {217, 219, 221}) assertFalse(result(i, id).manualResult);
        assertNotNull(result(i, 118));
        assertEquals("0M-3M", ((Summary) i.getParcelableExtra("summary")).getOverview().getAge());
        assertTrue(r.isFinishing());
    }

    @Test
    public void tappingAgainUnmarksAndUntappedDefectsStayOut() {
        CheckReportActivity r = open();
        View defect = (View) label(r, "Charging Issue").getParent();
        View accessory = (View) label(r, "Earphones").getParent().getParent();
        tap(defect);
        tap(defect);
        tap(accessory);
        tap(accessory);
        tap(r.findViewById(R.id.btn_next));
        Intent i = next(r, SummaryActivity.class);
        // Two taps on the same row undo each other: defect 117 stays passed and accessory 219
        // stays unmarked.
        assertTrue(result(i, 117).manualResult);
        assertFalse(result(i, 219).manualResult);
        // With only undone taps, the summary is expected to hold exactly 8 tests, so untapped
        // defects add no entries.
        assertEquals(8, ((Summary) i.getParcelableExtra("summary")).getDiagnoseTests().size());
    }

    @Test
    public void backReopensConditionAgeWithTheSummaryAsReceived() {
        CheckReportActivity r = open();
        // Back starts ConditionAgeActivity again with the summary this step received, age and 118
        // included.
        r.onBackPressed();
        Intent i = next(r, ConditionAgeActivity.class);
        assertNotNull(result(i, 118));
        assertEquals("0M-3M", ((Summary) i.getParcelableExtra("summary")).getOverview().getAge());
    }
}
