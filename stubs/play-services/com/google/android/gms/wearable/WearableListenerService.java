// Stand-in for Google Play services' WearableListenerService, kept in memory; used because the
// real library is not available here.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service that receives data layer changes through onDataChanged. */
public abstract class WearableListenerService extends Service {

    /** Called with the changed data items; does nothing unless overridden. */
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /** Nothing binds to the in-memory layer, so there is no binder. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
