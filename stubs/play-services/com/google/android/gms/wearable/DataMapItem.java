// Stand-in for Google Play services' DataMapItem, kept in memory; used because the real library is
// not available here.
package com.google.android.gms.wearable;

/** A DataItem's data decoded as a DataMap. */
public class DataMapItem {

    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        byte[] data = item.getData();
        // An item without data reads as an empty map.
        return new DataMapItem(data == null ? new DataMap() : DataMap.fromByteArray(data));
    }

    public DataMap getDataMap() {
        return dataMap;
    }
}
