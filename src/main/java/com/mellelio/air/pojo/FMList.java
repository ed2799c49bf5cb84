package com.mellelio.air.pojo;

/**
 * One station of the catalogue; the field names are the server's JSON keys.
 */
public class FMList {

    private String title;
    private String thumbnail;
    private String link;
    private String statename;

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLink() {
        return link;
    }

    public String getStatename() {
        return statename;
    }
}
