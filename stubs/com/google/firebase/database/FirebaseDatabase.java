/*
 * Stand-in for Firebase Realtime Database: one JSON tree in memory per process (no server, no
 * disk). Values are written with Gson; value listeners hear each change on the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FirebaseDatabase {
    static final Gson GSON = new Gson();
    /** Base 64 digits in ASCII order, so that push keys sort as the numbers they encode. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private JsonElement root;
    private long lastPushTime;
    private long pushCount;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.emptyList());
    }

    /** Creation time in ms, then a count within that ms: later keys sort after earlier ones. */
    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return encode(now, 8) + encode(pushCount, 12);
    }

    private static String encode(long value, int digits) {
        char[] out = new char[digits];
        for (int i = digits - 1; i >= 0; i--, value /= 64) {
            out[i] = PUSH_CHARS.charAt((int) (value % 64));
        }
        return new String(out);
    }

    synchronized JsonElement get(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            node = node instanceof JsonObject ? ((JsonObject) node).get(key) : null;
        }
        return node;
    }

    /** Writes (or with null removes) the value at path, then tells each listener whose value changed. */
    synchronized void set(List<String> path, JsonElement value) {
        root = with(root, path, 0, value);
        for (Registration registration : new ArrayList<>(registrations)) {
            if (!Objects.equals(get(registration.path), registration.last)) {
                deliver(registration);
            }
        }
    }

    /** Empty objects and JSON nulls are not kept, as in Firebase; a value under a leaf replaces it. */
    private static JsonElement with(JsonElement node, List<String> path, int index, JsonElement value) {
        if (index == path.size()) {
            boolean empty = value == null || value.isJsonNull()
                    || value.isJsonObject() && value.getAsJsonObject().size() == 0;
            return empty ? null : value;
        }
        JsonObject object = node instanceof JsonObject ? (JsonObject) node : new JsonObject();
        String key = path.get(index);
        JsonElement child = with(object.get(key), path, index + 1, value);
        if (child == null) {
            object.remove(key);
        } else {
            object.add(key, child);
        }
        return object.size() == 0 ? null : object;
    }

    synchronized void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration);
    }

    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(path));
    }

    private void deliver(Registration registration) {
        JsonElement value = get(registration.path);
        registration.last = value == null ? null : value.deepCopy();
        String key = registration.path.isEmpty() ? null : registration.path.get(registration.path.size() - 1);
        DataSnapshot snapshot = new DataSnapshot(key, registration.last);
        mainHandler.post(() -> {
            boolean active;
            synchronized (this) {
                active = registrations.contains(registration);
            }
            if (active) {
                registration.listener.onDataChange(snapshot);
            }
        });
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        JsonElement last;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
