// Stand-in for Firebase's Cloud Firestore client, the app's server. It is a small in-memory
// document store for this process: writes and reads complete at once, and snapshot listeners get
// their events on the main looper.
package com.google.firebase.firestore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();
    /** Marks a field that a document does not have (as opposed to one holding null). */
    static final Object MISSING = new Object();

    /** Every document by its full path, e.g. "users/u1/sessions/s1". Also the lock of the store. */
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Listening> listenings = new ArrayList<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    /**
     * Runs the function once while holding the store, so no other write can interleave. Its writes
     * are applied only if it returns normally and every write can be applied; otherwise the task
     * fails with the exception and nothing is written.
     */
    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> function) {
        synchronized (documents) {
            Transaction transaction = new Transaction(this);
            TResult result;
            try {
                // The real client runs the function on a background thread and may call it again,
                // up to a set number of attempts, when documents it read change before commit;
                // here it runs exactly once on the calling thread.
                result = function.apply(transaction);
                apply(transaction.writes.writes);
            } catch (Exception e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(result);
        }
    }

    /** Applies the writes all together, or none of them when one fails. */
    void apply(List<WriteBatch.Write> writes) throws FirebaseFirestoreException {
        synchronized (documents) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (WriteBatch.Write write : writes) {
                Map<String, Object> current =
                        staged.containsKey(write.path) ? staged.get(write.path) : documents.get(write.path);
                staged.put(write.path, write.applyTo(current));
            }
            for (Map.Entry<String, Map<String, Object>> entry : staged.entrySet()) {
                if (entry.getValue() == null) {
                    documents.remove(entry.getKey());
                } else {
                    documents.put(entry.getKey(), entry.getValue());
                }
            }
            for (Listening listening : new ArrayList<>(listenings)) {
                listening.refresh();
            }
        }
    }

    DocumentSnapshot read(DocumentReference reference) {
        synchronized (documents) {
            Map<String, Object> data = documents.get(reference.path);
            return new DocumentSnapshot(reference.getId(), data == null ? null : copyMap(data));
        }
    }

    List<QueryDocumentSnapshot> run(Query query) {
        synchronized (documents) {
            return query.run(documents);
        }
    }

    ListenerRegistration listen(Query query, Activity activity, EventListener<QuerySnapshot> listener) {
        Listening listening = new Listening(query, activity, listener);
        synchronized (documents) {
            listenings.add(listening);
            listening.refresh();
        }
        if (activity != null) {
            // As with the real activity-scoped listener, it is removed when the activity stops.
            activity.getApplication().registerActivityLifecycleCallbacks(listening);
        }
        return listening;
    }

    static String autoId() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    /** Checks a slash-separated path: no empty segment, odd length for a collection. */
    static String checkPath(String path, boolean collection) {
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (empty segment): \"" + path + "\"");
            }
        }
        if ((segments.length % 2 == 1) != collection) {
            throw new IllegalArgumentException((collection ? "Not a collection path: " : "Not a document path: ") + path);
        }
        return path;
    }

    /** Converts written data to stored form: a deep copy with ints as Long and floats as Double. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toDocumentData(Object data) {
        if (!(data instanceof Map)) {
            // The real client also accepts custom objects and converts them through their getters
            // and public fields, where this stub throws for anything but a map.
            throw new IllegalArgumentException("This stand-in stores maps only, not " + data);
        }
        return (Map<String, Object>) normalize(data);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> map) {
        return (Map<String, Object>) normalize(map);
    }

    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                copy.put((String) entry.getKey(), normalize(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List || value instanceof Object[]) {
            List<?> list = value instanceof List ? (List<?>) value : java.util.Arrays.asList((Object[]) value);
            List<Object> copy = new ArrayList<>();
            for (Object item : list) {
                copy.add(normalize(item));
            }
            return copy;
        }
        // Timestamp, Date, GeoPoint, Blob, DocumentReference and FieldValue sentinels all reach
        // this throw here, though the real client stores them.
        throw new IllegalArgumentException("Unsupported type for a stored value: " + value.getClass().getName());
    }

    /** Reads a field by a dotted path; MISSING when the document does not have it. */
    static Object field(Map<String, Object> data, String path) {
        Object value = data;
        for (String segment : path.split("\\.")) {
            if (!(value instanceof Map) || !((Map<?, ?>) value).containsKey(segment)) {
                return MISSING;
            }
            value = ((Map<?, ?>) value).get(segment);
        }
        return value;
    }

    /** Orders values as Firestore does across types: null, booleans, numbers, strings, arrays, maps. */
    static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0 || a == null) {
            return rank;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> left = (List<?>) a;
            List<?> right = (List<?>) b;
            for (int i = 0; i < Math.min(left.size(), right.size()); i++) {
                int c = compareValues(left.get(i), right.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(left.size(), right.size());
        }
        // Two maps, or any other values of rank 5, compare equal here, whereas Firestore orders
        // maps by their entries; Double.compare also sorts NaN above every number, while Firestore
        // places NaN below all numbers.
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        if (value instanceof List) return 4;
        return 5;
    }

    /** One snapshot listener: it remembers what it last reported to find the next changes. */
    private final class Listening implements ListenerRegistration, Application.ActivityLifecycleCallbacks {
        private final Query query;
        private final Activity activity;
        private final EventListener<QuerySnapshot> listener;
        private Map<String, QueryDocumentSnapshot> last;
        private volatile boolean removed;

        Listening(Query query, Activity activity, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.activity = activity;
            this.listener = listener;
        }

        /** Called with the store held: posts a snapshot when the results changed. */
        void refresh() {
            List<QueryDocumentSnapshot> results = query.run(documents);
            Map<String, QueryDocumentSnapshot> now = new LinkedHashMap<>();
            for (QueryDocumentSnapshot document : results) {
                now.put(document.getId(), document);
            }
            List<DocumentChange> changes = new ArrayList<>();
            if (last != null) {
                for (QueryDocumentSnapshot old : last.values()) {
                    if (!now.containsKey(old.getId())) {
                        changes.add(new DocumentChange(DocumentChange.Type.REMOVED, old));
                    }
                }
            }
            for (QueryDocumentSnapshot document : results) {
                QueryDocumentSnapshot old = last == null ? null : last.get(document.getId());
                if (old == null) {
                    changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
                } else if (!old.data.equals(document.data)) {
                    changes.add(new DocumentChange(DocumentChange.Type.MODIFIED, document));
                }
            }
            if (last != null && changes.isEmpty()) {
                return;
            }
            last = now;
            QuerySnapshot snapshot = new QuerySnapshot(results, changes);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) {
                    // The error argument is always null here, while the real client can report a
                    // failure, such as a permission error, through it.
                    listener.onEvent(snapshot, null);
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            synchronized (documents) {
                listenings.remove(this);
            }
            if (activity != null) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityStopped(Activity stopped) {
            if (stopped == activity) {
                remove();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity a) {
        }
    }
}
