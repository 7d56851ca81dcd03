/* Stand-in for FirebaseUI Database: the query a FirebaseRecyclerAdapter lists and how it parses rows. */
package com.firebase.ui.database;

import com.google.firebase.database.Query;

/**
 * Holds a query and its parser, but build without setQuery gives null ones here, where FirebaseUI
 * throws.
 */
public final class FirebaseRecyclerOptions<T> {
    final Query query;
    final SnapshotParser<T> parser;

    private FirebaseRecyclerOptions(Query query, SnapshotParser<T> parser) {
        this.query = query;
        this.parser = parser;
    }

    public static final class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, parser);
        }
    }
}
