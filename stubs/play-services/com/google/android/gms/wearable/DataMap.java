// Stand-in for Google Play services' DataMap, kept in memory; used because the real library is not
// available here.
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of keys to Strings, Integers, Booleans, Longs, float[], ArrayList&lt;String&gt; and
 * Assets. Reading a missing key, or a key holding another type, gives null, 0 or false.
 */
public class DataMap {

    // Classes a serialized DataMap may hold; anything else is refused when decoding.
    private static final Map<String, Class<?>> ALLOWED_CLASSES = new HashMap<String, Class<?>>();

    static {
        Class<?>[] allowed = {
                LinkedHashMap.class, HashMap.class, String.class, Integer.class, Boolean.class,
                Long.class, Number.class, ArrayList.class, float[].class, byte[].class, Asset.class
        };
        for (Class<?> c : allowed) {
            ALLOWED_CLASSES.put(c.getName(), c);
        }
    }

    private final LinkedHashMap<String, Object> map;

    public DataMap() {
        this(new LinkedHashMap<String, Object>());
    }

    private DataMap(LinkedHashMap<String, Object> map) {
        this.map = map;
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putInt(String key, int value) {
        map.put(key, Integer.valueOf(value));
    }

    public int getInt(String key) {
        Object value = map.get(key);
        return value instanceof Integer ? ((Integer) value).intValue() : 0;
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, Boolean.valueOf(value));
    }

    public boolean getBoolean(String key) {
        Object value = map.get(key);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : false;
    }

    public void putLong(String key, long value) {
        map.put(key, Long.valueOf(value));
    }

    public long getLong(String key) {
        Object value = map.get(key);
        return value instanceof Long ? ((Long) value).longValue() : 0L;
    }

    public void putFloatArray(String key, float[] value) {
        map.put(key, value);
    }

    public float[] getFloatArray(String key) {
        Object value = map.get(key);
        return value instanceof float[] ? (float[]) value : null;
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        map.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        Object value = map.get(key);
        return value instanceof ArrayList ? (ArrayList<String>) value : null;
    }

    public void putAsset(String key, Asset value) {
        map.put(key, value);
    }

    public Asset getAsset(String key) {
        Object value = map.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    /** True when the key was put, even with a null value. */
    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    /** Serializes the map with Java object streams. */
    public byte[] toByteArray() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(map);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot serialize DataMap", e);
        }
    }

    /** Decodes bytes made by toByteArray(). */
    @SuppressWarnings("unchecked")
    public static DataMap fromByteArray(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("bytes cannot be null");
        }
        try {
            ObjectInputStream in = new AllowedClassesInputStream(new ByteArrayInputStream(bytes));
            Object decoded;
            try {
                decoded = in.readObject();
            } finally {
                in.close();
            }
            if (!(decoded instanceof LinkedHashMap)) {
                throw new IllegalArgumentException("bytes do not hold a DataMap");
            }
            return new DataMap((LinkedHashMap<String, Object>) decoded);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot decode DataMap", e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Cannot decode DataMap", e);
        }
    }

    /** Lists keys and values in insertion order, with arrays and assets spelled out. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DataMap{");
        Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            sb.append(entry.getKey()).append('=');
            Object value = entry.getValue();
            if (value instanceof float[]) {
                sb.append(Arrays.toString((float[]) value));
            } else if (value instanceof Asset) {
                sb.append("Asset[").append(((Asset) value).getData().length).append(" bytes]");
            } else {
                sb.append(value);
            }
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return sb.append('}').toString();
    }

    // Refuses any class a DataMap cannot hold, so decoding cannot build other objects.
    private static final class AllowedClassesInputStream extends ObjectInputStream {

        AllowedClassesInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
            Class<?> c = ALLOWED_CLASSES.get(desc.getName());
            if (c == null) {
                throw new InvalidClassException(desc.getName(), "not allowed in a DataMap");
            }
            return c;
        }
    }
}
