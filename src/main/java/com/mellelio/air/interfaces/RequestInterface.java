package com.mellelio.air.interfaces;

import com.mellelio.air.pojo.Shoutcast;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestInterface {

    /**
     * The station catalogue, relative to the base URL that MusicLibrary holds.
     */
    @GET("fmlist")
    Call<Shoutcast> getFmList();
}
