// Stand-in for Google Play services' PendingResult, kept in memory; used because the real library
// is not available here.
package com.google.android.gms.common.api;

/** The result of an operation. Operations here finish at once, so await() never blocks. */
public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
