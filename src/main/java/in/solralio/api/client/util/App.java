package in.solralio.api.client.util;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context for the parts of the client that have no
 * other context at hand.
 */
public class App extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
