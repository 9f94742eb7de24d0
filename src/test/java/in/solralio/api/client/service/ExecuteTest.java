/*
 * Checks what APIService.execute does before and around onExecute. Svc only records the request it
 * was asked to run, so a null ran shows a call was stopped before the network. The private static
 * OkHttpClient is read by reflection to check the timeouts execute sets for the active network.
 */
package in.solralio.api.client.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.squareup.okhttp.OkHttpClient;

import in.solralio.api.client.callback.APIResponseCallback;
import in.solralio.api.client.callback.APIResponseCallbackTest.Api;
import in.solralio.api.client.callback.APIResponseCallbackTest.Item;
import in.solralio.api.client.callback.APIResponseCallbackTest.Rec;
import in.solralio.api.client.callback.APIResponseCallbackTest.Req;
import in.solralio.api.client.exception.APIException;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static in.solralio.api.client.exception.APIException.Kind.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExecuteTest {

    static class Svc extends APIService<Api, Req, Item> {
        Class<Api> api = Api.class;
        Req ran;

        public Class<Api> getAPI() { return api; }

        public void onExecute(Api api, Req request, APIResponseCallback<Item> callback) { ran = request; }
    }

    /**
     * Nothing connects to this port, since Svc's onExecute only records the request.
     */
    private final Req request = new Req("http://127.0.0.1:9/");

    @Test
    public void rejectedCallsReachTheCallbackWithoutRunning() throws Exception {
        Svc svc = new Svc();
        try {
            // With no callback to report to, execute throws the NULL failure; the later rejections
            // arrive on rec instead.
            svc.execute(request, null);
            fail();
        } catch (APIException e) {
            assertEquals(NULL, e.getKind());
        }
        Rec<Item> rec = new Rec<>();
        svc.execute(null, rec);
        request.valid = false;
        svc.execute(request, rec);
        request.valid = true;
        svc.api = null;
        svc.execute(request, rec);
        // Each rejection gives complete then its kind: null request NULL, invalid request
        // INVALID_REQUEST, missing API class NULL; none gets pre or post events.
        assertEquals(asList("complete", NULL, "complete", INVALID_REQUEST, "complete", NULL), rec.events);
        assertNull(svc.ran);
    }

    @Test
    public void validCallRunsWithVersionAndTimeoutsForTheNetwork() throws Exception {
        Svc svc = new Svc();
        request.setVersion(5);
        svc.execute(request, new Rec<>());
        assertSame(request, svc.ran);
        // The preset version 5 does not survive execute, which leaves 0.
        assertEquals(0, request.getVersion());
        // Before the test sets a network the timeouts are 60 s; with an LTE mobile network and
        // then Wi-Fi each call gives 30 s.
        assertTimeouts(60000);

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int[] network : new int[][]{{ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE},
                {ConnectivityManager.TYPE_WIFI, 0}}) {
            shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    network[0], network[1], true, NetworkInfo.State.CONNECTED));
            svc.execute(request, new Rec<>());
            assertTimeouts(30000);
        }
    }

    private static void assertTimeouts(int millis) throws Exception {
        // One static client shared by all services, so these checks see the values from the latest
        // execute.
        Field field = APIService.class.getDeclaredField("OK_HTTP_CLIENT");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        assertEquals(millis, client.getConnectTimeout());
        assertEquals(millis, client.getReadTimeout());
    }
}
