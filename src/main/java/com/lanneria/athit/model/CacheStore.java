/*
 * Stores strings, JSON objects and serialized objects on disk with an expiry, all through one
 * write and read pair. Each entry is a file holding an 8-byte expiry time in milliseconds and then
 * the value bytes. read checks that time and deletes a stale file. get keeps one instance per
 * cache directory, and write and read are synchronized on it, so this instance's file accesses do
 * not interleave.
 */
package com.lanneria.athit.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * A small disk cache whose entries live for a given number of seconds. Each key is one file in
 * the app's cache directory: the expiry time (ms) followed by the value's bytes. An expired entry
 * is deleted and reads as null.
 */
public class CacheStore {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static CacheStore instance;
    private final File dir;

    private CacheStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /**
     * Synchronized so that concurrent first calls share one instance; the application context's
     * cache directory is used whatever context is passed.
     */
    public static synchronized CacheStore get(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "CacheStore");
        if (instance == null || !instance.dir.equals(dir)) {
            instance = new CacheStore(dir);
        }
        return instance;
    }

    public void put(String key, String value, int seconds) {
        write(key, value.getBytes(UTF8), seconds);
    }

    public void put(String key, JSONObject value, int seconds) {
        put(key, value.toString(), seconds);
    }

    public void put(String key, Serializable value, int seconds) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // A value that fails to serialize is logged and nothing is written, so an earlier
            // entry under the key stays.
            write(key, bytes.toByteArray(), seconds);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, UTF8);
    }

    public JSONObject getAsJSONObject(String key) {
        String text = getAsString(key);
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            // Text that is not a JSON object reads as null, just like a missing entry.
            return null;
        }
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a class that cannot be loaded or bytes that are not serialized
            // data, gives null.
            return null;
        }
    }

    public boolean remove(String key) {
        // Returns false when there was no file.
        return file(key).delete();
    }

    private File file(String key) {
        // The file name is the key's String.hashCode in decimal ("a" gives 97); the key itself is
        // not stored.
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private synchronized void write(String key, byte[] data, int seconds) {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)));
            try {
                // 1000L makes the product a long, because with an int 3,000,000 seconds would
                // overflow. A put at 1,000,000 ms for 60 seconds expires at 1,060,000.
                out.writeLong(System.currentTimeMillis() + seconds * 1000L);
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            byte[] data;
            long expiresAt;
            try {
                expiresAt = in.readLong();
                // The value is everything after the 8-byte time, so a 20-byte file holds 12 bytes
                // of value.
                data = new byte[(int) f.length() - 8];
                in.readFully(data);
            } finally {
                in.close();
            }
            // An entry is already expired at the stored millisecond; removing the file lets the
            // next read stop at exists().
            if (System.currentTimeMillis() >= expiresAt) {
                f.delete();
                return null;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }
}
