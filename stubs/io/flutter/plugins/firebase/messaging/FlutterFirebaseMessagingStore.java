// Stand-in for the firebase_messaging plug-in's FlutterFirebaseMessagingStore (not served by any
// registry): an in-memory store of messages, id -> JSON.
package io.flutter.plugins.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FlutterFirebaseMessagingStore {
    private static final FlutterFirebaseMessagingStore INSTANCE = new FlutterFirebaseMessagingStore();

    private final Map<String, String> messages = new HashMap<>();

    public static FlutterFirebaseMessagingStore getInstance() {
        return INSTANCE;
    }

    public synchronized void storeMessage(String id, String json) {
        messages.put(id, json);
    }

    // A copy, safe to read while other threads store or clear.
    public synchronized Map<String, String> getMessages() {
        return Collections.unmodifiableMap(new HashMap<>(messages));
    }

    public synchronized void clearStore() {
        messages.clear();
    }
}
