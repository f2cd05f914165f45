// Stand-in replacing Firebase for this project: the in-memory database never cancels a listener,
// so this type only appears as the parameter of onCancelled.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
