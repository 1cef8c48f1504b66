/*
 * Persists the app's local data in one SQLite database: server labels replaced as a whole,
 * key/value config, the ids of read news, and drawer items and favorites stored as Gson JSON keyed
 * by id. Single-value lookups go through primeiro and the JSON lists through jsons, each closing
 * its cursor in a finally block.
 */
package com.maven.mavenflip.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.model.Labels;
import com.maven.noticias.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * O banco do app: labels do servidor, configurações, notícias lidas, itens do menu e favoritos
 * (estes dois guardados como JSON).
 */
public class Repository extends SQLiteOpenHelper {
    /**
     * Serializes whole DrawerItem and News objects into the json column, and turns them back into
     * objects on read.
     */
    private final Gson gson = new Gson();

    public Repository(Context context) {
        super(context, "mavenflip.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // labels has no key, so duplicate rows are possible unless setLabels clears the table
        // first.
        db.execSQL("CREATE TABLE labels (name TEXT, value TEXT)");
        db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE read (id INTEGER PRIMARY KEY)");
        // UNIQUE rather than INTEGER PRIMARY KEY keeps id apart from the rowid, so a replaced row
        // gets a fresh rowid and moves to the end of getAllDrawerItems.
        db.execSQL("CREATE TABLE drawer_items (id INTEGER UNIQUE, json TEXT)");
        // In favorites, id INTEGER PRIMARY KEY makes id the rowid itself, so getFavorites returns
        // news in ascending id order, not in the order they were saved.
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table, so config, read marks, drawer items and favorites
        // are lost and the tables are recreated empty.
        for (String t : new String[]{"labels", "config", "read", "drawer_items", "favorites"}) {
            db.execSQL("DROP TABLE IF EXISTS " + t);
        }
        onCreate(db);
    }

    public List<Labels> getAllLabels() {
        List<Labels> labels = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT name, value FROM labels", null);
        try {
            while (c.moveToNext()) {
                labels.add(new Labels(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return labels;
    }

    /** Substitui todos os labels. */
    public void setLabels(List<Labels> labels) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting and inserting in one transaction means an exception midway rolls back to the
        // old labels; an empty list leaves the table empty.
        db.beginTransaction();
        try {
            db.delete("labels", null, null);
            for (Labels label : labels) {
                ContentValues cv = new ContentValues();
                cv.put("name", label.getName());
                cv.put("value", label.getValue());
                db.insert("labels", null, cv);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** "" quando não há valor. */
    public String getConfig(String key) {
        String value = primeiro("SELECT value FROM config WHERE key = ?", key);
        // A missing key and a stored null value both come back as the empty string.
        return value == null ? "" : value;
    }

    public void setConfig(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        // config.key is the primary key, so this replaces any earlier value for the key.
        getWritableDatabase().insertWithOnConflict("config", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void setNewsRead(int id) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        // Marking the same id twice is ignored because of the primary key.
        getWritableDatabase().insertWithOnConflict("read", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public boolean isNewsRead(int id) {
        return primeiro("SELECT id FROM read WHERE id = ?", String.valueOf(id)) != null;
    }

    public void setAllNewsNotRead() {
        getWritableDatabase().delete("read", null, null);
    }

    /** Insere ou substitui pelo id; a ordem é a da última gravação. */
    public void createdrawerItem(DrawerItem item) {
        ContentValues cv = new ContentValues();
        cv.put("id", item.getId());
        cv.put("json", gson.toJson(item));
        getWritableDatabase().insertWithOnConflict("drawer_items", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<DrawerItem> getAllDrawerItems() {
        List<DrawerItem> items = new ArrayList<>();
        for (String json : jsons("drawer_items")) {
            items.add(gson.fromJson(json, DrawerItem.class));
        }
        return items;
    }

    public void setFavorite(News news, boolean favorite) {
        // true saves a fresh JSON snapshot over any earlier one; false deletes by id, and removing
        // an id that isn't there does nothing.
        if (favorite) {
            ContentValues cv = new ContentValues();
            cv.put("id", news.getId());
            cv.put("json", gson.toJson(news));
            getWritableDatabase().insertWithOnConflict("favorites", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            getWritableDatabase().delete("favorites", "id = ?", new String[]{String.valueOf(news.getId())});
        }
    }

    public boolean isFavorite(int id) {
        return primeiro("SELECT id FROM favorites WHERE id = ?", String.valueOf(id)) != null;
    }

    public List<News> getFavorites() {
        List<News> news = new ArrayList<>();
        for (String json : jsons("favorites")) {
            news.add(gson.fromJson(json, News.class));
        }
        return news;
    }

    private String primeiro(String sql, String arg) {
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{arg});
        try {
            // Reads only the first column of the first row, and gives null when there is no row.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private List<String> jsons(String table) {
        List<String> list = new ArrayList<>();
        // The table name is concatenated into the SQL, so it must be one of the literal names
        // passed in this class.
        Cursor c = getReadableDatabase().rawQuery("SELECT json FROM " + table + " ORDER BY rowid", null);
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
