// Part of the stand-in for Google Play services' Wearable data layer: the in-memory DataApi behind
// Wearable.DataApi, used because the real library is not available here.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps data items in a process-wide map keyed by path. */
final class InMemoryDataApi implements DataApi {

    // Shared by every client in the process, as the real layer is shared by every app component.
    private static final ConcurrentHashMap<String, DataItem> ITEMS =
            new ConcurrentHashMap<String, DataItem>();

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        checkConnected(client);
        byte[] data = request.getData();
        // A copy, so later changes to the request's array do not change the stored item.
        DataItem item = new DataItem(request.getPath(), data == null ? null : data.clone());
        ITEMS.put(request.getPath(), item);
        return new PendingResult<DataItemResult>(new ItemResult(item));
    }

    @Override
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri) {
        checkConnected(client);
        String path = uri.getPath();
        DataItem item = path == null ? null : ITEMS.get(path);
        return new PendingResult<DataItemResult>(new ItemResult(item));
    }

    @Override
    public PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset) {
        checkConnected(client);
        InputStream stream = asset == null ? null : new ByteArrayInputStream(asset.getData());
        return new PendingResult<GetFdForAssetResult>(new AssetResult(stream));
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static final class ItemResult implements DataItemResult {

        private final DataItem item;

        ItemResult(DataItem item) {
            this.item = item;
        }

        @Override
        public DataItem getDataItem() {
            return item;
        }
    }

    private static final class AssetResult implements GetFdForAssetResult {

        private final InputStream stream;

        AssetResult(InputStream stream) {
            this.stream = stream;
        }

        @Override
        public InputStream getInputStream() {
            return stream;
        }
    }
}
