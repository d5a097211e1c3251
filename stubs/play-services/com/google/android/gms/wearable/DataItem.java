// Stand-in for Google Play services' DataItem, kept in memory; used because the real library is
// not available here.
package com.google.android.gms.wearable;

import android.net.Uri;

/** Data the layer holds on one path. */
public class DataItem {

    private final String path;
    private final byte[] data;

    // Made by the data layer from a PutDataRequest.
    DataItem(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public Uri getUri() {
        return Uri.parse("wear://local" + path);
    }

    public byte[] getData() {
        return data;
    }
}
