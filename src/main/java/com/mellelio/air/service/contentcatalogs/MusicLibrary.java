/*
 * Keeps static, in-memory catalogs of FM stations for a home screen, a favourites screen and a
 * playing queue, and serves them to a media browser service. The callback form of getMediaItems
 * fetches the station list over Retrofit once, stores each station under an ID such as
 * "__FM_BY_LANGUAGE__/Kerala|123", groups the stations by state name and then reports readiness
 * through Callbacks. Favourites are filled from outside: clearFavourite, then
 * addFavouriteMediaItems, then buildFavouriteFmListsByLanguage. getChildren walks the ID
 * hierarchy: a bare root gives browsable genre nodes, and "root/genre" gives playable stations.
 * The lookup methods choose the home or favourite maps by which root string the ID contains.
 */
package com.mellelio.air.service.contentcatalogs;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;
import android.widget.Toast;

import com.mellelio.air.ApplicationClass;
import com.mellelio.air.interfaces.RequestInterface;
import com.mellelio.air.pojo.FMList;
import com.mellelio.air.pojo.Shoutcast;
import com.mellelio.air.service.MusicService;
import com.mellelio.air.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MusicLibrary {

    /**
     * Maps each genre (state name) to its stations. buildFmListsByLanguage replaces the whole map,
     * and getMediaItems treats an empty map as meaning the catalog is not loaded yet.
     */
    private static LinkedHashMap<String, List<MediaMetadataCompat>> mFmListByLanguage = new LinkedHashMap<>();
    private static LinkedHashMap<String, List<MediaMetadataCompat>> mFavouriteFmListByLanguage = new LinkedHashMap<>();

    public static final String MEDIA_ID_FM_BY_LANGUAGE = "__FM_BY_LANGUAGE__";
    public static final String MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE = "__FAVOURITE_FM_BY_LANGUAGE__";

    // Characters used to separate units of information in a media ID
    private static final char CATEGORY_SEPARATOR = '/';
    /**
     * The part after this character is the station's own ID; getHierarchy cuts it off before
     * splitting on CATEGORY_SEPARATOR.
     */
    private static final char LEAF_SEPARATOR = '|';

    /*HOME SCREEN DATA*/

    private static final LinkedHashMap<String, MediaMetadataCompat> homeMediaMetaData = new LinkedHashMap<>();
    /**
     * The three home maps share the same keys. addHomeMediaItems writes them together and
     * clearHome clears them together.
     */
    private static final LinkedHashMap<String, String> homeAlbumRes = new LinkedHashMap<>();
    private static final LinkedHashMap<String, String> homeStreamingUrl = new LinkedHashMap<>();
    /**
     * getChildren clears and refills this list for the genre being browsed, and the no-argument
     * getMediaItems returns it while the home screen is current.
     */
    private static List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<>();

    /*FAVOURITE SCREEN DATA*/

    private static final LinkedHashMap<String, MediaMetadataCompat> favouriteMediaMetaData = new LinkedHashMap<>();
    /**
     * The favourite maps mirror the home maps. They are filled only through
     * addFavouriteMediaItems.
     */
    private static final LinkedHashMap<String, String> favouriteAlbumRes = new LinkedHashMap<>();
    private static final LinkedHashMap<String, String> favouriteStreamingUrl = new LinkedHashMap<>();
    /**
     * getChildren refills this for a favourites genre; clearFavourite also empties it.
     */
    private static List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<>();

    /*PLAYING QUEUE DATA*/

    private static final LinkedHashMap<String, MediaMetadataCompat> playingQueueMediaMetaData = new LinkedHashMap<>();
    /**
     * Keyed by whatever queueId the caller passes. Neither clearHome nor clearFavourite touches
     * these maps, so queue lookups keep working after the browse maps are reloaded.
     */
    private static final LinkedHashMap<String, String> playingQueueStreamingUrl = new LinkedHashMap<>();

    /**
     * Called with true when the catalog is cached or newly built. It is called with false on an
     * HTTP error status, a network or conversion failure, or a null response body.
     */
    public static interface Callbacks {
        void onMusicCatalogReady(boolean success);
    }

    /**
     * Returns null for an ID that was never added to the queue.
     */
    public static MediaMetadataCompat getMetadataWhenPlaying(String mediaId) {
        return playingQueueMediaMetaData.get(mediaId);
    }

    public static String getStreamingUrlFromQueue(String mediaId) {
        return playingQueueStreamingUrl.containsKey(mediaId) ? playingQueueStreamingUrl.get(mediaId) : null;
    }

    /**
     * The fallbacks differ: an ID matching neither root, or a missing home entry, gives "0", while
     * a missing favourite entry gives "".
     */
    private static String getAlbumRes(String mediaId) {
        String res = "0";
        if (mediaId.contains(MEDIA_ID_FM_BY_LANGUAGE))
            res = homeAlbumRes.containsKey(mediaId) ? homeAlbumRes.get(mediaId) : "0";
        else if (mediaId.contains(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE))
            res = favouriteAlbumRes.containsKey(mediaId) ? favouriteAlbumRes.get(mediaId) : "";
        return res;
    }

    /**
     * Returns null when the ID contains neither root or the matching map has no entry.
     */
    public static String getStreamingUrl(String mediaId) {
        String res = null;
        if (mediaId.contains(MEDIA_ID_FM_BY_LANGUAGE))
            res = homeStreamingUrl.containsKey(mediaId) ? homeStreamingUrl.get(mediaId) : null;
        else if (mediaId.contains(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE))
            res = favouriteStreamingUrl.containsKey(mediaId) ? favouriteStreamingUrl.get(mediaId) : null;
        return res;
    }

    /**
     * Returns the live list, not a copy, so the next getChildren call for that screen changes what
     * callers hold. Screens other than HOME and FAVOURITES give null.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = null;
        switch (Constants.currentScreen) {
            case HOME: {
                result = stationList;
                break;
            }
            case FAVOURITES: {
                result = favouriteList;
                break;
            }
        }
        return result;
    }

    public static List<MediaMetadataCompat> getMediaItems(String mediaId) {
        if (mediaId.contains(MEDIA_ID_FM_BY_LANGUAGE)) {
            // Expects a category ID with no leaf part. For example, "__FM_BY_LANGUAGE__/Kerala"
            // splits into ["", "Kerala"], so the genre "Kerala" is looked up.
            String[] temp = mediaId.split(MEDIA_ID_FM_BY_LANGUAGE + CATEGORY_SEPARATOR);
            // The bare root has no "root/" to split on, so it yields one element and the method
            // returns null.
            if (temp.length > 1)
                return mFmListByLanguage.get(temp[1]);
        } else if (mediaId.contains(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            String[] temp = mediaId.split(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + CATEGORY_SEPARATOR);
            if (temp.length > 1)
                return mFavouriteFmListByLanguage.get(temp[1]);
        }
        return null;
    }

    /**
     * Picks the home map, then the favourite map, by which root the ID contains; any other ID
     * gives null.
     */
    public static MediaMetadataCompat getMetadata(String mediaId) {
        return mediaId.contains(MEDIA_ID_FM_BY_LANGUAGE) ? homeMediaMetaData.get(mediaId) : mediaId.contains(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE) ?
                favouriteMediaMetaData.get(mediaId) : null;
    }

    private static String getAlbumArtUri(String album_art_resource_name) {
        // Builds a URI to a drawable in the app's resources from the given resource name.
        return "android.resource://com.mellelio.air/drawable/" + album_art_resource_name;
    }

    public static void getMediaItems(String mediaId, final MusicService musicService, final Callbacks callbacks) {

        // The network fetch runs only while the home catalog is empty: on first use, or after
        // clearHome.
        if (mFmListByLanguage.size() == 0) {

            String baseUrl = "https://prasarbharati.org";

            // A new Retrofit instance is built for each fetch, reusing the application's
            // OkHttpClient. The cast requires the service's application context to be an
            // ApplicationClass.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(((ApplicationClass) musicService.getApplicationContext()).provideOkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            RequestInterface client = retrofit.create(RequestInterface.class);
            retrofit2.Call<Shoutcast> call = client.getFmList();
            // The request runs asynchronously. On Android, Retrofit delivers the result on the
            // main thread, which lets the Toast below be shown.
            call.enqueue(new retrofit2.Callback<Shoutcast>() {
                @Override
                public void onResponse(retrofit2.Call<Shoutcast> call, Response<Shoutcast> response) {

                    if (response.isSuccessful()) {
                        iterateDataSnapshot(response.body(),callbacks,musicService);
                    } else {
                        callbacks.onMusicCatalogReady(false);
                        Toast.makeText(musicService,"Fm List Failed",Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(retrofit2.Call<Shoutcast> call, Throwable t) {
                    // Transport or parsing failures report false without showing a Toast.
                    callbacks.onMusicCatalogReady(false);
                }
            });

        } else {
            // Data is already loaded, so readiness is reported at once with no request.
            callbacks.onMusicCatalogReady(true);
        }

    }

    /**
     * A null body reports failure, so the caller is told instead of a new fetch being started.
     */
    private static void iterateDataSnapshot(final Shoutcast shoutcast, final Callbacks callbacks, final MusicService musicService) {

        if (shoutcast != null) {

            // Assumes the payload and its radio list are present whenever the body is not null.
            List<FMList> radiolist = shoutcast.getPayload().getRadiolist();


            // Clears the previous home data first so stations missing from the new response
            // disappear. This also empties mFmListByLanguage until the regrouping below.
            clearHome();
            for (int i = 0; i < radiolist.size(); i++) {

                String title = radiolist.get(i).getTitle();
                String albumResId = radiolist.get(i).getThumbnail();
                String streamingUrl = radiolist.get(i).getLink();
                String genre = radiolist.get(i).getStatename();
                // The ID is the hash of URL plus state name. Two entries with the same link and
                // state get the same key, so the later one overwrites the earlier one's values
                // while keeping the earlier position in the LinkedHashMap.
                String id = String.valueOf((streamingUrl + genre).hashCode());
                // Gives "__FM_BY_LANGUAGE__/<state>|<hash>". createMediaID throws
                // IllegalArgumentException if the state name contains '/' or '|'.
                String hierarchyAwareMediaID = createMediaID(id, MEDIA_ID_FM_BY_LANGUAGE,genre);

                // Keeps a stored favourite in step with the fresh feed. Only when the stored flag
                // parses to 1 are its link and thumbnail rewritten. A non-numeric flag makes
                // parseInt throw NumberFormatException.
                String data = musicService.getSqLiteHelper().checkWhetherFavoriteAdded(title,genre);
                if (data != null) {
                    int favouriteAdded = Integer.parseInt(data);
                    if (favouriteAdded == 1) {
                        musicService.getSqLiteHelper().updateStreamingUrl(title,genre,streamingUrl,albumResId);
                    }
                }

                // The state name fills the album, artist and genre fields, and the thumbnail URL
                // serves as both the album art and the icon.
                MediaMetadataCompat item = new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, genre)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, genre)
                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumResId)
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, albumResId)
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .build();

                addHomeMediaItems(hierarchyAwareMediaID, item, albumResId, streamingUrl);
            }

            buildFmListsByLanguage(callbacks);

        } else
            callbacks.onMusicCatalogReady(false);

    }

    /**
     * Groups stations by their genre field in insertion order, so genres appear in order of first
     * occurrence. The map is built fresh and then swapped in, so a reader sees either the old
     * grouping or the complete new one.
     */
    private static synchronized void buildFmListsByLanguage(Callbacks callbacks) {

        LinkedHashMap<String, List<MediaMetadataCompat>> newMusicListByGenre = new LinkedHashMap<>();

        for (MediaMetadataCompat mediaMetadataCompat : homeMediaMetaData.values()) {
            String genre = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            List<MediaMetadataCompat> list = newMusicListByGenre.get(genre);
            if (list == null) {
                list = new ArrayList<>();
                newMusicListByGenre.put(genre, list);
            }
            list.add(mediaMetadataCompat);
        }

        mFmListByLanguage = newMusicListByGenre;

        if (callbacks != null) {
            callbacks.onMusicCatalogReady(true);
        }
    }

    /**
     * Regroups whatever addFavouriteMediaItems has stored. Call it after adding favourites,
     * because adding alone does not update mFavouriteFmListByLanguage.
     */
    public static synchronized void buildFavouriteFmListsByLanguage(Callbacks callbacks) {

        LinkedHashMap<String, List<MediaMetadataCompat>> newMusicListByGenre = new LinkedHashMap<>();

        for (MediaMetadataCompat mediaMetadataCompat : favouriteMediaMetaData.values()) {
            String genre = mediaMetadataCompat.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            List<MediaMetadataCompat> list = newMusicListByGenre.get(genre);
            if (list == null) {
                list = new ArrayList<>();
                newMusicListByGenre.put(genre, list);
            }
            list.add(mediaMetadataCompat);
        }

        mFavouriteFmListByLanguage = newMusicListByGenre;

        if (callbacks != null) {
            callbacks.onMusicCatalogReady(true);
        }

    }

    public static List<MediaBrowserCompat.MediaItem> getChildren(String mediaId) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();

        // An exact root ID lists one browsable node per genre, with IDs like
        // "__FM_BY_LANGUAGE__/Kerala".
        if (MEDIA_ID_FM_BY_LANGUAGE.equals(mediaId)) {
            for (String genre : getLanguages()) {
                mediaItems.add(createBrowsableMediaItemForGenre(mediaId, genre));
            }
        } else if (MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE.equals(mediaId)) {
            for (String genre : getFavouriteLanguages()) {
                mediaItems.add(createBrowsableMediaItemForGenre(mediaId, genre));
            }
        } else if (mediaId.startsWith(MEDIA_ID_FM_BY_LANGUAGE)) {
            Log.e("isInitialized ", "getChildren STATION_LIST");
            stationList.clear();
            // For example, "__FM_BY_LANGUAGE__/Kerala|123" becomes ["__FM_BY_LANGUAGE__",
            // "Kerala"]. An ID with no '/' after the root has no index 1, and this line throws.
            String genre = getHierarchy(mediaId)[1];
            for (MediaMetadataCompat metadata : getFmsByLanguage(genre)) {
                MediaBrowserCompat.MediaItem mediaItem = createMediaItem(metadata);
                mediaItems.add(mediaItem);
                stationList.add(mediaItem);
            }
        } else if (mediaId.startsWith(MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            Log.e("isInitialized ", "getChildren FAVOURITE_LIST");
            // The favourites list is rebuilt the same way as stationList above.
            favouriteList.clear();
            String genre = getHierarchy(mediaId)[1];
            for (MediaMetadataCompat metadata : getFavouriteFmsByLanguage(genre)) {
                MediaBrowserCompat.MediaItem mediaItem = createMediaItem(metadata);
                mediaItems.add(mediaItem);
                favouriteList.add(mediaItem);
            }
        } else {
            Log.i("TAG", "Skipping unmatched mediaId: " + mediaId);
        }
        return mediaItems;
    }

    /**
     * Drops everything from the first LEAF_SEPARATOR onward, then splits on CATEGORY_SEPARATOR; an
     * ID with no leaf is split whole.
     */
    private static String[] getHierarchy(String mediaID) {
        int idx = mediaID.indexOf(LEAF_SEPARATOR);
        if (idx >= 0) {
            mediaID = mediaID.substring(0, idx);
        }
        return mediaID.split(String.valueOf(CATEGORY_SEPARATOR));
    }

    private static Iterable<String> getLanguages() {
        // Returns the live key set, so iteration follows the insertion order from
        // buildFmListsByLanguage.
        return mFmListByLanguage.keySet();
    }

    private static List<MediaMetadataCompat> getFmsByLanguage(String genre) {
        if (!mFmListByLanguage.containsKey(genre)) {
            // An unknown genre gives an empty immutable list, so callers' loops run zero times
            // instead of failing on null.
            return Collections.emptyList();
        }
        return mFmListByLanguage.get(genre);
    }

    private static Iterable<String> getFavouriteLanguages() {
        return mFavouriteFmListByLanguage.keySet();
    }

    private static List<MediaMetadataCompat> getFavouriteFmsByLanguage(String genre) {
        if (!mFavouriteFmListByLanguage.containsKey(genre)) {
            return Collections.emptyList();
        }
        return mFavouriteFmListByLanguage.get(genre);
    }

    /**
     * A type other than the two roots leaves the media ID null.
     */
    private static MediaBrowserCompat.MediaItem createBrowsableMediaItemForGenre(String type, String genre) {
        String hierarchyAwareMediaID = null;

        if (type.equals(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE)) {
            hierarchyAwareMediaID = MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE + CATEGORY_SEPARATOR + genre;
        } else if (type.equals(MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE)) {
            hierarchyAwareMediaID = MusicLibrary.MEDIA_ID_FAVOURITE_FM_BY_LANGUAGE + CATEGORY_SEPARATOR + genre;
        }

        MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder()
                .setMediaId(hierarchyAwareMediaID)
                .setTitle(genre)
                .setSubtitle(genre);

        MediaDescriptionCompat description = builder.build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    private static MediaBrowserCompat.MediaItem createMediaItem(MediaMetadataCompat metadata) {
        // Leaf items are playable and take their description from the metadata, which carries the
        // hierarchy-aware media ID and title.
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Joins categories with '/' and appends '|' plus musicID when it is not null. For example,
     * ("123", "__FM_BY_LANGUAGE__", "Kerala") gives "__FM_BY_LANGUAGE__/Kerala|123".
     */
    private static String createMediaID(String musicID, String... categories) {
        StringBuilder sb = new StringBuilder();
        if (categories != null) {
            for (int i = 0; i < categories.length; i++) {
                if (!isValidCategory(categories[i])) {
                    throw new IllegalArgumentException("Invalid category: " + categories[i]);
                }
                sb.append(categories[i]);
                if (i < categories.length - 1) {
                    sb.append(CATEGORY_SEPARATOR);
                }
            }
        }
        if (musicID != null) {
            sb.append(LEAF_SEPARATOR).append(musicID);
        }
        return sb.toString();
    }

    private static boolean isValidCategory(String category) {
        // A category is rejected only if it contains either separator; such a category would break
        // the parsing in getHierarchy.
        return category == null || (category.indexOf(CATEGORY_SEPARATOR) < 0 && category.indexOf(LEAF_SEPARATOR) < 0);
    }

    /**
     * stationList is not cleared here; it keeps its items until getChildren next browses a home
     * genre.
     */
    public static void clearHome() {
        mFmListByLanguage.clear();
        homeMediaMetaData.clear();
        homeAlbumRes.clear();
        homeStreamingUrl.clear();
    }

    /**
     * Writing all three maps under one key keeps the metadata, art and stream lookups consistent.
     */
    private static void addHomeMediaItems(String mediaId, MediaMetadataCompat metadata, String imageResUrl, String streamingUrl) {
        homeMediaMetaData.put(mediaId, metadata);
        homeAlbumRes.put(mediaId, imageResUrl);
        homeStreamingUrl.put(mediaId, streamingUrl);
    }

    public static void clearFavourite() {
        mFavouriteFmListByLanguage.clear();
        favouriteMediaMetaData.clear();
        favouriteAlbumRes.clear();
        favouriteStreamingUrl.clear();
        // Unlike clearHome, this also empties the current screen's item list.
        favouriteList.clear();
    }

    public static void addFavouriteMediaItems(String mediaId, MediaMetadataCompat metadata, String imageResUrl, String streamingUrl) {
        favouriteMediaMetaData.put(mediaId, metadata);
        favouriteAlbumRes.put(mediaId, imageResUrl);
        favouriteStreamingUrl.put(mediaId, streamingUrl);
    }

    /**
     * Call this before adding a new queue so entries from the previous queue do not linger.
     */
    public static void clearPlayingQueues(){
        playingQueueMediaMetaData.clear();
        playingQueueStreamingUrl.clear();
    }

    /**
     * The same queueId must later be passed to getMetadataWhenPlaying and
     * getStreamingUrlFromQueue.
     */
    public static void addPlayingQueueMediaItems(String queueId, MediaMetadataCompat metadata, String streamingUrl){
        playingQueueMediaMetaData.put(queueId, metadata);
        playingQueueStreamingUrl.put(queueId, streamingUrl);
    }

}
