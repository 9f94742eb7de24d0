/*
 * Checks the help page of eight diagnosis steps. Each step activity is built with the same Summary
 * and Overview, and the help control in its action bar is clicked to add a fragment tagged "help".
 * The test then checks which HTML asset the fragment's WebView loaded and that the asset exists. A
 * second click must remove the page. Reopening it and pressing back must also remove it, without
 * finishing the activity or starting another one.
 */
package in.solralio.diagnose.main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.model.Overview;
import in.solralio.diagnose.model.Summary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static in.solralio.diagnose.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Each row pairs a step activity with the name of its help page; index 0 is cast to a
     * BaseActivity class and index 1 is the file name under html/ in the assets.
     */
    private static final Object[][] STEPS = {
            {DiagnosisActivity.class, "Automatic_Test"}, {ButtonsCalibrateActivity.class, "Volume_Test"},
            {CameraDiagnoseActivity.class, "Camera_Test"}, {MicrophoneDiagnoseActivity.class, "Microphone"},
            {SpeakarDiagnoseActivity.class, "Speaker_Test"}, {AudioJackActivity.class, "Audio_Jack_Test"},
            {VibratorTestActivity.class, "Vibrator_Test"}, {ConditionAgeActivity.class, "Device_ConditionAge"}};

    @Test
    public void helpButtonOpensTheStepsPageAndItOrBackClosesIt() throws Exception {
        // Registers a 3000 ms clip with no preparation delay for the raw audio resource URI, so
        // any step that gives this source to a MediaPlayer can use it under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://in.solralio.diagnose/" + R.raw.audio),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // One summary serves every step; its overview also travels as a separate extra.
        Summary summary = new Summary();
        summary.setOverview(new Overview());
        for (Object[] step : STEPS) {
            // The cast is unchecked because the rows are typed Object[].
            @SuppressWarnings("unchecked")
            Class<? extends BaseActivity> type = (Class<? extends BaseActivity>) step[0];
            Intent in = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("summary", summary).putExtra("overview", summary.getOverview());
            BaseActivity a = Robolectric.buildActivity(type, in).setup().get();
            // The help control is looked up in the action bar's custom view, not in the content
            // layout.
            View help = a.getSupportActionBar().getCustomView().findViewById(R.id.txtNext);
            // The step's simple name is the assertion message, so a failure names the step.
            assertTrue(type.getSimpleName(), help.isShown());

            help.performClick();
            // Lets the fragment transaction posted by the click run before the tag lookup.
            idle(100);
            Fragment page = a.getSupportFragmentManager().findFragmentByTag("help");
            String url = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
            assertEquals("file:///android_asset/html/" + step[1] + ".html", url);
            // Opening the asset throws if the page is not packaged, so this proves the file exists
            // and not only that the URL is right.
            a.getAssets().open("html/" + step[1] + ".html").close();
            help.performClick();
            idle(100);
            assertNull(a.getSupportFragmentManager().findFragmentByTag("help"));

            help.performClick();
            idle(100);
            // Back is pressed while the page is open, so it should only close the page.
            a.onBackPressed();
            idle(100);
            assertNull(a.getSupportFragmentManager().findFragmentByTag("help"));
            // Not finishing and starting nothing show that back was used up by closing the help
            // page.
            assertFalse(a.isFinishing());
            assertNull(type.getSimpleName(), shadowOf(a).getNextStartedActivity());
        }
    }
}
