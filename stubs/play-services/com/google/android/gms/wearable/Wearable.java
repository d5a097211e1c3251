// Stand-in for Google Play services' Wearable, kept in memory; used because the real library is
// not available here.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

/** Entry points of the in-memory Wearable data layer. */
public final class Wearable {

    public static final Api API = new Api("Wearable.API");

    public static final DataApi DataApi = new InMemoryDataApi();

    private Wearable() {
    }
}
