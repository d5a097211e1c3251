// Stand-in for Google Play services' DataEventBuffer, kept in memory; used because the real
// library is not available here.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Events delivered together. Once released, its events are invalid and it cannot be iterated. */
public class DataEventBuffer implements Iterable<DataEvent> {

    private final List<DataEvent> events;
    private volatile boolean released;

    public DataEventBuffer(List<DataEvent> events) {
        this.events = new ArrayList<DataEvent>(events);
    }

    public int getCount() {
        return events.size();
    }

    public void release() {
        released = true;
        for (DataEvent event : events) {
            event.invalidate();
        }
    }

    /** The iterator also fails once the buffer is released, even if it was taken before. */
    @Override
    public Iterator<DataEvent> iterator() {
        checkNotReleased();
        final Iterator<DataEvent> it = events.iterator();
        return new Iterator<DataEvent>() {
            @Override
            public boolean hasNext() {
                checkNotReleased();
                return it.hasNext();
            }

            @Override
            public DataEvent next() {
                checkNotReleased();
                return it.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("DataEventBuffer is read-only");
            }
        };
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("DataEventBuffer was already released");
        }
    }
}
