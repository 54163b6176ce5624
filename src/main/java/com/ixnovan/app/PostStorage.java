/*
 * Tracks which post IDs have been stored for each vertical name, both in the Post_Storage table of
 * IxnoVan.db and in an in-memory list of VerticalTrackingUtil entries. checkForPost and setPost
 * load the table into memory once through getCurrentPostList; setPost then adds to both memory and
 * table, while clearStorage and clearVertical delete from both. checkForVertical finds a vertical
 * by exact string comparison, and checkAndSetVerticalIndex appends a new entry when none matches.
 * The create statement uses IF NOT EXISTS, so running it again keeps an existing table.
 */
package com.ixnovan.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ixnovan.app.utils.PostTrackingUtil;
import com.ixnovan.app.utils.VerticalTrackingUtil;

import java.util.ArrayList;

public class PostStorage extends SQLiteOpenHelper
{
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "IxnoVan.db";
    private static String DB_PATH = "/data/data/" + Global.getPackageName() + "/databases/";

    // Table Names
    private static final String DATABASE_TABLE_NAME = "Post_Storage";

    private final Context myContext;

    // Table create statement
    private static final String DATABASE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
        DATABASE_TABLE_NAME + " " +
        "(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                " VERTICAL CHAR(50) NOT NULL, " +
                " POSTID CHAR(50) NOT NULL" +
        "); ";

    private SQLiteDatabase my_database;
    /**
     * One entry per vertical name; indexes from checkForVertical point into this list, and
     * removing an entry shifts the ones after it.
     */
    private ArrayList<VerticalTrackingUtil> CurrentPosts = new ArrayList<VerticalTrackingUtil>();
    // Set once the stored posts are read; an empty list may be what was read.
    private boolean CurrentPostsLoaded = false;

    public PostStorage(Context myContext)
    {
        super(myContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = myContext;

        SQLiteDatabase db = this.getWritableDatabase();
        // SettingsStorage uses the same file name and version, and SQLiteOpenHelper runs onCreate
        // only when the file is new, so calling it here makes sure this table exists whichever
        // helper made the file.
        onCreate(db);
    }

    public void clearStorage()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.execSQL("DELETE FROM "+ DATABASE_TABLE_NAME);
            // Memory is cleared only after the DELETE succeeds; CurrentPostsLoaded stays true, so
            // the emptied list is not read again from the table.
            CurrentPosts.clear();
        }
        catch (Exception e)
        {
            Log.i("There is no database to clear", DATABASE_TABLE_NAME);
        }

        db.close();
    }

    public void query(SQLiteDatabase db, String queryString)
    {
        db.execSQL(queryString);
    }

    public void setPost(String VerticalName, String PostID)
    {
        // Loads the stored posts first, as checkForPost does, before this post joins them.
        if (!CurrentPostsLoaded) getCurrentPostList();
        SQLiteDatabase db = this.getWritableDatabase();
        // Creates the vertical's entry when absent, so the get below never receives -1.
        int VerticalIndex = checkAndSetVerticalIndex(VerticalName);

        CurrentPosts.get(VerticalIndex).addPost(new PostTrackingUtil(PostID));

        ContentValues values = new ContentValues();
        values.put("VERTICAL", VerticalName);
        values.put("POSTID", PostID);

        db.insert(DATABASE_TABLE_NAME, null, values);
        db.close();
    }

    public boolean checkForPost(String VerticalName, String PostID)
    {
        // getCurrentPostList appends without clearing, so it is only called until the posts are
        // read. Posts that another load of this list stores later are not read again: they would
        // be taken for posts of this load's earlier pages and dropped.
        if (!CurrentPostsLoaded) getCurrentPostList();
        int VerticalIndex = checkForVertical(VerticalName);

        // An unknown vertical gives false without any post search.
        return ((VerticalIndex == -1) ? false : CurrentPosts.get(VerticalIndex).checkForPost(PostID));
    }

    public void getCurrentPostList()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // WHERE 1 matches every row.
        String getQuery = "SELECT VERTICAL, POSTID FROM "+DATABASE_TABLE_NAME+" WHERE 1";
        String[] Args = {};
        Cursor c = db.rawQuery(getQuery, Args);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and the flag is still set.
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            String VerticalName = c.getString(c.getColumnIndex("VERTICAL"));
            // Example: rows (A,1), (B,2), (A,3) give A at index 0 with posts 1 and 3, and B at
            // index 1 with post 2.
            int VerticalIndex = checkAndSetVerticalIndex(VerticalName);

            CurrentPosts.get(VerticalIndex).addPost(new PostTrackingUtil(c.getString(c.getColumnIndex("POSTID"))));
            c.moveToNext();

        }
        db.close();
        CurrentPostsLoaded = true;
    }

    private int checkAndSetVerticalIndex(String VerticalName)
    {
        int VerticalIndex = checkForVertical(VerticalName);
        if (VerticalIndex == -1)
        {
            VerticalTrackingUtil add = new VerticalTrackingUtil(VerticalName);
            CurrentPosts.add(add);
            VerticalIndex = CurrentPosts.size()-1;
        }
        return VerticalIndex;
    }

    public void clearVertical(String VerticalName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            // The vertical name is bound as a parameter rather than joined into the SQL text.
            db.execSQL("DELETE FROM "+ DATABASE_TABLE_NAME +" WHERE VERTICAL = ?;", new Object[] { VerticalName });

            int VerticalIndex = checkForVertical(VerticalName);
            // A later setPost for this vertical makes a fresh empty entry, since the loaded flag
            // is still true and the table is not reread.
            if (VerticalIndex >= 0) CurrentPosts.remove(VerticalIndex);
        }
        catch (Exception e)
        {
            Log.i("There is no vertical to clear", VerticalName);
        }

        db.close();
    }

    private int checkForVertical(String VerticalName)
    {
        for (int i = 0; i < CurrentPosts.size(); i++)
        {
            // Matching is exact and case-sensitive: "News" and "news" are different verticals.
            if (CurrentPosts.get(i).getVerticalName().compareTo(VerticalName) == 0) return i;
        }
        return -1;
    }

    @Override
    public synchronized void close()
    {
        if( my_database != null) my_database.close();

        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(DATABASE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Changing DATABASE_VERSION drops every stored post before the table is created again.
        db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_NAME);
        onCreate(db);
    }
}
