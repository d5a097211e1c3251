// Stand-in for Google Play services' Api, kept in memory; used because the real library is not
// available here.
package com.google.android.gms.common.api;

/** Marks an API that a GoogleApiClient is built with. */
public final class Api {

    // Only kept to tell APIs apart when debugging.
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
