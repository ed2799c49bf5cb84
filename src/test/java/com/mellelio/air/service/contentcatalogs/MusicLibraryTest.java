/*
 * Exercises MusicLibrary's in-memory catalogues directly, with no network or service, starting
 * each test from empty home, favourite and playing-queue stores. Favourites are added under ids of
 * the form favourite root, "/", state, "|", station id. The favourite tree is built from them and
 * then browsed by state and station, and its lookups are checked before and after clearing. The
 * playing queue is checked to answer lookups on its own and to survive the clearing of the other
 * two stores.
 */
package com.mellelio.air.service.contentcatalogs;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.mellelio.air.service.contentcatalogs.MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTest {

    @Before
    public void setUp() {
        MusicLibrary.clearHome();
        MusicLibrary.clearFavourite();
        MusicLibrary.clearPlayingQueues();
    }

    /**
     * The state name goes in the genre key; addFavourite passes the same state that it puts in the
     * media id.
     */
    private static MediaMetadataCompat station(String mediaId, String title, String state) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, state)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build();
    }

    private static void addFavourite(String state, String id, String title) {
        String mediaId = MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + "/" + state + "|" + id;
        MusicLibrary.addFavouriteMediaItems(mediaId, station(mediaId, title, state), title + ".png", "http://stream/" + id);
    }

    @Test
    public void favouritesAreBrowsedByStateUntilCleared() {
        addFavourite("Kerala", "1", "Kochi FM");
        addFavourite("Delhi", "2", "FM Gold");
        addFavourite("Kerala", "3", "Ananthapuri FM");
        // The favourite tree is built only after all three stations are added, so that browsing
        // below sees them.
        MusicLibrary.buildFavouriteFmListsByLanguage(null);

        List<MediaBrowserCompat.MediaItem> states = MusicLibrary.getChildren(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE);
        // Two states for three stations. Kerala comes first because it was added first.
        assertEquals(2, states.size());
        assertEquals(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + "/Kerala", states.get(0).getMediaId());
        assertEquals("Delhi", states.get(1).getDescription().getTitle());

        List<MediaBrowserCompat.MediaItem> kerala = MusicLibrary.getChildren(states.get(0).getMediaId());
        assertEquals(2, kerala.size());
        // Stations keep their order of addition within a state, so Ananthapuri FM, added last, is
        // second.
        assertEquals("Ananthapuri FM", kerala.get(1).getDescription().getTitle());
        String id = kerala.get(1).getMediaId();
        assertEquals("http://stream/3", MusicLibrary.getStreamingUrl(id));
        assertEquals("Ananthapuri FM", MusicLibrary.getMetadata(id).getDescription().getTitle());
        assertEquals(2, MusicLibrary.getMediaItems(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + "/Kerala").size());

        // Clearing favourites empties the browse tree and also the link and metadata lookups by
        // id.
        MusicLibrary.clearFavourite();
        assertTrue(MusicLibrary.getChildren(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE).isEmpty());
        assertNull(MusicLibrary.getStreamingUrl(id));
        assertNull(MusicLibrary.getMetadata(id));
    }

    @Test
    public void playingQueueIsKeptApartFromHomeAndFavourites() {
        MediaMetadataCompat kochi = station("queue-1", "Kochi FM", "Kerala");
        MusicLibrary.addPlayingQueueMediaItems("queue-1", kochi, "http://stream/kochi");
        // The queue hands back the same metadata object that was added.
        assertSame(kochi, MusicLibrary.getMetadataWhenPlaying("queue-1"));
        assertEquals("http://stream/kochi", MusicLibrary.getStreamingUrlFromQueue("queue-1"));
        assertNull(MusicLibrary.getStreamingUrlFromQueue("queue-2"));

        // Clearing home and favourites leaves the queue's entries in place.
        MusicLibrary.clearHome();
        MusicLibrary.clearFavourite();
        assertEquals("http://stream/kochi", MusicLibrary.getStreamingUrlFromQueue("queue-1"));

        MusicLibrary.clearPlayingQueues();
        assertNull(MusicLibrary.getMetadataWhenPlaying("queue-1"));
        assertNull(MusicLibrary.getStreamingUrlFromQueue("queue-1"));
    }
}
