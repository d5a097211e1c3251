// Stand-in for Google Play services' ConnectionResult, kept in memory; used because the real
// library is not available here.
package com.google.android.gms.common;

/** The outcome of connecting a client: SUCCESS or a non-zero error code. */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
