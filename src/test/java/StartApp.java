/*
 * Runs the app's first screens end to end under Robolectric against the stub server. The splash
 * activity is built and idled, the activity it starts is built from its intent, and the welcome
 * pager is moved on twice with its done button. After each step show draws the window into a
 * bitmap, prints the visible texts and saves the picture under target/screens.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.solralio.diagnose.R;
import in.solralio.diagnose.main.SplashActivity;
import in.solralio.diagnose.main.WelcomeActivity;
import in.solralio.stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static in.solralio.diagnose.TestSupport.idle;
import static in.solralio.diagnose.TestSupport.setAndroidId;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the stand-in server, then the launcher activity under Robolectric.
 * Prints the texts of the first screens and writes their screenshots to target/screens/.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // Sets a fixed Android ID before any activity is built.
        setAndroidId("5a1d0c3e9b7f2468");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idle(500);
            show("splash", splash);
            // Advances time so the splash can start its next activity; if it has not, next is null
            // and the following line throws.
            idle(2100);
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("splash opens " + next.getComponent().getShortClassName());
            // Building from the intent hands the welcome activity whatever extras the splash put
            // in it.
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
            idle(1500);
            show("welcome-1", welcome);
            for (int page = 2; page <= 3; page++) {
                welcome.findViewById(R.id.btn_done).performClick();
                idle(1500);
                show("welcome-" + page, welcome);
            }
        } finally {
            // Runs even when a step throws, so the server does not outlive the test.
            server.stop();
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing also settles a pager's scroll, so the texts are read after it.
        root.draw(new Canvas(bitmap));
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        printTexts(root);
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; if it still does not exist, opening the stream
        // fails.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        // Of a pager's pages only the one scrolled to is on screen.
        if (view.getParent() instanceof ViewPager && view.getLeft() != ((View) view.getParent()).getScrollX()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
