/*
 * Keeps two SQLite tables: packages, the monitored apps, and messages, one row per captured
 * notification. ServiceReadNotification writes messages and reads packages. The screens read
 * chats, which are messages grouped by their name column, and the messages of one chat, with times
 * formatted to strings on the way out. Each method calls getWritableDatabase, which opens the
 * database once and then reuses the handle.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import model.ChatItem;
import ui.ChatMessage;

/**
 * The monitored packages and the messages captured from their notifications.
 */
public class ChatStore extends SQLiteOpenHelper {
    /**
     * Patterns for the date and time strings; format applies them in the default locale and time
     * zone.
     */
    private static final String DATE = "dd MMM yyyy", TIME = "HH:mm";

    public ChatStore(Context context) {
        // The application context keeps the helper from holding an activity; version 1 has no
        // upgrade steps.
        super(context.getApplicationContext(), "chats.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Making name the primary key is what lets addPackage ignore a duplicate.
        db.execSQL("CREATE TABLE packages (name TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, package TEXT NOT NULL, "
                + "name TEXT NOT NULL, message TEXT NOT NULL, time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database, or returns the handle already open.
     */
    public SQLiteDatabase OpenDatabase(Context context) {
        return getWritableDatabase();
    }

    private static String format(String pattern, long time) {
        // A new formatter is made per call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    public ArrayList<String> getPackages() {
        ArrayList<String> packages = new ArrayList<>();
        // rowid order returns packages in the order they were first added.
        try (Cursor cursor = getWritableDatabase().rawQuery("SELECT name FROM packages ORDER BY rowid", null)) {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        }
        return packages;
    }

    public void addPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("name", packageName);
        // CONFLICT_IGNORE makes re-adding a package a no-op instead of an error.
        getWritableDatabase().insertWithOnConflict("packages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removePackages(List<String> packageNames) {
        for (String packageName : packageNames) {
            getWritableDatabase().delete("packages", "name = ?", new String[]{packageName});
        }
    }

    public void saveMessage(String packageName, String name, String message, long time) {
        ContentValues values = new ContentValues();
        values.put("package", packageName);
        values.put("name", name);
        values.put("message", message);
        values.put("time", time);
        getWritableDatabase().insert("messages", null, values);
    }

    /**
     * The chats of one package, the most recently active first.
     */
    public List<ChatItem> getChats(String packageName) {
        List<ChatItem> chats = new ArrayList<>();
        // One row per chat name, with its newest time: for example, Ann at 100 and 300 and Bob at
        // 200 give Ann (300) and then Bob (200).
        try (Cursor cursor = getWritableDatabase().rawQuery("SELECT name, MAX(time) AS last FROM messages WHERE package = ? "
                + "GROUP BY name ORDER BY last DESC", new String[]{packageName})) {
            while (cursor.moveToNext()) {
                long last = cursor.getLong(1);
                chats.add(new ChatItem(cursor.getString(0), format(DATE, last), format(TIME, last)));
            }
        }
        return chats;
    }

    /**
     * The messages of one chat, oldest first.
     */
    public List<ChatMessage> getMessages(String name, String packageName) {
        List<ChatMessage> messages = new ArrayList<>();
        try (Cursor cursor = getWritableDatabase().rawQuery("SELECT id, message, time FROM messages WHERE name = ? AND package = ? "
                + "ORDER BY time, id", new String[]{name, packageName})) {
            while (cursor.moveToNext()) {
                long time = cursor.getLong(2);
                messages.add(new ChatMessage(cursor.getLong(0), cursor.getString(1), format(DATE, time), format(TIME, time)));
            }
        }
        return messages;
    }

    public void deleteChatGroup(String[] names) {
        for (String name : names) {
            getWritableDatabase().delete("messages", "name = ?", new String[]{name});
        }
    }

    public void deleteMessages(List<Long> ids) {
        for (long id : ids) {
            // Each id is bound as a string argument; an id with no row deletes nothing.
            getWritableDatabase().delete("messages", "id = ?", new String[]{String.valueOf(id)});
        }
    }
}
