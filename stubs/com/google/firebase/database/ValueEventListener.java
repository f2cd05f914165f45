// Stand-in replacing Firebase for this project: told the value at a location of the in-memory database.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
