/*
 * Robolectric tests of the touch-grid step, reached from ProximitySensorActivity's Next. The step
 * keeps its help shown until Start, runs a timer that starts at 0:40, and passes only when the
 * finger lifts after the whole screen has been touched. When time is up, it asks whether to retry.
 * Results travel in the "summary" extra. next() parcels the started Intent the way the system
 * does, so result() can read test 118 and the proximity result 121 from it. Touch helpers dispatch
 * MotionEvents to the activity and then draw the view into an offscreen bitmap.
 */
package in.solralio.diagnose.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.DiagnoseTest;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;
import in.solralio.diagnose.test.TouchWidgetActivity;
import in.solralio.diagnose.views.TouchCalibrationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static in.solralio.diagnose.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TouchCalibrationActivityTest {

    /** The touch step as the proximity step starts it (proximity skipped: test 121 failed). */
    static TouchCalibrationActivity open() {
        Summary s = new Summary();
        // An empty Overview is enough, since these tests read only the test results.
        s.setOverview(new Overview());
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ProximitySensorActivity.class);
        ProximitySensorActivity p = Robolectric.buildActivity(ProximitySensorActivity.class,
                in.putExtra("summary", s)).setup().get();
        p.findViewById(R.id.btn_next).performClick();
        TouchCalibrationActivity t = Robolectric.buildActivity(TouchCalibrationActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        // The view is drawn once before any touch; every helper below also draws after input.
        frame(t);
        return t;
    }

    static void frame(Activity a) {
        View v = a.findViewById(R.id.touchCalibrationView);
        // The bitmap takes the view's own size; Bitmap.createBitmap throws when width or height is
        // 0, so the view must already be laid out.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** A finger over the whole screen, not lifted yet; the screen redraws. */
    static void swipe(Activity a) {
        View v = a.getWindow().getDecorView();
        // Only a DOWN and MOVEs are sent, so the finger stays down until lift().
        touch(a, MotionEvent.ACTION_DOWN, 0, 0);
        // A step of 4 pixels in both directions; the tests rely on it touching every cell of the
        // grid.
        for (int y = 0; y < v.getHeight(); y += 4)
            for (int x = 0; x < v.getWidth(); x += 4)
                touch(a, MotionEvent.ACTION_MOVE, x, y);
        frame(a);
    }

    static void lift(Activity a) {
        touch(a, MotionEvent.ACTION_UP, 0, 0);
        frame(a);
        // Gives the activity 600 ms after the lift, which is when a pass is expected to start the
        // next screen.
        idle(600);
    }

    static void touch(Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and meta state is 0.
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static void later(int seconds) {
        // Moves the main looper's clock forward by whole seconds, so later(41) is just past the 40
        // seconds the timer shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static DiagnoseTest result(Intent i, int id) {
        for (DiagnoseTest t : ((Summary) i.getParcelableExtra("summary")).getDiagnoseTests())
            if (t.testId == id) return t;
        // Gives null when the Summary holds no test with that id, as the back test expects for
        // 118.
        return null;
    }

    /** The Intent the activity started, parcelled as the system hands it on. */
    static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        Parcel p = Parcel.obtain();
        i.writeToParcel(p, 0);
        p.setDataPosition(0);
        i = Intent.CREATOR.createFromParcel(p);
        // Without the app's class loader, the parcelled Summary in the extras could not be read
        // back.
        i.setExtrasClassLoader(Summary.class.getClassLoader());
        return i;
    }

    /** The timer runs out and the user declines to retry. */
    static Intent timeOutAndDecline(TouchCalibrationActivity t) {
        // 41 seconds runs the 0:40 timer out.
        later(41);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(600);
        return next(t, ConditionAgeActivity.class);
    }

    @Test
    public void touchingEveryCellAfterStartPassesAndOpensConditionAge() {
        TouchCalibrationActivity t = open();
        // Touches before Start must neither pass the step nor show a toast.
        swipe(t);
        lift(t);
        assertTrue(t.findViewById(R.id.helpInsContainer).isShown());
        assertNull(ShadowToast.getLatestToast());

        t.findViewById(R.id.btnStart).performClick();
        assertFalse(t.findViewById(R.id.helpInsContainer).isShown());
        assertEquals("0:40", ((TextView) t.findViewById(R.id.txtTimerView)).getText().toString());
        swipe(t);
        idle(600);
        // Every cell is touched, but nothing starts until the finger is lifted.
        assertNull(shadowOf(t).getNextStartedActivity());
        lift(t);
        Intent i = next(t, ConditionAgeActivity.class);
        assertTrue(result(i, 118).semiAutomatedResult);
        // The proximity result of false is carried along unchanged.
        assertFalse(result(i, 121).semiAutomatedResult);
        assertTrue(t.isFinishing());
    }

    @Test
    public void timeUpAsksToRetryWhichClearsTheCellsAndNoRecordsAFailure() {
        TouchCalibrationActivity t = open();
        TextView timer = t.findViewById(R.id.txtTimerView);
        t.findViewById(R.id.btnStart).performClick();
        swipe(t);
        later(41);
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(retry.isShowing());
        // Retrying closes the dialog and resets the timer to 0:40.
        assertEquals("0:40", timer.getText().toString());
        lift(t);
        // The cells touched before the retry no longer count, so lifting now does not pass.
        assertNull(shadowOf(t).getNextStartedActivity());
        Intent i = timeOutAndDecline(t);
        // Declining records a failure: a toast and 118 false.
        assertEquals(t.getString(R.string.toast_test_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(result(i, 118).semiAutomatedResult);
    }

    @Test
    public void timeUpWhileInTheBackgroundAsksOnReturn() {
        // A new controller with the same Intent gives access to pause, stop and restart.
        ActivityController<TouchCalibrationActivity> c = Robolectric.buildActivity(TouchCalibrationActivity.class,
                open().getIntent()).setup();
        c.get().findViewById(R.id.btnStart).performClick();
        // The timer runs out while the activity is stopped.
        c.pause().saveInstanceState(new Bundle()).stop();
        later(41);
        c.restart().resume();
        // The retry question is shown once the activity is back in front.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backReopensProximityWithTheSummaryAsReceived() {
        TouchCalibrationActivity t = open();
        t.onBackPressed();
        Intent i = next(t, ProximitySensorActivity.class);
        // The Summary goes back as received: 121 is present and 118 was never added.
        assertNotNull(result(i, 121));
        assertNull(result(i, 118));
        assertTrue(t.isFinishing());
    }

    @Test
    public void touchWidgetShowsTheViewFullScreenWithItsMenu() {
        TouchWidgetActivity w = Robolectric.setupActivity(TouchWidgetActivity.class);
        assertFalse(w.getSupportActionBar().isShowing());
        View v = ((ViewGroup) w.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(v instanceof TouchCalibrationView);
        // Full screen here means the view is as tall as the window's decor view.
        assertEquals(w.getWindow().getDecorView().getHeight(), v.getHeight());
        Menu menu = new RoboMenu(w);
        assertTrue(w.onCreateOptionsMenu(menu) && menu.findItem(R.id.action_settings) != null);
        // clickMenuItem is true only if the activity handled the settings item.
        assertTrue(shadowOf(w).clickMenuItem(R.id.action_settings));
    }
}
