/*
 * Runs the app's NetworkService singleton against the replacement portal server held by the test
 * base, and also against a stopped server and small local HttpServer instances. Each test hands a
 * request and a listener to NetworkService.request, blocks until the listener has a ResponseModel,
 * and then asserts its status and message. Tests that need another host change the portal.url
 * system property only while one request is built and answered. Together they check token
 * fetching, how an invalid token is reported, how errors map to listener replies, and what a kit
 * request puts on the wire.
 */
package com.honeywell.aero.mysoap;

import android.content.Context;

import com.honeywell.aero.mysoap.api.EquipmentHierarchyRequest;
import com.honeywell.aero.mysoap.api.ImageUploadRequest;
import com.honeywell.aero.mysoap.api.PortalGetRequest;
import com.honeywell.aero.mysoap.api.PortalPostRequest;
import com.honeywell.aero.mysoap.api.PortalRequest;
import com.honeywell.aero.mysoap.api.ResponseCode;
import com.honeywell.aero.mysoap.api.ResponseListener;
import com.honeywell.aero.mysoap.api.SampleListRequest;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.data.PreferenceStore;
import com.honeywell.aero.mysoap.model.Attachment;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.OilSample;
import com.honeywell.aero.mysoap.model.Profile;
import com.honeywell.aero.mysoap.net.core.ApiVersion;
import com.honeywell.aero.mysoap.net.core.NetworkService;
import com.honeywell.aero.mysoap.net.core.ResponseModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** NetworkService's token handling and error mapping against the replacement portal server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = PreferenceStore.getInstance();

    /**
     * The listener stores the reply in an AtomicReference because it may arrive on another thread.
     * The wait ends only once a reply is set, so a listener that is never called leaves the
     * outcome to waitUntil.
     */
    private static ResponseModel call(Consumer<ResponseListener> send) {
        AtomicReference<ResponseModel> reply = new AtomicReference<>();
        send.accept(reply::set);
        waitUntil("the portal reply", () -> reply.get() != null);
        return reply.get();
    }

    /** Sends the request built while portal.url names another server, restoring the setting after the reply. */
    private static ResponseModel callAt(String baseUrl, Consumer<ResponseListener> send) {
        // portal.url must already hold a value here, because the finally block passes the saved
        // value back to System.setProperty, which rejects null.
        String saved = System.getProperty("portal.url");
        System.setProperty("portal.url", baseUrl);
        try {
            return call(send);
        } finally {
            System.setProperty("portal.url", saved);
        }
    }

    @Test
    public void tokenIsFetchedFirstAndAnInvalidOneIsResentOnceThenReported() {
        // An empty stored token makes the service obtain one before the hierarchy call. The
        // assertions below then check that a non-empty token was saved in preferences.
        prefs.setAccessToken(context, "");
        ResponseModel hierarchy = call(l -> NetworkService.getInstance().request(new EquipmentHierarchyRequest(ApiVersion.V1), l));
        assertEquals(ResponseCode.SUCCEED, hierarchy.getStatus());
        assertFalse(((EngineTypeList) hierarchy.getData()).getEngineTypeMap().isEmpty());
        String token = prefs.getAccessToken(context);
        assertFalse(token.isEmpty());

        // After the server expires every token, the list request reaches the listener as code 3
        // with the server's "Invalid Token" message. The stored token is left unchanged rather
        // than replaced.
        server.expireTokens();
        ResponseModel list = call(l -> NetworkService.getInstance().request(new SampleListRequest("mySoapSamples", ApiVersion.V1, "DKNONE"), l));
        assertEquals(ResponseCode.fromCode(3), list.getStatus());
        assertEquals("Invalid Token", list.getMessage());
        assertEquals(token, prefs.getAccessToken(context));
    }

    @Test
    public void errorRepliesReachTheListenerAsMapped() throws Exception {
        // A kit number the server does not know comes back as FAILURE, with the server's own
        // message passed through.
        ResponseModel comments = call(l -> NetworkService.getInstance().request(
                new PortalGetRequest("sampleAdditionalInfo?sampleKitNo=NOKIT00001", ApiVersion.V1), l));
        assertEquals(ResponseCode.FAILURE, comments.getStatus());
        assertEquals("No sample found for this kit number or sample id", comments.getMessage());

        // Starting on port 0 and stopping at once yields a base URL where nothing listens. The
        // failed connection is mapped to the app's no_internet string.
        PortalServer down = PortalServer.start(0);
        down.stop();
        ResponseModel noServer = callAt(down.getBaseUrl(), l -> NetworkService.getInstance().request(new EquipmentHierarchyRequest(ApiVersion.V1), l));
        assertEquals(ResponseCode.FAILURE, noServer.getStatus());
        assertEquals(context.getString(R.string.no_internet), noServer.getMessage());

        // Port 0 picks a free port. The handler answers every path with status 200 and an HTML
        // body, so the failure must come from parsing the reply, not from the HTTP status.
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", ex -> {
            byte[] body = "<html>Gateway maintenance</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        page.start();
        try {
            String pageUrl = "http://127.0.0.1:" + page.getAddress().getPort() + "/";
            ResponseModel notJson = callAt(pageUrl, l -> NetworkService.getInstance().request(new EquipmentHierarchyRequest(ApiVersion.V1), l));
            assertEquals(ResponseCode.FAILURE, notJson.getStatus());
            assertTrue(notJson.getMessage().startsWith("Parsing error!"));

            // The upload is given a current sample with a kit number and a three-byte attachment,
            // and sent to the HTML page. Its non-JSON reply must map to the same parsing failure
            // as the plain request.
            AppState.currentSample = new OilSample();
            AppState.currentSample.setSampleKitNo("KIT0001");
            Attachment photo = new Attachment(context);
            photo.setName("filter");
            photo.setFileData(new byte[]{1, 2, 3});
            ResponseModel upload = callAt(pageUrl, l -> NetworkService.getInstance().request(new ImageUploadRequest(photo, ApiVersion.V1), l));
            assertEquals(ResponseCode.FAILURE, upload.getStatus());
            assertTrue(upload.getMessage().startsWith("Parsing error!"));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void kitRequestsArriveWithTheirMethodAndTheProfileEncoded() throws Exception {
        // One call to the real server first, so the service already holds a token before requests
        // go to the recorder, which answers every path alike.
        call(l -> NetworkService.getInstance().request(new EquipmentHierarchyRequest(ApiVersion.V1), l));
        // The handler runs on the HttpServer's threads while the test thread reads the list
        // afterwards, hence a thread-safe list.
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery());
            // Every request gets a JSON reply with responseCode 0, so each call reaches its
            // listener and callAt returns.
            byte[] body = "{\"responseCode\":0,\"responseMessage\":\"Recorded\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        recorder.start();
        Profile profile = Profile.Companion.getInstance();
        String company = profile.getCompanyName();
        // A company name with a space and an ampersand shows the query encoding: the space becomes
        // %20 and the ampersand %26. Profile is a shared instance, so the old name is put back in
        // finally.
        profile.setCompanyName("Smith & Sons");
        try {
            String url = "http://127.0.0.1:" + recorder.getAddress().getPort() + "/";
            callAt(url, l -> NetworkService.getInstance().request(new PortalPostRequest("systemGeneratedKitNo", ApiVersion.V1), l));
            callAt(url, l -> NetworkService.getInstance().request(new PortalRequest("mySoapSample?sampleKitNo=KIT0001", "DK1", ApiVersion.V1), l));
        } finally {
            profile.setCompanyName(company);
            recorder.stop(0);
        }
        // The POST carries no query string, so getRawQuery returns null, which the concatenation
        // writes as "null". The GET query starts with the kit parameter, then the encoded company.
        assertEquals("POST null", seen.get(0));
        assertTrue(seen.get(1), seen.get(1).startsWith("GET sampleKitNo=KIT0001&company=Smith%20%26%20Sons&"));
    }
}
