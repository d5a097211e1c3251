package com.peltera.watchface.meshreveal;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The watch's side of the data layer: what it sends on /watch_face_config, and what it reads back.
 */
public class Watch {

    /**
     * A new client is built for each call, and it waits up to 1 s to connect.
     */
    private static GoogleApiClient connect() {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication())
                .addApi(Wearable.API).build();
        client.blockingConnect(1, TimeUnit.SECONDS);
        return client;
    }

    /** One delivery of the maps, an event each, as the data layer hands it to the listener service. */
    public static DataEventBuffer send(DataMap... dataMaps) {
        List<DataEvent> events = new ArrayList<DataEvent>();
        for (DataMap dataMap : dataMaps) {
            // Every map goes on the same path, so each put replaces the item there.
            PutDataRequest request = PutDataRequest.create("/watch_face_config").setData(dataMap.toByteArray());
            DataItem item = Wearable.DataApi.putDataItem(connect(), request).await().getDataItem();
            // A put reaches a listener as TYPE_CHANGED, so each event is built the same way.
            events.add(new DataEvent(DataEvent.TYPE_CHANGED, item));
        }
        return new DataEventBuffer(events);
    }

    public static DataItem item(String path) {
        // The path is appended directly, so it must start with "/", e.g. "/phone_data".
        return Wearable.DataApi.getDataItem(connect(), Uri.parse("wear://local" + path)).await().getDataItem();
    }

    /** Waits for a new item on the path (other than before) and gives its map. */
    public static DataMap waitForNew(String path, DataItem before) throws InterruptedException {
        // About 5 s at most, checking every 10 ms.
        for (int i = 0; i < 500; i++) {
            DataItem item = item(path);
            // With before null, any item found counts as new.
            if (item != null && item != before) {
                return DataMapItem.fromDataItem(item).getDataMap();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing new on " + path);
    }
}
