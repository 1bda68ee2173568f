// Stand-in for Firestore's Query: the documents of one collection, ordered (by document id when
// no orderBy is given), started after a cursor and limited, read once or listened to.
package com.google.firebase.firestore;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class Query {
    public enum Direction {
        ASCENDING,
        DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> orderFields;
    private final List<Direction> directions;
    private final long limit;
    private final List<Object> cursor;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.emptyList(), Collections.emptyList(), -1, null);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> orderFields,
            List<Direction> directions, long limit, List<Object> cursor) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orderFields = orderFields;
        this.directions = directions;
        this.limit = limit;
        this.cursor = cursor;
    }

    public Query orderBy(String field, Direction direction) {
        List<String> fields = new ArrayList<>(orderFields);
        fields.add(field);
        List<Direction> newDirections = new ArrayList<>(directions);
        newDirections.add(direction);
        return new Query(firestore, collectionPath, fields, newDirections, limit, cursor);
    }

    public Query limit(long limit) {
        return new Query(firestore, collectionPath, orderFields, directions, limit, cursor);
    }

    /** Starts after the position whose orderBy field values are these (the document id last). */
    public Query startAfter(Object... fieldValues) {
        List<Object> values = new ArrayList<>();
        for (Object value : Arrays.asList(fieldValues)) {
            values.add(FirebaseFirestore.normalize(value));
        }
        return new Query(firestore, collectionPath, orderFields, directions, limit, values);
    }

    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> results = firestore.run(this);
        List<DocumentChange> changes = new ArrayList<>();
        for (QueryDocumentSnapshot document : results) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, document));
        }
        return Tasks.forResult(new QuerySnapshot(results, changes));
    }

    /**
     * The first event reports every matching document as ADDED; later writes report what they
     * changed. Events come on the main looper until the activity stops or the listener is removed.
     */
    public ListenerRegistration addSnapshotListener(Activity activity, EventListener<QuerySnapshot> listener) {
        return firestore.listen(this, activity, listener);
    }

    /** Evaluates this query over the store's documents, which the caller holds. */
    List<QueryDocumentSnapshot> run(SortedMap<String, Map<String, Object>> documents) {
        String prefix = collectionPath + "/";
        List<QueryDocumentSnapshot> results = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.tailMap(prefix).entrySet()) {
            if (!entry.getKey().startsWith(prefix)) {
                break;
            }
            String id = entry.getKey().substring(prefix.length());
            if (id.indexOf('/') >= 0 || !hasOrderFields(entry.getValue())) {
                continue;
            }
            results.add(new QueryDocumentSnapshot(id, FirebaseFirestore.copyMap(entry.getValue())));
        }
        results.sort(this::compare);
        if (cursor != null) {
            results.removeIf(document -> compareToCursor(document) <= 0);
        }
        if (limit >= 0 && results.size() > limit) {
            results = new ArrayList<>(results.subList(0, (int) limit));
        }
        return results;
    }

    /** Like Firestore, a query ordered by a field leaves out documents without that field. */
    private boolean hasOrderFields(Map<String, Object> data) {
        for (String field : orderFields) {
            if (FirebaseFirestore.field(data, field) == FirebaseFirestore.MISSING) {
                return false;
            }
        }
        return true;
    }

    private int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
        for (int i = 0; i < orderFields.size(); i++) {
            int c = FirebaseFirestore.compareValues(
                    FirebaseFirestore.field(a.data, orderFields.get(i)),
                    FirebaseFirestore.field(b.data, orderFields.get(i)));
            if (c != 0) {
                return directions.get(i) == Direction.DESCENDING ? -c : c;
            }
        }
        int c = a.getId().compareTo(b.getId());
        return idDirection() == Direction.DESCENDING ? -c : c;
    }

    private int compareToCursor(QueryDocumentSnapshot document) {
        int count = Math.min(cursor.size(), orderFields.size() + 1);
        for (int i = 0; i < count; i++) {
            boolean byId = i == orderFields.size();
            Object value = byId ? document.getId() : FirebaseFirestore.field(document.data, orderFields.get(i));
            int c = FirebaseFirestore.compareValues(value, cursor.get(i));
            if (c != 0) {
                Direction direction = byId ? idDirection() : directions.get(i);
                return direction == Direction.DESCENDING ? -c : c;
            }
        }
        return 0;
    }

    /** Ties are ordered by document id, in the direction of the last orderBy. */
    private Direction idDirection() {
        return directions.isEmpty() ? Direction.ASCENDING : directions.get(directions.size() - 1);
    }
}
