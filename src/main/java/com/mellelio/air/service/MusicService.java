/*
 * Opens a media session and the station database when the service is created, and releases both
 * when it is destroyed. Every browsing client gets the stations-by-language id as its root. A
 * request for children is detached and then answered once MusicLibrary reports on the catalogue:
 * with MusicLibrary's children for that id, or with null on failure, which a browser receives as
 * an error.
 */
package com.mellelio.air.service;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.mellelio.air.service.contentcatalogs.MusicLibrary;
import com.mellelio.air.utils.SQLiteHelper;

import java.util.List;

/**
 * The app's start: serves the station catalogue of MusicLibrary to media browser clients.
 */
public class MusicService extends MediaBrowserServiceCompat {

    private MediaSessionCompat mSession;
    private SQLiteHelper sqLiteHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        sqLiteHelper = new SQLiteHelper(this);
        mSession = new MediaSessionCompat(this, "MusicService");
        // Clients reach the session through this token, so it is set as soon as the session
        // exists.
        setSessionToken(mSession.getSessionToken());
    }

    @Override
    public void onDestroy() {
        // The session and the database are released before super, while the service is still
        // alive.
        mSession.release();
        sqLiteHelper.close();
        super.onDestroy();
    }

    public SQLiteHelper getSqLiteHelper() {
        return sqLiteHelper;
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The root does not depend on the client; a null extras bundle is passed.
        return new BrowserRoot(MusicLibrary.MEDIA_ID_FM_BY_LANGUAGE, null);
    }

    @Override
    public void onLoadChildren(final String parentId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detaching lets onLoadChildren return before the catalogue arrives; without it the result
        // would have to be sent before returning.
        result.detach();
        MusicLibrary.getMediaItems(parentId, this, new MusicLibrary.Callbacks() {
            @Override
            public void onMusicCatalogReady(boolean success) {
                // A null result reaches the subscribing browser as onError, as the failure test in
                // MusicServiceTest relies on.
                result.sendResult(success ? MusicLibrary.getChildren(parentId) : null);
            }
        });
    }
}
