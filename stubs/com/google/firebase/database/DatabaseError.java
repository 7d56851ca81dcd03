/*
 * Stand-in for Firebase Realtime Database: the error a listener is cancelled with. The in-memory
 * database has no server or rules that could refuse it, so none is ever made.
 */
package com.google.firebase.database;

public final class DatabaseError {
    private DatabaseError() {
    }
}
