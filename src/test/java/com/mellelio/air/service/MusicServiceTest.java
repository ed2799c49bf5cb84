/*
 * Drives MusicService and MusicLibrary against a MockWebServer that TestApplicationClass routes
 * catalogue requests to, on a Robolectric main looper. The tests cover loading and caching,
 * browsing through a real MediaBrowserCompat bound in-process, and failed and empty responses.
 * They also cover the refresh of favourite rows in the database and the items chosen for the
 * current screen. Static library state is cleared before each test, and asynchronous work is
 * waited for by idling the looper until a condition holds.
 */
package com.mellelio.air.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.mellelio.air.TestApplicationClass;
import com.mellelio.air.service.contentcatalogs.MusicLibrary;
import com.mellelio.air.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplicationClass.class)
public class MusicServiceTest {

    /**
     * Media id of the Kerala state node under the language root.
     */
    private static final String KERALA = MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE + "/Kerala";
    /**
     * Three stations, two of them in Kerala, with Delhi between them. The tests rely on this
     * order: states come out as Kerala then Delhi, and Kerala's stations as Ananthapuri then
     * Kochi.
     */
    private static final String CATALOGUE = "{\"payload\":{\"radiolist\":["
            + station("Ananthapuri FM", "Kerala", "http://stream/ananthapuri")
            + "," + station("FM Rainbow Delhi", "Delhi", "http://stream/delhi")
            + "," + station("Kochi FM", "Kerala", "http://stream/kochi")
            + "]}}";

    private MockWebServer server;
    private MusicService service;
    /**
     * Each report from MusicLibrary is appended in order, so a second, cached report shows up as a
     * second entry.
     */
    private final List<Boolean> reports = new ArrayList<>();
    private final MusicLibrary.Callbacks callbacks = new MusicLibrary.Callbacks() {
        @Override
        public void onMusicCatalogReady(boolean success) {
            reports.add(success);
        }
    };

    /**
     * The thumbnail is always the link plus ".png", which the favourite refresh test checks.
     */
    private static String station(String title, String state, String link) {
        return "{\"title\":\"" + title + "\",\"thumbnail\":\"" + link + ".png\",\"link\":\"" + link
                + "\",\"statename\":\"" + state + "\"}";
    }

