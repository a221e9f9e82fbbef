/*
 * Drives DataDownloadService under Robolectric against a StubServer. Each test registers itself as
 * a listener on the service's ServiceRunner and triggers a download, removal, retry or upload
 * lookup. waitFor then idles the main looper until an expected event string appears, and the test
 * checks object states in the data database. onEvent flattens every event to an "id detail"
 * string, so tests can match by prefix or compare whole sequences. After each test the listener is
 * removed, the service destroyed and the server stopped, in that order.
 */
package com.belveria.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Looper;

import com.belveria.data.Place;
import com.belveria.data.Trail;
import com.belveria.data.converters.TrailConverter;
import com.belveria.data.db.DatabaseHelper;
import com.belveria.data.entities.ObjectIndex;
import com.belveria.maps.dynamical.layers.ClusterLayerV2;
import com.fenvelin.belveria.apiclient.GLBelveriaApiClientFactory;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.auth.GLVSityAccountDataManager;
import com.fenvelin.libs.service.BaseService;
import com.fenvelin.libs.service.ServiceEventListener;
import com.fenvelin.libs.service.ServiceRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download service against the stub platform: states in the data database, then events. */
@RunWith(RobolectricTestRunner.class)
public class DataDownloadServiceTest implements ServiceEventListener {

    /**
     * Every event as "eventId detail" text, in arrival order. waitFor scans this list, and one
     * test compares the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private StubServer server;
    private ServiceController<DataDownloadService> controller;
    private DataDownloadService service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // The service is created but never given a start command; tests call its methods directly.
        controller = Robolectric.buildService(DataDownloadService.class).create();
        service = controller.get();
        // Registered on the runner for the DataDownloadService class, which is where onEvent
        // receives the service's events.
        ServiceRunner.getRunner(DataDownloadService.class).addServiceListener(this);
    }

    @After
    public void tearDown() {
        ServiceRunner.getRunner(DataDownloadService.class).removeServiceListener(this);
        controller.destroy();
        server.stop();
    }

    static int state(String type, long id) {
        // The long id is narrowed with an int cast to match getObjectState.
        return DatabaseHelper.getDataDatabase().getObjectState(type, (int) id);
    }

    /** Runs the main looper (events are sent there) until an event starting so came. */
    private String waitFor(String event) throws InterruptedException {
        // At most 200 rounds with a 25 ms sleep each, so about 5 s plus idle time before the test
        // fails with the events seen so far.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Matches by prefix, so "202 -7000>" finds the event whatever new id follows, and the
            // full matching string is returned.
            for (String e : events) if (e.startsWith(event)) return e;
            Thread.sleep(25);
        }
        throw new AssertionError(event + " not in " + events);
    }

    private static Trail trail(long id) {
        Trail t = new Trail();
        t.setID(id);
        return t;
    }

    @Override
    public void onEvent(int eventId, Object data) {
        // Bundles with an address key become "id progress", other bundles become "id old>new", and
        // trails and places become "id objectId". Anything else is printed as it is, so null data
        // gives, for example, "-105 null".
        if (data instanceof Bundle && ((Bundle) data).containsKey("address")) {
            events.add(eventId + " " + ((Bundle) data).getInt("progress"));
        } else if (data instanceof Bundle) {
            events.add(eventId + " " + ((Bundle) data).getLong("old") + ">" + ((Bundle) data).getLong("new"));
        } else if (data instanceof Trail || data instanceof Place) {
            events.add(eventId + " " + ((com.belveria.data.CatalogObject) data).getID());
        } else {
            events.add(eventId + " " + data);
        }
    }

    @Override
    public void onServiceConnected(BaseService service) {
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Test
    public void aTrailIsStoredWithItsPlacesThenRemovedWithThem() throws Exception {
        service.addTrailToDownloads(trail(100));
        waitFor("101 100");
        assertEquals(ObjectIndex.STATE_STORED, state("trail", 100));
        assertEquals("Ourthe loop", DatabaseHelper.getDataDatabase().getEntity("trail", 100, Trails.class).getName());
        // its place came with it, and can't go while the trail is there
        assertEquals(ObjectIndex.STATE_STORED, state("place", 200));
        // The exact order of the events is asserted, so any extra, missing or reordered event
        // fails the test.
        assertEquals("[200 -1, 200 0, 200 50, 200 90, 100 200, 101 100]", events.toString());
        Place place = new Place();
        place.setID(200);
        // Removing the place on its own while its trail is stored must end in a -105 event and
        // leave the place STORED.
        service.removePlaceToDownloads(place);
        waitFor("-105 null");
        assertEquals(ObjectIndex.STATE_STORED, state("place", 200));

        // Removing the trail with true also takes its place away, signalled by 103 200. A 104 100
        // event must also have been seen.
        service.removeTrailToDownloads(trail(100), true);
        waitFor("103 200");
        assertEquals(ObjectIndex.STATE_NOT_STORED, state("trail", 100));
        assertEquals(ObjectIndex.STATE_NOT_STORED, state("place", 200));
        assertTrue(events.contains("104 100"));
    }

    @Test
    public void aFailedDownloadIsRetried() throws Exception {
        // The URL is kept so that a new server can later be started on the same port.
        String url = server.getUrl();
        server.stop();
        service.addTrailToDownloads(trail(101));
        waitFor("-101 101");
        assertEquals(ObjectIndex.STATE_DOWNLOAD_FAILED, state("trail", 101));
        // Besides the -101 event for the trail, a -201 -2 event must have been recorded.
        assertTrue(events.contains("-201 -2"));

        // The port is parsed from after the last colon of the old URL. For example, a URL ending
        // in :8080 restarts the server on 8080, so the same address answers again.
        server = StubServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        service.retryTrailToDownloads(trail(101));
        waitFor("101 101");
        assertEquals(ObjectIndex.STATE_STORED, state("trail", 101));
    }

    @Test
    public void anOwnTrailIsUploadedAndTakesThePlatformsId() throws Exception {
        Account demo = new Account("demo", GLVSityAccountDataManager.ACCOUNT_TYPE);
        // Adds an account with a session token; its name, demo, is the owner the uploaded trail
        // must come back with.
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(demo, null, null);
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(demo, GLVSityAccountDataManager.AUTH_TOKEN_TYPE, "demo-session");
        Trails mine = new Trails();
        mine.setId(-7000);
        mine.setName("My evening walk");
        // Stored under id -7000 and flagged STATE_UPLOAD_WAITING before the lookup runs.
        DatabaseHelper.getDataDatabase().storeTrail(mine);
        DatabaseHelper.getDataDatabase().setObjectState("trail", -7000, ObjectIndex.STATE_UPLOAD_WAITING);

        // The lookup pass starts the upload. waitFor first needs 200 -6, then the 202 event that
        // carries the old and new ids.
        service.startLookupExec();
        waitFor("200 -6");
        String ids = waitFor("202 -7000>");
        Trails uploaded = null;
        // The server's own trail list is searched by name to learn the id it assigned.
        for (Trails t : GLBelveriaApiClientFactory.getApiClient(server.getUrl()).getTrails())
            if (t.getName().equals("My evening walk")) uploaded = t;
        // The event reads -7000>N, where N is the id the server gave; an assigned id of 5 would
        // give "202 -7000>5".
        assertEquals("202 -7000>" + uploaded.getId(), ids);
        // posted without owner, it comes back as the signed-in user's, so the map can draw its pin
        assertEquals("demo", uploaded.getUsername());
        assertTrue(ClusterLayerV2.getIconUrlForCatalogObject(new TrailConverter().convert(uploaded)).startsWith("android.resource://"));
        waitFor("101 " + uploaded.getId());
        // The trail is no longer stored under its local id but under the id the server assigned.
        assertEquals(ObjectIndex.STATE_NOT_STORED, state("trail", -7000));
        assertEquals(ObjectIndex.STATE_STORED, state("trail", uploaded.getId()));
    }
}
