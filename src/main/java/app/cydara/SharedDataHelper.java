/*
 * Keeps one row of shared data in a SQLite table under fixed id 39, holding a games-data text, a
 * last update time and a cross-game progress text. SQLiteOpenHelper creates the table on first
 * open and, when DATABASE_VERSION is above the stored version, onUpgrade drops and recreates it,
 * losing every row. insertContact inserts when the table is empty and otherwise updates the row
 * with id 39; updateContact only updates.
 */
package app.cydara;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

// for integrating with sharedData.db

public class SharedDataHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "PSShareData.db";
    private static final String SHARED_TABLE_NAME = "sharedData";
    private static final String SHARED_COLUMN_ID = "id";
    private static final String SHARED_COLUMN_ALL_GAMES_DATA = "allGamesData";
    private static final String SHARED_COLUMN_LAST_UPDATE_TIME = "lastUpdate";
    private static final String SHARED_COLUMN_CROSS_GAME_CYDARA_PROGRESS = "crossGameProgress";

    /**
     * Raising this runs onUpgrade on existing installs, which discards the stored row.
     */
    private static final int DATABASE_VERSION = 2;

    public SharedDataHelper(Context context)
    {
      super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      // The id column has no key or uniqueness constraint, so a single row depends on
      // insertContact inserting only into an empty table.
      db.execSQL(
          "create table " + SHARED_TABLE_NAME +
          " (" + SHARED_COLUMN_ID + " int, " +
          SHARED_COLUMN_ALL_GAMES_DATA + " text, " +
          SHARED_COLUMN_LAST_UPDATE_TIME + " int8, " +
          SHARED_COLUMN_CROSS_GAME_CYDARA_PROGRESS + " text)"
      );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + SHARED_TABLE_NAME);
        onCreate(db);
    }

    public boolean insertContact (String allGamesData, long lastUpdateTime, String crossGameProgress)
    {
        Log.i("Crossword GO!", "this is sql insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        final int gameId = 39;
        contentValues.put(SHARED_COLUMN_ID, gameId);
        contentValues.put(SHARED_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(SHARED_COLUMN_LAST_UPDATE_TIME, lastUpdateTime);
        contentValues.put(SHARED_COLUMN_CROSS_GAME_CYDARA_PROGRESS, crossGameProgress);
        // Counts all rows: if rows exist but none has id 39, the update below matches nothing.
        int numRows = numberOfRows();
        if(numRows == 0) {
            db.insert(SHARED_TABLE_NAME, null, contentValues);
        }
        else {
            db.update(SHARED_TABLE_NAME, contentValues, SHARED_COLUMN_ID+" = ? ", new String[]{Integer.toString(gameId)});
        }
        // Always returns true; the insert and update results are not checked.
        return true;
    }

    public Cursor getData(int id){
      SQLiteDatabase db = this.getReadableDatabase();
      // Returns every column of rows with the given id; the caller owns the cursor and must close
      // it.
      String query = "select * from " + SHARED_TABLE_NAME + " where id=" + Integer.toString(id);
      Cursor res =  db.rawQuery( query, null );
      return res;
    }

    public int numberOfRows(){
      SQLiteDatabase db = this.getReadableDatabase();
      return (int) DatabaseUtils.queryNumEntries(db, SHARED_TABLE_NAME);
    }

    public boolean updateContact (String allGamesData, long lastUpdateTime, String crossGameProgress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        final int gameId = 39;
        contentValues.put(SHARED_COLUMN_ID, gameId);
        contentValues.put(SHARED_COLUMN_ALL_GAMES_DATA, allGamesData);
        contentValues.put(SHARED_COLUMN_LAST_UPDATE_TIME, lastUpdateTime);
        contentValues.put(SHARED_COLUMN_CROSS_GAME_CYDARA_PROGRESS, crossGameProgress);

        // Never inserts, so on an empty table nothing is written, yet true is still returned.
        db.update(SHARED_TABLE_NAME, contentValues, SHARED_COLUMN_ID+" = ? ", new String[]{Integer.toString(gameId)});
        return true;
    }

    public Integer deleteContact (Integer id)
    {
      SQLiteDatabase db = this.getWritableDatabase();
      // Returns the number of rows deleted, 0 when no row has that id.
      return db.delete(
          SHARED_TABLE_NAME,
          SHARED_COLUMN_ID + " = ? ",
          new String[] {Integer.toString(id)}
        );
    }
}
