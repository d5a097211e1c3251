// Stand-in for Google Play services' DataEvent, kept in memory; used because the real library is
// not available here.
package com.google.android.gms.wearable;

/** A change to a data item, as delivered to a WearableListenerService. */
public class DataEvent {

    public static final int TYPE_CHANGED = 1;
    public static final int TYPE_DELETED = 2;

    private final int type;
    private final DataItem item;
    private volatile boolean valid = true;

    public DataEvent(int type, DataItem item) {
        this.type = type;
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return item;
    }

    /** True until the buffer holding this event is released. */
    public boolean isDataValid() {
        return valid;
    }

    // Called by DataEventBuffer.release().
    void invalidate() {
        valid = false;
    }
}