    @Before
    public void setUp() throws Exception {
        // MusicLibrary keeps its catalogue in static state, so it is emptied here and the screen
        // reset to NONE before each test.
        MusicLibrary.clearHome();
        MusicLibrary.clearFavourite();
        Constants.currentScreen = Constants.CurrentScreen.NONE;
        server = new MockWebServer();
        server.start();
        // Set before the service is created so that the interceptor in TestApplicationClass sends
        // every catalogue request to this server's scheme, host and port.
        TestApplicationClass.catalogueServer = server.url("/");
        // setupService runs the service's onCreate, so the session and the database exist from
        // here on.
        service = Robolectric.setupService(MusicService.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void serveCatalogue() {
        server.enqueue(new MockResponse().setBody(CATALOGUE));
    }

    /** Asks MusicLibrary for the catalogue, as MusicService does, and waits for its first report. */
    private void loadCatalogue() throws InterruptedException {
        MusicLibrary.getMediaItems(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE, service, callbacks);
        idleUntil(() -> !reports.isEmpty());
    }

    /** Runs the main looper, where Retrofit and the media browser post their work, until done. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline. After it the assertion below fails instead of the loop spinning
        // forever.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the tasks posted to the main looper, such as Retrofit callbacks and browser
            // messages.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives OkHttp's background thread time to post its result before the
            // looper is idled again.
            Thread.sleep(10);
        }
    }

    private MediaBrowserCompat connect() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(application, MusicService.class);
        Intent intent = new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component);
        // Binding to this component returns the service's own binder, so the browser connects
        // without a real service process.
        shadowOf(application).setComponentNameAndServiceForBindService(component, service.onBind(intent));
        final MediaBrowserCompat browser = new MediaBrowserCompat(application, component,
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idleUntil(browser::isConnected);
        return browser;
    }

    /**
     * Records whichever outcome arrives, so a subscription can be awaited for success and for
     * failure alike.
     */
    private static class Children extends MediaBrowserCompat.SubscriptionCallback {
        List<MediaBrowserCompat.MediaItem> items;
        boolean failed;

        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            items = children;
        }

        @Override
        public void onError(String parentId) {
            failed = true;
        }
    }

    private static Children subscribe(MediaBrowserCompat browser, String parentId) throws InterruptedException {
        final Children children = new Children();
        browser.subscribe(parentId, children);
        idleUntil(() -> children.items != null || children.failed);
        return children;
    }

    private static List<String> titles(List<MediaBrowserCompat.MediaItem> items) {
        List<String> titles = new ArrayList<>();
        // String.valueOf turns the CharSequence title into a String, giving "null" for a missing
        // title.
        for (MediaBrowserCompat.MediaItem item : items) titles.add(String.valueOf(item.getDescription().getTitle()));
        return titles;
    }

    @Test
    public void catalogueLoadFillsTheStatesAndAnswersFromCacheAfterwards() throws Exception {
        serveCatalogue();
        loadCatalogue();
        assertEquals(List.of(true), reports);
        assertEquals("/fmlist", server.takeRequest().getPath());
        // Two of the three stations are in Kerala.
        assertEquals(2, MusicLibrary.getMediaItems(KERALA).size());

        // With the catalogue cached, the report arrives at once without idling, and no second
        // request reaches the server.
        MusicLibrary.getMediaItems(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE, service, callbacks);
        assertEquals(List.of(true, true), reports);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void clientBrowsesStatesThenStationsOfTheServedCatalogue() throws Exception {
        serveCatalogue();
        MediaBrowserCompat browser = connect();
        assertEquals(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE, browser.getRoot());

        Children states = subscribe(browser, browser.getRoot());
        // States are listed by first appearance in the catalogue, not alphabetically.
        assertEquals(List.of("Kerala", "Delhi"), titles(states.items));
        assertTrue(states.items.get(0).isBrowsable());
        assertEquals(KERALA, states.items.get(0).getMediaId());

        Children stations = subscribe(browser, KERALA);
        assertEquals(List.of("Ananthapuri FM", "Kochi FM"), titles(stations.items));
        assertTrue(stations.items.get(1).isPlayable());
        // Subscribing to Kerala is answered from the cached catalogue, so the server still sees
        // only one request.
        assertEquals(1, server.getRequestCount());

        String kochi = stations.items.get(1).getMediaId();
        // Station ids are their state's id, a "|" and a further part.
        assertTrue(kochi.startsWith(KERALA + "|"));
        assertEquals("http://stream/kochi", MusicLibrary.getStreamingUrl(kochi));
        assertEquals("Kochi FM", MusicLibrary.getMetadata(kochi).getDescription().getTitle());
        browser.disconnect();
    }

    @Test
    public void failedOrEmptyLoadsReportFalseAndOnlyAnHttpErrorShowsAToast() throws Exception {
        // An HTTP 500 makes the root subscription fail and shows the "Fm List Failed" toast.
        server.enqueue(new MockResponse().setResponseCode(500));
        MediaBrowserCompat browser = connect();
        assertTrue(subscribe(browser, browser.getRoot()).failed);
        assertEquals("Fm List Failed", ShadowToast.getTextOfLatestToast());
        browser.disconnect();

        // The 204 reply has no body and reports false. The catalogue queued after it is never
        // requested, as the count of 2 (the 500, then the 204) shows.
        server.enqueue(new MockResponse().setResponseCode(204));
        serveCatalogue();
        loadCatalogue();
        assertEquals(List.of(false), reports);
        assertEquals(2, server.getRequestCount());

        // With the server down, the request fails at the connection and reports false again. The
        // toast count staying at 1 shows that neither this nor the 204 shows a toast.
        server.shutdown();
        reports.clear();
        loadCatalogue();
        assertEquals(List.of(false), reports);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void loadRefreshesOnlyTheStationsStoredAsFavourite() throws Exception {
        // Rows are stored before the load, one favourite and one not, both with old links.
        SQLiteDatabase db = service.getSqLiteHelper().getWritableDatabase();
        db.insert("stations", null, row("Kochi FM", "Kerala", 1));
        db.insert("stations", null, row("FM Rainbow Delhi", "Delhi", 0));
        serveCatalogue();
        loadCatalogue();

        // Ordering by favourite puts Kochi FM (1) before FM Rainbow Delhi (0).
        Cursor cursor = db.rawQuery("SELECT link, thumbnail FROM stations ORDER BY favourite DESC", null);
        cursor.moveToFirst();
        // The favourite row now carries the link and thumbnail served in the catalogue.
        assertEquals("http://stream/kochi", cursor.getString(0));
        assertEquals("http://stream/kochi.png", cursor.getString(1));
        cursor.moveToNext();
        // The row not marked favourite keeps its old link after the load.
        assertEquals("http://old", cursor.getString(0));
        cursor.close();
    }

    /**
     * Builds a full stations row with placeholder link and thumbnail, so a refresh shows up as a
     * changed value.
     */
    private static ContentValues row(String title, String state, int favourite) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("statename", state);
        values.put("link", "http://old");
        values.put("thumbnail", "http://old.png");
        values.put("favourite", favourite);
        return values;
    }

    @Test
    public void screenItemsFollowTheCurrentScreen() throws Exception {
        serveCatalogue();
        loadCatalogue();
        // Browsing Kerala and then Delhi leaves Delhi as the last browsed home list, which the
        // HOME screen gets back below.
        MusicLibrary.getChildren(KERALA);
        MusicLibrary.getChildren(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE + "/Delhi");
        // Index 1 of Kerala is Kochi FM, added as a favourite under the id "favourite" with an
        // empty thumbnail and link.
        MusicLibrary.addFavouriteMediaItems("favourite", MusicLibrary.getMediaItems(KERALA).get(1), "", "");
        MusicLibrary.buildFavouriteFmListsByLanguage(null);
        MusicLibrary.getChildren(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + "/Kerala");

        // With the screen still NONE, no item list is returned.
        assertNull(MusicLibrary.getMediaItems());
        Constants.currentScreen = Constants.CurrentScreen.HOME;
        assertEquals(List.of("FM Rainbow Delhi"), titles(MusicLibrary.getMediaItems()));
        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
        assertEquals(List.of("Kochi FM"), titles(MusicLibrary.getMediaItems()));
    }
}
