// Stand-in for Google Play services' DataEventBuffer, kept in memory; used because the real
// library is not available here.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Events delivered together. Once released, its events are invalid and it gives no more of them. */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;
    private volatile boolean released;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<DataEvent>(events);
    }

    public void release() {
        released = true;
        for (DataEvent event : events) {
            event.invalidate();
        }
    }

    /** The iterator ends once the buffer is released, even if it was taken before. */
    @Override
    public Iterator<DataEvent> iterator() {
        final Iterator<DataEvent> it = events.iterator();
        return new Iterator<DataEvent>() {
            @Override
            public boolean hasNext() {
                return !released && it.hasNext();
            }

            @Override
            public DataEvent next() {
                return it.next();
            }
        };
    }
}
