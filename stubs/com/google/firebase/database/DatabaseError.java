// Stand-in for the realtime database client: the in-memory tree never fails, so no error is ever made.
package com.google.firebase.database;

public class DatabaseError {
}
