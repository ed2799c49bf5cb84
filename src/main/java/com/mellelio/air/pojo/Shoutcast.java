/*
 * Top level of the catalogue response, whose payload object carries the station list.
 */
package com.mellelio.air.pojo;

public class Shoutcast {

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }
}
