// Stand-in for Google Play services' GoogleApiClient, kept in memory; used because the real
// library is not available here.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A client that connects at once when it was built with at least one Api. */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {

        // Kept as given; the in-memory client needs nothing from it.
        private final Context context;
        private final List<Api> apis = new ArrayList<Api>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners =
                new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            failedListeners.add(l);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, callbacks, failedListeners);
        }
    }

    // Code of the result given when no Api was added; any non-zero code means failure.
    private static final int NO_API_ERROR = 1;

    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private volatile boolean connected;

    private GoogleApiClient(List<Api> apis, List<ConnectionCallbacks> callbacks,
            List<OnConnectionFailedListener> failedListeners) {
        // Copies, so later Builder calls do not change a built client.
        this.apis = Collections.unmodifiableList(new ArrayList<Api>(apis));
        this.callbacks = Collections.unmodifiableList(new ArrayList<ConnectionCallbacks>(callbacks));
        this.failedListeners = Collections.unmodifiableList(
                new ArrayList<OnConnectionFailedListener>(failedListeners));
    }

    /**
     * Connects and tells the callbacks or failed listeners. Connecting finishes at once, so the
     * timeout is never reached.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        if (apis.isEmpty()) {
            connected = false;
            ConnectionResult failed = new ConnectionResult(NO_API_ERROR);
            for (OnConnectionFailedListener l : failedListeners) {
                l.onConnectionFailed(failed);
            }
            return failed;
        }
        connected = true;
        for (ConnectionCallbacks c : callbacks) {
            c.onConnected(null);
        }
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
