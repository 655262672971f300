package com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses;

/**
 * A created live event: the broadcast's id and the RTMP address (ingestion address and stream
 * name joined by "/") the stream is sent to.
 */
public class EventData {

    private final String id;
    private final String ingestionAddress;

    public EventData(String id, String ingestionAddress) {
        this.id = id;
        this.ingestionAddress = ingestionAddress;
    }

    public String getId() {
        return id;
    }

    public String getIngestionAddress() {
        return ingestionAddress;
    }
}
