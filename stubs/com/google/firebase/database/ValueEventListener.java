/* Stand-in for Firebase Realtime Database: hears the value at a place and each change of it. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
