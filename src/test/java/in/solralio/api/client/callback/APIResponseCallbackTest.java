/*
 * Runs APIService calls against a local HttpServer whose body and delay each test sets, and checks
 * through the recording callback Rec the order in which the library reports completion, success
 * and failure. Item is the response used throughout: its validity depends on the callback's
 * scenario, and its version and update hook let the cache test see which copy is kept. One test
 * uses the app's LatestQuoteService and BaseApiCallback against the TestSupport server rule
 * instead.
 */
package in.solralio.api.client.callback;

import com.sun.net.httpserver.HttpServer;

import in.solralio.api.client.cache.DataCache;
import in.solralio.api.client.cache.SnappyCache;
import in.solralio.api.client.cache.type.DataType;
import in.solralio.api.client.exception.APIException;
import in.solralio.api.client.request.APIRequest;
import in.solralio.api.client.response.APIResponse;
import in.solralio.api.client.response.ICacheableResponse;
import in.solralio.api.client.response.IResponse;
import in.solralio.api.client.response.ListResponse;
import in.solralio.api.client.service.APIService;
import in.solralio.api.client.util.App;
import in.solralio.diagnose.TestSupport;
import in.solralio.diagnose.api.BaseApiCallback;
import in.solralio.diagnose.api.request.LatestQuoteRequest;
import in.solralio.diagnose.api.response.LatestQuoteResult;
import in.solralio.diagnose.api.services.LatestQuoteService;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.http.GET;

