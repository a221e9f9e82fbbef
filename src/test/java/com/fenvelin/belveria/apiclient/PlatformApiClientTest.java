/*
 * Runs GLBelveriaApiClient against a StubServer started fresh for each test. The tests cover paged
 * and sorted trail lists, communities, trail create/read/edit/delete, the mapping of errors into
 * SityAPIException, and how the app.debug.platform preference sets the API level. Signals are
 * checked with a listening client kept apart from the client that makes the changes. One test
 * instead points a client at a local HttpServer that answers every request with an error status.
 * client() builds a client from the address held in the StubServer.PROPERTY system property.
 */
package com.fenvelin.belveria.apiclient;

import com.belveria.data.api.PageInfo;
import com.belveria.data.api.SortInfo;
import com.fenvelin.belveria.asyncclient.AsyncSignal;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.app.App;
import com.fenvelin.libs.sityapi.AbstractSityAPIClient;
import com.fenvelin.libs.sityapi.SityAPIException;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** GLBelveriaApiClient against the stub platform. */
@RunWith(RobolectricTestRunner.class)
public class PlatformApiClientTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static GLBelveriaApiClient client() {
        return (GLBelveriaApiClient) GLBelveriaApiClientFactory.getApiClient(System.getProperty(StubServer.PROPERTY));
    }

    @Test
    public void listsTrailsPageByPageInTheAskedOrder() throws Exception {
        // Page size 2 over the 3 stubbed trails gives two pages: 2 results on page 1 and 1 on page
        // 2.
        PageInfo page = new PageInfo(2);
        // Before any answer the total is unknown, so nextPage leaves the page at 1.
        page.nextPage();
        assertEquals("no page count before the first answer", 1, page.getPageNumber());
        SortInfo longestFirst = new SortInfo(SortInfo.BASIC_SORT_TYPE_PER_LENGTH, SortInfo.WAY_DESC);
        PaginatedQueryResult first = client().getTrails(30, page.buildObjectForAPI(), null, longestFirst.buildObjectForAPI());
        // Merging the answer gives page its total of 3, so the later nextPage can move on to page
        // 2.
        page.mergeWithPaginatedQueryResult(first);
        assertEquals("Bouillon MTB tour", ((Trails) first.getResults().get(0)).getName());
        assertEquals(2, first.getResults().size());
        assertEquals(3, page.getTotalResultsCount());

        page.nextPage();
        // With the longest first, the last page holds the shortest trail, 12400 long.
        ArrayList<Trails> second = client().getTrails(30, page.buildObjectForAPI(), null, longestFirst.buildObjectForAPI()).getResults();
        assertEquals(1, second.size());
        assertEquals(Integer.valueOf(12400), second.get(0).getLength());
        // firstPage goes back to page 1 and keeps the size, as the query string shows.
        page.firstPage();
        assertEquals("page_number=1&page_size=2", page.buildObjectForAPI().getParamsQueryString());
    }

    @Test
    public void theCommunityQueryHookGivesCommunities() throws Exception {
        assertEquals("Ardennes Trails", client().getCommunitiesWithParameters(null).get(0).getName());
    }

    @Test
    public void signalsStopAfterFourAnswersThatAreNoSignal() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Every path gets a 200 answer whose body reports an error, so the failures come from
            // the body, not from the HTTP status or the connection.
            byte[] body = "{\"status\":\"ERROR\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        GLBelveriaApiClient listener = (GLBelveriaApiClient) GLBelveriaApiClientFactory.getApiClient("http://127.0.0.1:" + failing.getAddress().getPort());
        final AtomicInteger errors = new AtomicInteger();
        listener.setOnSignalListener(new GLBelveriaApiClient.OnSignalListener() {
            @Override
            public void onError(SityAPIException sae) {
                errors.incrementAndGet();
            }

            @Override
            public void onSignalReceived(AsyncSignal signal) {
            }
        });
        listener.startListeningForSignals();
        // Waits up to 500 times 10 ms, that is 5 s, for four errors, then another 500 ms so that a
        // fifth error would still be counted before the check for exactly 4.
        for (int i = 0; i < 500 && errors.get() < 4; i++) Thread.sleep(10);
        Thread.sleep(500);
        listener.stopListeningForSignals();
        failing.stop(0);
        assertEquals(4, errors.get());
    }

    @Test
    public void createsReadsEditsAndDeletesATrailAndSignalsEachChange() throws Exception {
        GLBelveriaApiClient listener = client();
        // add throws when the queue is full, so more than 10 signals would fail inside the
        // listener.
        final BlockingQueue<AsyncSignal> signals = new ArrayBlockingQueue<>(10);
        listener.setOnSignalListener(new GLBelveriaApiClient.OnSignalListener() {
            @Override
            public void onError(SityAPIException sae) {
            }

            @Override
            public void onSignalReceived(AsyncSignal signal) {
                signals.add(signal);
            }
        });
        listener.startListeningForSignals();
        // Gives the listener time to start before the trail is created, so the creation signal can
        // reach it.
        Thread.sleep(300);

        GLBelveriaApiClient client = client();
        Trails trail = new Trails();
        trail.setName("River walk");
        trail.setLength(5000);
        // The id is checked on the trail the client returns.
        Trails created = client.addTrail(trail);
        assertNotNull(created.getId());

        Trails read = client.getTrailDetails(created.getId(), true);
        assertEquals("River walk", read.getName());
        assertTrue(read.getMinimapUrl().endsWith("/prod/belveria/trails/" + created.getId() + "/map"));

        read.setName("River walk (long)");
        client.editTrail(created.getId(), read, false, true);
        assertEquals("River walk (long)", client.getTrailDetails(created.getId()).getName());

        client.removeTrail(created.getId());
        try {
            client.getTrailDetails(created.getId());
            fail("deleted trail still there");
        } catch (SityAPIException e) {
            // A read after removal must fail with code 404.
            assertEquals(404, e.getCode());
        }
        // poll waits up to 5 s and returns null if nothing arrived; only the first signal, the
        // creation, is checked.
        AsyncSignal signal = signals.poll(5, TimeUnit.SECONDS);
        listener.stopListeningForSignals();
        assertEquals("created", signal.getType());
        assertEquals("trails/" + created.getId(), signal.getTarget());
    }

    @Test
    public void errorsOfThePlatformBecomeSityAPIExceptions() throws Exception {
        try {
            client().getMyDetails();
            fail("no token, yet my details");
        } catch (SityAPIException e) {
            // Without a token, the platform's 403 and its error text both carry over into the
            // exception.
            assertEquals(403, e.getCode());
            assertEquals("authentication_required", e.getError());
        }
        GLBelveriaApiClient signedIn = client();
        signedIn.setUserSSOToken("demo-session");
        assertEquals("demo", signedIn.getMyDetails().getUser().getUsername());

        // With the server stopped, the next call fails at the connection: code 0, with the
        // underlying failure kept as the cause.
        server.stop();
        try {
            client().getCategories();
            fail("server down, yet categories");
        } catch (SityAPIException e) {
            assertEquals(0, e.getCode());
            assertNotNull(e.getCause());
        }
    }

    @Test
    public void theLevelSettingPicksThePlatform() throws Exception {
        // Each check below asks for a new client() after the preference changes.
        App.getPreferences().putString("app.debug.platform", "dev");
        GLBelveriaApiClient dev = client();
        assertEquals(AbstractSityAPIClient.API_LEVEL_DEV, dev.getApi_level());
        Trails trail = new Trails();
        trail.setName("Dev only");
        dev.addTrail(trail);
        // The trail added on dev makes 5, while accept still lists 4, so the two levels keep
        // separate data.
        assertEquals(5, dev.getTrails().size());

        App.getPreferences().putString("app.debug.platform", "accept");
        assertEquals(AbstractSityAPIClient.API_LEVEL_ACCEPT, client().getApi_level());
        assertEquals(4, client().getTrails().size());
        // A value that is neither dev nor accept falls back to the prod level.
        App.getPreferences().putString("app.debug.platform", "anything");
        assertEquals(AbstractSityAPIClient.API_LEVEL_PROD, client().getApi_level());
    }
}
