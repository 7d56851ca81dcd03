/*
 * Stores seat numbers as text rows in a single-column SQLite table, with every operation run on a
 * database handle that the caller opens and closes.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The seats ticked on this device for the bus on screen, in the order they were ticked.
 * SeatsActivity starts each seat map with an empty table through {@link #onUpgrade}.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "seats.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_SEATS = "seats";
    private static final String COLUMN_SEAT_NO = "seatno";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or uniqueness constraint, so adding the same seat twice keeps two rows.
        db.execSQL("CREATE TABLE " + TABLE_SEATS + " (" + COLUMN_SEAT_NO + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and recreating wipes every row; it needs a writable database.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEATS);
        onCreate(db);
    }

    public void addSeat(SQLiteDatabase db, String seatNo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SEAT_NO, seatNo);
        db.insert(TABLE_SEATS, null, values);
    }

    public void removeSeat(SQLiteDatabase db, String seatNo) {
        // Deletes every row matching the seat number, duplicates included; the number is bound as
        // an argument.
        db.delete(TABLE_SEATS, COLUMN_SEAT_NO + " = ?", new String[]{seatNo});
    }

    public Cursor getSeats(SQLiteDatabase db) {
        // No ORDER BY is given; the caller must close the returned cursor.
        return db.query(TABLE_SEATS, new String[]{COLUMN_SEAT_NO}, null, null, null, null, null);
    }
}