import static in.solralio.api.client.exception.APIException.Kind.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class APIResponseCallbackTest {

    /** A caller's cacheable response: valid with a name that starts with the scenario, if any */
    public static class Item extends APIResponse implements ICacheableResponse<Item> {
        /**
         * Read from the JSON field v and reported by getVersion.
         */
        public int v;
        public String name;
        /**
         * update sets it to the newer response's name; the cache test reads it to tell an updated
         * cached copy from a replaced one.
         */
        transient String updatedFrom;

        public Item() {}

        public Item(String name) { this.name = name; }

        public int getVersion() { return v; }

        public void update(Item response) { updatedFrom = response.name; }

        public boolean isValid(String scenario, boolean strict) {
            // A null scenario accepts any named item; scenario "b" rejects "a". An item without a
            // name is never valid, which is why the list test loses its {} entry.
            return name != null && (scenario == null || name.startsWith(scenario));
        }
    }

    public static class Items extends ListResponse<Item> {}

    public static final DataType<Item> TYPE = new DataType<Item>() {
        public String getName() { return "item"; }
        public Class<Item> getType() { return Item.class; }
    };

    public static class Req extends APIRequest {
        public String url;
        public boolean valid = true;

        public Req(String url) { this.url = url; }

        public String getUrl() { return url; }

        public boolean isValid(String scenario) { return valid; }
    }

    public interface Api {
        @GET("/") void item(Callback<Item> callback);
        @GET("/") void items(Callback<Items> callback);
    }

    static class ItemService extends APIService<Api, Req, Item> {
        public Class<Api> getAPI() { return Api.class; }
        public void onExecute(Api api, Req request, APIResponseCallback<Item> callback) { api.item(callback); }
    }

    /** Records what the library calls, in order */
    public static class Rec<T extends IResponse> extends APIResponseCallback<T> {
        public final List<Object> events = new ArrayList<>();
        public T result;
        public APIException error;
        String scenario;

        public DataType getDBDataType() { return null; }
        public String getScenario() { return scenario; }
        public void onComplete() { events.add("complete"); }
        public void onPreFailure() { events.add("pre"); }
        public void onPostFailure() { events.add("post"); }
        public void onFailure(APIException e) { error = e; events.add(e.getKind()); }
        public void onSuccess(T response) { result = response; events.add("success"); }
    }

    static class Cached extends Rec<Item> {
        public DataType getDBDataType() { return TYPE; }
        public DataCache getDataCache() { return SnappyCache.getInstanse(); }
    }

    @Rule
    public TestSupport.Server server = new TestSupport.Server();
    private HttpServer http;
    /**
     * volatile because the test thread sets these and the server's pool threads read them.
     */
    private volatile String body;
    private volatile int delay;

    @Before
    public void startAnswer() throws Exception {
        // Port 0 lets the system choose a free port, which url reads back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        // Every request, whatever its path, waits delay ms and gets body with status 200, so
        // failures can come only from the body, the delay or an unreachable port.
        http.createContext("/", exchange -> {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }
            byte[] bytes = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        http.start();
    }

    @After
    public void stopAnswer() {
        http.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private <T extends IResponse> Rec<T> run(APIService<Api, Req, T> service, Req request, String answer,
                                             Rec<T> rec) throws APIException {
        body = answer;
        service.execute(request, rec);
        // Idles in 50 ms steps, up to 1000 of them (50 s), letting queued callbacks run until a
        // success or a failure is recorded.
        for (int i = 0; i < 1000 && !rec.events.contains("success") && rec.error == null; i++) {
            TestSupport.idle(50);
        }
        return rec;
    }

    private Rec<Item> item(String answer, Rec<Item> rec) throws APIException {
        return run(new ItemService(), new Req(url()), answer, rec);
    }

    @Test
    public void responsesAreValidatedForTheCallersScenario() throws Exception {
        assertEquals("a", item("{\"name\":\"a\"}", new Rec<>()).result.name);
        // The JSON literal null gives no object: complete then NULL, with the HTTP status 200 kept
        // and no pre or post events.
        Rec<Item> rec = item("null", new Rec<>());
        assertEquals(asList("complete", NULL), rec.events);
        assertEquals(200, rec.error.getCode());
        rec = new Rec<>();
        rec.scenario = "b";
        // With scenario "b" the item named a is rejected as INVALID_RESPONSE.
        assertEquals(asList("complete", INVALID_RESPONSE), item("{\"name\":\"a\"}", rec).events);

        Rec<Items> list = run(new APIService<Api, Req, Items>() {
            public Class<Api> getAPI() { return Api.class; }
            public void onExecute(Api api, Req r, APIResponseCallback<Items> c) { api.items(c); }
        }, new Req(url()), "[{\"name\":\"a\"},{},{\"name\":\"c\"}]", new Rec<>());
        // The middle {} has no name, so the list keeps two items and index 1 is c.
        assertEquals(2, list.result.size());
        assertEquals("c", list.result.get(1).name);
    }

    @Test
    public void failuresGiveTheirKindBetweenPreAndPostFailure() throws Exception {
        // A 2 s reply against a 1 s read timeout gives SOCKET_TIMEOUT.
        delay = 2000;
        Rec<Item> rec = run(new ItemService() {
            public long getReadTimeoutInSeconds() { return 1; }
        }, new Req(url()), "{}", new Rec<>());
        assertEquals(asList("complete", "pre", SOCKET_TIMEOUT, "post"), rec.events);
        delay = 0;
        // A body that is not JSON gives CONVERSION.
        assertEquals(asList("complete", "pre", CONVERSION, "post"), item("oops", new Rec<>()).events);

        // Binding and then closing a socket frees a loopback port with nothing listening, so the
        // connection is refused and reported as NETWORK.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        rec = run(new ItemService(), new Req("http://127.0.0.1:" + closed.getLocalPort()), "{}", new Rec<>());
        assertEquals(asList("complete", "pre", NETWORK, "post"), rec.events);
    }

    @Test
    public void appCallbackToastsAnHttpErrorBeforeItsFailure() {
        List<String> seen = new ArrayList<>();
        // The TestSupport server answers this device with 404, and BaseApiCallback has already
        // toasted the message when failure runs, so the one entry reads kind HTTP, code 404 and
        // toast text Not Found.
        new LatestQuoteService().executeService(new LatestQuoteRequest("unknown-device"),
                new BaseApiCallback<LatestQuoteResult>() {
                    protected void failure(APIException e) {
                        seen.add(e.getKind() + " " + e.getCode() + " " + ShadowToast.getTextOfLatestToast());
                    }
                    public void onSuccess(LatestQuoteResult response) { seen.add("success"); }
                    public void onComplete() {}
                    public DataType getDBDataType() { return null; }
                });
        for (int i = 0; i < 400 && seen.isEmpty(); i++) {
            TestSupport.idle(50);
        }
        assertEquals(asList("HTTP 404 Not Found"), seen);
    }

    @Test
    public void cacheKeepsTheNewestValidVersion() throws Exception {
        Req first = new Req(url());
        // The preset 9 does not survive: after the call the request carries version 0, and the
        // valid response is stored.
        first.setVersion(9);
        run(new ItemService(), first, "{\"v\":2,\"name\":\"a\"}", new Cached());
        assertEquals(0, first.getVersion());
        assertEquals("a", ((Item) SnappyCache.getInstanse().load(App.context, TYPE)).name);

        Req second = new Req(url());
        // Sent with the cached version 2; the answer is also version 2, so the callback gets the
        // cached item a, updated from b, instead of b.
        Item same = run(new ItemService(), second, "{\"v\":2,\"name\":\"b\"}", new Cached()).result;
        assertEquals(2, second.getVersion());
        assertEquals("a b", same.name + " " + same.updatedFrom);

        // Version 3 is newer, so c replaces the cached copy.
        assertEquals("c", item("{\"v\":3,\"name\":\"c\"}", new Cached()).result.name);
        Item stored = (Item) SnappyCache.getInstanse().load(App.context, TYPE);
        assertEquals("c 3", stored.name + " " + stored.v);
    }
}
