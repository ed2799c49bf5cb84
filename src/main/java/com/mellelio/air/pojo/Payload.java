/*
 * Wraps the catalogue's radiolist array, which holds every station record.
 */
package com.mellelio.air.pojo;

import java.util.List;

public class Payload {

    private List<FMList> radiolist;

    public List<FMList> getRadiolist() {
        return radiolist;
    }
}
