/*
 * Installs a prebuilt SQLite database from the app's assets into the app's database directory and
 * opens it read-only. createDataBase checks only whether the file exists. If it does, the file is
 * opened; if not, SQLiteOpenHelper creates an empty database file, which is closed and then
 * overwritten with the asset of the same name. The read-only handle in myDataBase is separate from
 * the helper's own connections, and close releases both.
 */
package com.app.fluently.Data.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * Static and reassigned by every constructor call to the directory that Context reports, so
     * this literal applies only before the first helper is built.
     */
    private static String DB_PATH = "/data/data/com.app.fluently/databases/";

    private static String DB_NAME = "fluent_l32.db";

    private SQLiteDatabase myDataBase;

    private final Context myContext;

    public DataBaseHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    public void createDataBase() throws IOException {

        boolean dbExist = checkIfDBExists();

        if (dbExist) {
            try {
                openDataBase();
            }catch (SQLException sqle){
                sqle.printStackTrace();
            }
        } else {
            // Opening through the helper creates the database file and its directory, so the copy
            // has a target. Closing first releases that connection before its file is overwritten.
            this.getWritableDatabase();
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
            } catch (IOException e) {
                // Copy failures reach callers as an unchecked RuntimeException rather than the
                // declared IOException.
                throw new RuntimeException(e);
            }
        }

    }

    private boolean checkDataBase() {

        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            File f = new File(myPath);
            if (f.exists() && !f.isDirectory()) {
                checkDB = SQLiteDatabase.openDatabase(myPath, null,
                        SQLiteDatabase.OPEN_READONLY);
            }
        }catch (SQLiteException e){
            e.printStackTrace();
        }

        if (checkDB != null)
            checkDB.close();

        return checkDB != null;
    }

    private boolean checkIfDBExists() {
        String myPath = DB_PATH + DB_NAME;
        File f = new File(myPath);
        return f.exists();
    }

    private void copyDataBase() throws IOException {

        String myPath = DB_PATH + DB_NAME;
        FileOutputStream os = null;
        File f = new File(myPath);
        if (f.exists() && !f.isDirectory()) {
            new FileOutputStream(myPath).close();
        }

        SQLiteDatabase db = myContext.openOrCreateDatabase(DB_NAME,
                Context.MODE_PRIVATE, null);
        db.close();

        InputStream myInput = null;
        try {
            myInput = myContext.getAssets().open(DB_NAME);
            os = new FileOutputStream(f);

            // Streams the asset in 1024-byte chunks and stops when read returns 0 or -1 at end of
            // stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Failures while closing are only logged, so an exception already rethrown from the
            // try is not replaced.
            try {
                if (os != null)
                    os.close();
                if (myInput != null)
                    myInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void openDataBase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        // Closes any earlier handle first, so repeated calls keep just one read-only connection in
        // myDataBase.
        if (myDataBase != null)
            myDataBase.close();
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.OPEN_READONLY);

    }

    @Override
    public synchronized void close() {

        if (myDataBase != null)
            myDataBase.close();

        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Runs only for connections opened through the helper, not for the handle that openDataBase
     * opens directly.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // disable write-ahead logging
        db.disableWriteAheadLogging();
    }

}
