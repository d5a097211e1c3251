// Stand-in for Google Play services' Asset, kept in memory; used because the real library is not
// available here.
package com.google.android.gms.wearable;

import java.io.Serializable;

/** A blob of bytes that travels in a DataMap. */
public class Asset implements Serializable {

    private static final long serialVersionUID = 1L;

    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Asset data cannot be null");
        }
        // A copy, so later changes to the caller's array do not change the asset.
        return new Asset(data.clone());
    }

    // Read by the data layer to serve the asset's stream.
    byte[] getData() {
        return data;
    }
}
