/*
 * Stores configuration modes and app-to-mode links in a private SQLite database, through one
 * shared instance that opens or creates both tables when it is first built. Mode rows live in
 * modestable, keyed by modename, with every field saved as text; appstable links a package name to
 * a mode name. getAllAppsMode and getAppMode resolve each linked name through getSingleMode, so
 * every mode name stored in appstable must also exist in modestable. setAppMode deletes any
 * earlier row for a package before inserting, which keeps at most one mode per package.
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.ManagerClasses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pririzo.gamespeedbooster.free.best.gamebooster.modelclasses.ConfigurationModes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseModeManager {

    private String modes_table = "modestable";
    private String app_table = "appstable";
    private String database_name = "GameBoosterDatabase";
    public Context context;
    SQLiteDatabase sqLiteDatabase;
    /**
     * Created lazily by getDatabaseInstance and kept for the life of the process, together with
     * the Context it was first built with.
     */
    public static DatabaseModeManager instance;

    private DatabaseModeManager(Context context) {
        this.context = context;
        OpenCreateDatabse();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static DatabaseModeManager getDatabaseInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseModeManager(context);
        }
        return instance;
    }

    /**
     * CREATE TABLE IF NOT EXISTS leaves existing tables and rows untouched, so this can run on
     * every start. modename is a primary key only in modestable; appstable has no key, so
     * duplicate package rows are kept out only by setAppMode.
     */
    public void OpenCreateDatabse() {
        sqLiteDatabase = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null, null);
        String query = "CREATE TABLE IF NOT EXISTS " + modes_table + " (modename VAR PRIMARY KEY,mobiledata VAR,bluetooth VAR,brightness VAR,autosync VAR,screenrotation VAR,sounds VAR,icon VAR,description var)";
        sqLiteDatabase.execSQL(query);
        String query2 = "CREATE TABLE IF NOT EXISTS " + app_table + " (modename VAR,apppackagename VAR)";
        sqLiteDatabase.execSQL(query2);

    }

    /**
     * Returns false and writes nothing when a row with the same mode name exists; otherwise it
     * inserts and returns true. Booleans become "1" or "0" and ints become their decimal text, so
     * Brightness 150 is stored as "150". A null Description is stored as the text "null" because
     * of the + "" concatenation.
     */
    public boolean addMode(ConfigurationModes mode) {


        if (isNameAlreadyTaken(mode))
            return false;

        String SQL_INSERT = "INSERT INTO " + modes_table
                + " (modename, mobiledata,bluetooth,brightness,autosync,screenrotation,sounds,icon,description) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(SQL_INSERT);

        sqLiteStatement.bindString(1, mode.ModeName);
        sqLiteStatement.bindString(2, mode.Mobiledata ? "1" : "0");
        sqLiteStatement.bindString(3, mode.Bluetooth ? "1" : "0");
        sqLiteStatement.bindString(4, mode.Brightness + "");
        // Parameter 5 fills the autosync column with Screenrotation, and parameter 6 fills
        // screenrotation with Autoasync. The readers below take Screenrotation from autosync and
        // Autoasync from screenrotation, so values round-trip only while both sides keep this same
        // pairing.
        sqLiteStatement.bindString(5, mode.Screenrotation ? "1" : "0");
        sqLiteStatement.bindString(6, mode.Autoasync ? "1" : "0");
        sqLiteStatement.bindString(7, mode.Sound + "");
        sqLiteStatement.bindString(8, mode.Icon + "");
        sqLiteStatement.bindString(9, mode.Description + "");

        sqLiteStatement.executeInsert();

        return true;

    }

    /**
     * Deleting the row first lets addMode's name check pass, so the insert always runs. App links
     * to this name stay valid because appstable stores only the name.
     */
    public boolean updateMode(ConfigurationModes mode) {

        String query = "delete from " + modes_table + " where modename = ?";
        sqLiteDatabase.execSQL(query, new Object[]{mode.ModeName});
        return addMode(mode);
    }

    /**
     * Rebuilds every mode from modestable in cursor order. A flag is true unless its text is
     * exactly "0". Numeric columns go through Integer.parseInt, which throws NumberFormatException
     * on text that is not a whole number.
     */
    public List<ConfigurationModes> getallModes() {
        List<ConfigurationModes> result = new ArrayList<>();
        String query = "SELECT * FROM " + modes_table;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);


        while (cursor.moveToNext()) {

            ConfigurationModes c = new ConfigurationModes();

            c.ModeName = cursor.getString(cursor.getColumnIndex("modename"));
            c.Description = cursor.getString(cursor.getColumnIndex("description"));

            c.Mobiledata = cursor.getString(cursor.getColumnIndex("mobiledata")).equals("0") ? false : true;
            c.Bluetooth = cursor.getString(cursor.getColumnIndex("bluetooth")).equals("0") ? false : true;
            c.Brightness = Integer.parseInt(cursor.getString(cursor.getColumnIndex("brightness")));
            c.Screenrotation = cursor.getString(cursor.getColumnIndex("autosync")).equals("0") ? false : true;
            c.Autoasync = cursor.getString(cursor.getColumnIndex("screenrotation")).equals("0") ? false : true;
            c.Sound = Integer.parseInt(cursor.getString(cursor.getColumnIndex("sounds")));
            c.Icon = Integer.parseInt(cursor.getString(cursor.getColumnIndex("icon")));


            result.add(c);

        }

        cursor.close();


        return result;
    }

    /**
     * Uses the same row mapping as getallModes for a single name; the primary key allows at most
     * one row. When no row matches, result.get(0) throws IndexOutOfBoundsException, so callers
     * must pass a stored mode name. A null name is looked up as the text "null".
     */
    public ConfigurationModes getSingleMode(String modename) {
        List<ConfigurationModes> result = new ArrayList<>();
        String query = "SELECT * FROM " + modes_table + " where modename = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(modename)});


        while (cursor.moveToNext()) {

            ConfigurationModes c = new ConfigurationModes();

            c.ModeName = cursor.getString(cursor.getColumnIndex("modename"));
            c.Description = cursor.getString(cursor.getColumnIndex("description"));

            c.Mobiledata = cursor.getString(cursor.getColumnIndex("mobiledata")).equals("0") ? false : true;
            c.Bluetooth = cursor.getString(cursor.getColumnIndex("bluetooth")).equals("0") ? false : true;
            c.Brightness = Integer.parseInt(cursor.getString(cursor.getColumnIndex("brightness")));
            c.Screenrotation = cursor.getString(cursor.getColumnIndex("autosync")).equals("0") ? false : true;
            c.Autoasync = cursor.getString(cursor.getColumnIndex("screenrotation")).equals("0") ? false : true;
            c.Sound = Integer.parseInt(cursor.getString(cursor.getColumnIndex("sounds")));
            c.Icon = Integer.parseInt(cursor.getString(cursor.getColumnIndex("icon")));


            result.add(c);

        }

        cursor.close();


        return result.get(0);

    }

    /**
     * modename is the primary key, so the count here is either 0 or 1.
     */
    public boolean isNameAlreadyTaken(ConfigurationModes mode) {
        String query = "SELECT * FROM " + modes_table + " where modename = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(mode.ModeName)});
        boolean taken = cursor.getCount() > 0;
        cursor.close();
        return taken;

    }

    /**
     * Maps each package name in appstable to its full mode, fetching each mode through
     * getSingleMode. If a package name appears twice, the mode from the last row read is kept.
     */
    public HashMap<String, ConfigurationModes> getAllAppsMode() {
        HashMap<String, ConfigurationModes> result = new HashMap<>();
        String query = "SELECT * FROM " + app_table;
        Cursor cursor = sqLiteDatabase.rawQuery(query, null);


        while (cursor.moveToNext()) {

            ConfigurationModes c = getSingleMode(cursor.getString(cursor.getColumnIndex("modename")));


            result.put(cursor.getString(cursor.getColumnIndex("apppackagename")), c);

        }

        cursor.close();

        return result;
    }


    /**
     * Returns null when the package has no row. Otherwise at least one loop pass runs, so the
     * empty starting object is always replaced; if several rows exist, the last one read wins.
     */
    public ConfigurationModes getAppMode(String apppackagename) {
        ConfigurationModes c = new ConfigurationModes();

        String query = "SELECT * FROM " + app_table + " where apppackagename = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(apppackagename)});


        if (cursor.getCount() > 0)
            while (cursor.moveToNext()) {


                c = getSingleMode(cursor.getString(cursor.getColumnIndex("modename")));

            }
        else {
            cursor.close();
            return null;
        }

        cursor.close();

        return c;
    }

    /**
     * Removing any existing link first leaves exactly one appstable row for the package
     * afterwards.
     */
    public void setAppMode(String appname, String modename) {
        if (isAppModeAlreadySet(appname)) {
            deleteAppMode(appname);
        }
        addMode(appname, modename);
    }

    public void deleteAppMode(String appname) {
        String query = "delete from " + app_table + " where apppackagename = ?";
        sqLiteDatabase.execSQL(query, new Object[]{appname});
    }

    /**
     * This overload writes one appstable row and does not check that modename exists in
     * modestable.
     */
    private void addMode(String appname, String modename) {
        String SQL_INSERT = "INSERT INTO " + app_table + " (modename, apppackagename) VALUES (?, ?)";

        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(SQL_INSERT);

        sqLiteStatement.bindString(1, modename);
        sqLiteStatement.bindString(2, appname);

        sqLiteStatement.executeInsert();
    }

    public boolean isAppModeAlreadySet(String apppackagename) {
        String query = "SELECT * FROM " + app_table + " where apppackagename = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(apppackagename)});
        boolean set = cursor.getCount() > 0;
        cursor.close();
        return set;
    }

    /**
     * Deletes every row of modestable only; rows in appstable are left in place.
     */
    public void clearDataBase(){
        sqLiteDatabase.execSQL("delete from "+ modes_table);
    }

}
