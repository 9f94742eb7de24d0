package in.solralio.diagnose.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import in.solralio.diagnose.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensWelcomeWithItsFirstPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        ViewPager pager = welcome.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertNotNull(pager.getChildAt(0));
        assertTrue(pager.getChildAt(0).isShown());
    }
}
