package com.mellelio.air;

import android.app.Application;

import okhttp3.OkHttpClient;

public class ApplicationClass extends Application {

    /**
     * The client that MusicLibrary builds its Retrofit instance on.
     */
    public OkHttpClient provideOkHttpClient() {
        return new OkHttpClient();
    }
}
