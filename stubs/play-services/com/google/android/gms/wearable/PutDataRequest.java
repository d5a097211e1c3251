// Stand-in for Google Play services' PutDataRequest, kept in memory; used because the real
// library is not available here.
package com.google.android.gms.wearable;

import android.net.Uri;

/** Data to put on a path of the data layer. */
public class PutDataRequest {

    private final String path;
    private byte[] data;

    private PutDataRequest(String path) {
        this.path = path;
    }

    public static PutDataRequest create(String path) {
        // The path becomes the Uri path, so it must start with "/".
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("path must start with '/': " + path);
        }
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public Uri getUri() {
        return Uri.parse("wear://local" + path);
    }

    // The data layer keys items by this path.
    String getPath() {
        return path;
    }
}
