/*
 * Creates and drives one YouTube live event. createLiveEvent makes three calls in order: it
 * inserts a public broadcast, inserts an RTMP stream at the requested resolution, binds the stream
 * to the broadcast, and returns the broadcast id together with the full publish address.
 * startEvent and endEvent take that same broadcast id from EventData.getId and move the broadcast
 * to "live" and then to "complete". Their failures reach the caller as IOException, while
 * createLiveEvent catches its own errors and returns null.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.utilities;

import android.util.Log;

import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.EventData;
import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.YoutubeErrorListener;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;

import java.io.IOException;

/**
 * Live events through the YouTube Data API: a broadcast with its bound RTMP stream is created,
 * then moved to "live" and to "complete".
 */
public class YouTubeApi {

    /**
     * An API error goes to the listener and null is returned; any other I/O error also returns
     * null. resolution is StreamingConst.getResolution's value, e.g. "480p".
     */
    public static EventData createLiveEvent(YouTube youtube, String description, String name,
                                            YoutubeErrorListener listener, String resolution) {
        try {
            LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet()
                    .setTitle(name)
                    .setDescription(description)
                    .setScheduledStartTime(new DateTime(System.currentTimeMillis()));
            // Without the monitor stream the broadcast may go to "live" without "testing" first.
            LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails()
                    .setMonitorStream(new MonitorStreamInfo().setEnableMonitorStream(false));
            // The broadcast is made public and carries the title, the description and a start time
            // of now.
            LiveBroadcast broadcast = new LiveBroadcast()
                    .setSnippet(broadcastSnippet)
                    .setStatus(new LiveBroadcastStatus().setPrivacyStatus("public"))
                    .setContentDetails(contentDetails);
            // The local object is replaced by the server's response because the id used for
            // binding and returned in EventData is assigned by the server.
            broadcast = youtube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast).execute();

            // Format and resolution get the same string, for example both "480p". The frame rate
            // is fixed at 30fps and ingestion is RTMP.
            CdnSettings cdn = new CdnSettings()
                    .setFormat(resolution)
                    .setResolution(resolution)
                    .setFrameRate("30fps")
                    .setIngestionType("rtmp");
            LiveStream stream = new LiveStream()
                    .setSnippet(new LiveStreamSnippet().setTitle(name))
                    .setCdn(cdn);
            // Again replaced by the response, which carries the stream id needed by bind and the
            // cdn ingestion info read below.
            stream = youtube.liveStreams().insert("snippet,cdn", stream).execute();

            // Binding links the stream to the broadcast, so video pushed to this stream's address
            // is what the broadcast shows.
            youtube.liveBroadcasts().bind(broadcast.getId(), "id,contentDetails")
                    .setStreamId(stream.getId()).execute();

            IngestionInfo ingestion = stream.getCdn().getIngestionInfo();
            // The publish address joins the server's ingestion address and stream name with "/",
            // for example address A and name K give "A/K".
            return new EventData(broadcast.getId(), ingestion.getIngestionAddress() + "/" + ingestion.getStreamName());
        } catch (GoogleJsonResponseException e) {
            Log.e("MyMessage", "createLiveEvent: " + e.getMessage());
            // The listener is only used on this path, so the caller learns of API errors through
            // it and through the null return.
            listener.onEventCreationError(e);
        } catch (IOException e) {
            // Other I/O failures, such as a network error, are only logged; the caller sees
            // nothing but the null.
            Log.e("MyMessage", "createLiveEvent", e);
        }
        return null;
    }

    public static void startEvent(YouTube youtube, String broadcastId) throws IOException {
        youtube.liveBroadcasts().transition("live", broadcastId, "status").execute();
    }

    public static void endEvent(YouTube youtube, String broadcastId) throws IOException {
        youtube.liveBroadcasts().transition("complete", broadcastId, "status").execute();
    }
}
