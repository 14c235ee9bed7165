/*
 * Wraps one writable SQLite database holding a single table named by TABLE_NAME, whose columns
 * come from CAMPOS. The constructor opens the database through the nested OpenHelper, which
 * creates the table when the database is first created. Every data method works on the shared db
 * field. The insert methods skip their work while db is null. update and delete use db directly,
 * and the query methods catch the resulting error and return null. close() sets db back to null so
 * that open() can reopen it. recreate() runs the helper's upgrade path by hand to drop and rebuild
 * the table.
 */
package com.belrolix.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belrolix.logdisreservas.GlobalVars;
import com.belrolix.util.CommonHelper;

/**
 * Clase para manejar la base SQLite de la aplicación.
 */
public class DataBaseHelper {
	/**
	 * Version given to SQLiteOpenHelper; raising it makes the framework call onUpgrade on the next
	 * open, which drops the table and all its rows.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "DATABASE_HELPER";
	private static final String DATABASE_NAME = "LogdisReservas";

	/**
	 * Neither field is final, so a change made before onCreate runs alters the created schema.
	 * CAMPOS holds full column definitions, and the create script joins them with ", " after the
	 * _id column.
	 */
	public static String TABLE_NAME = "Direcciones";
	public static String[] CAMPOS = {"DIRECCION VARCHAR", "COORDENADAS VARCHAR", "ZONA VARCHAR"};

	private Context	context = null;
	/**
	 * Null means not open; open() tests this field, and close() resets it.
	 */
	private SQLiteDatabase db = null;
	private OpenHelper openHelper = null;
	
	public DataBaseHelper(Context cont) {
		context = cont;
		openHelper = new OpenHelper(context);

		if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Script: "+openHelper.getStringCreateScript());
		try {
			// On first use this creates the database file and runs onCreate. If it fails, the
			// stack trace is printed and db stays null.
			db = openHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public String getIDName(){
		if(openHelper != null){
			// Gives the "_id" key column, the same name that update(String, ContentValues, Long)
			// puts in its where clause.
			return openHelper.getID();
		}else{
			return null;
		}
	}
	
	public long insert(String table_name, android.content.ContentValues values){
		long id = 0;
		if(db != null){
			// Returns the new row id and throws on constraint errors. While db is null the method
			// returns 0.
			id = db.insertOrThrow(table_name, null, values);
			if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Insertando registro en la tabla "+table_name+", id = "+id);
		}
		return id;
	}
	
	public void insertString(String table_name, String sentencia){
		if(db != null){
			if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Insertando registro en la tabla "+table_name);
			// The whole SQL statement comes from the caller; table_name is used only in the log
			// line.
			db.execSQL(sentencia);
		}
	}

	public void open(){
		if(db == null){
			if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Abriendo DB");
			// Builds a fresh helper from the stored context instead of reusing the openHelper
			// field.
			OpenHelper helper = new OpenHelper(context);
			db = helper.getWritableDatabase();
		}
	}
	
	public void open(Context cont){
		if(db == null){
			if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Abriendo DB");
			OpenHelper helper = new OpenHelper(cont);
			db = helper.getWritableDatabase();
		}
	}
	
	public void close(){
		if(db != null && db.isOpen()){
			if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Cerrando DB");
			db.close();
			// Clearing the field is what lets a later open() reopen the database.
			db=null;
		}
	}
	
	public long update(String table_name, ContentValues values, Long id){
		// The id is concatenated into the where clause, and a null id gives "_id =null", which
		// matches no row and gives 0 back. Else the passed id is returned, not the count of
		// updated rows.
		db.update(table_name, values, "_id ="+id, null);
		if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Actualizando registro en la tabla "+table_name+", id = "+id);
		return (id != null) ? id : 0;
	}
	
	public void update(String table_name, ContentValues values, String where){
		// The where text is used as given, with no bound arguments.
		db.update(table_name, values, where, null);
	}
	
	public void delete(String table_name, String where, String[] args){
		// Each "?" in where is bound, in order, to the matching entry of args.
		db.delete(table_name, where, args);
		if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Eliminando registros en la tabla "+table_name+" >> "+where);
	}
	
	public Cursor rawQuery(String sql, String[] args){
		Cursor c = null;
		try {
			// On any error this returns null, so callers must check for null and close any cursor
			// they get.
			c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	public Cursor query(String table_name, String[] columns, String selections, String[] params, String groupby, String having, String sort){
		Cursor c = null;
		try {
			if(GlobalVars.DEBUG_STATUS) Log.i(TAG,"Ejecutando query...");
			c = db.query(table_name, columns, selections, params, groupby, having, sort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Calls onUpgrade directly with versions 1 and 2 on the current db, which drops the table and
	 * runs onCreate again. db must already be open, and all rows are lost.
	 */
	public void recreate(){
		OpenHelper helper = new OpenHelper(context);
		helper.onUpgrade(db, 1, 2);
	}
	
	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs when the database file is first created and again from onUpgrade after the
			// drop. IF NOT EXISTS keeps a repeated call harmless.
			String createScript = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (_id integer primary key autoincrement, "+CommonHelper.implode(CAMPOS, ", ")+");";
			db.execSQL(createScript);
		}
		
		/**
		 * Repeats the onCreate script so the constructor can log it; the two strings have to be
		 * changed together.
		 */
		public String getStringCreateScript(){
			String createScript = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (_id integer primary key autoincrement, "+CommonHelper.implode(CAMPOS, ", ")+");";
			return createScript;
		}
		
		public String getID(){
			return "_id";
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(GlobalVars.DEBUG_STATUS) Log.w(TAG, "Upgrading database, this will drop tables and recreate.");
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
