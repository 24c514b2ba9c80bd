/*
 * Keeps recordings in one SQLite table, with each row tied to a user id. save inserts a Record and
 * writes the new row id back into it. listRecords reads one user's rows into new Record objects.
 * delete removes a row by that id, so a Record must come from save or listRecords to match a row.
 * save and listRecords both pass the user id through owner, so a null id stores and finds the same
 * rows.
 */
package app.dictation.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机保存的录音记录，按用户分开（SQLite）
 */
public class RecordStore extends SQLiteOpenHelper
    {
        private static final String TABLE = "record";

        public RecordStore(Context context)
            {
                // Database file records.db at version 1. onCreate runs only when the file has no
                // schema yet, on the first call to getReadableDatabase or getWritableDatabase.
                super(context, "records.db", null, 1);
            }

        @Override
        public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT NOT NULL,"
                        + " title TEXT, path TEXT, duration INTEGER, last_modified INTEGER)");
            }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }

        public boolean save(Record record)
            {
                ContentValues values = new ContentValues();
                values.put("user_id", owner(record.getUserId()));
                values.put("title", record.getTitle());
                values.put("path", record.getPath());
                values.put("duration", record.getDuration());
                values.put("last_modified", record.getLastModified());
                // insert returns -1 on failure; that value is stored in the record and reported as
                // false.
                record.id = getWritableDatabase().insert(TABLE, null, values);
                return record.id != -1;
            }

        /**
         * 某用户的录音，新的在前
         */
        public List<Record> listRecords(String userId)
            {
                List<Record> records = new ArrayList<>();
                try (Cursor cursor = getReadableDatabase().query(TABLE, null, "user_id = ?",
                        new String[]{owner(userId)}, null, null, "last_modified DESC, id DESC"))
                    {
                        while (cursor.moveToNext())
                            {
                                Record record = new Record();
                                // Columns are looked up by name, so their order in the CREATE
                                // statement does not matter here.
                                record.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                                record.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
                                record.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                                record.setPath(cursor.getString(cursor.getColumnIndexOrThrow("path")));
                                record.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow("duration")));
                                record.setLastModified(cursor.getLong(cursor.getColumnIndexOrThrow("last_modified")));
                                records.add(record);
                            }
                    }
                return records;
            }

        public void delete(Record record)
            {
                // A record that was never saved has id 0 and matches no row, since AUTOINCREMENT
                // ids start at 1.
                getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(record.id)});
            }

        /**
         * With nobody signed in the user id may be null: those recordings are kept under "".
         */
        private static String owner(String userId)
            {
                return userId == null ? "" : userId;
            }
    }
