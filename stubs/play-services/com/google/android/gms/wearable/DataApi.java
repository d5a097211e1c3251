// Stand-in for Google Play services' DataApi, kept in memory; used because the real library is not
// available here.
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.InputStream;

/** Puts and reads data items and asset streams. Each call needs a connected client. */
public interface DataApi {

    interface DataItemResult {
        DataItem getDataItem();
    }

    interface GetFdForAssetResult {
        InputStream getInputStream();
    }

    /** Keeps the request's data on its path, replacing what was there. */
    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    /** The item last put on the uri's path, or a result holding null. */
    PendingResult<DataItemResult> getDataItem(GoogleApiClient client, Uri uri);

    /** A stream over the asset's bytes, or a result holding null for a null asset. */
    PendingResult<GetFdForAssetResult> getFdForAsset(GoogleApiClient client, Asset asset);
}
