// Stand-in replacing Firebase for this project: a location in the in-memory database.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(FirebaseDatabase.split(path));
        return new DatabaseReference(database, childPath);
    }

    /**
     * The server's write path: stores value (a String, Boolean, number, Map or List; null removes)
     * at this location and tells the listeners whose data it changes.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }
}
