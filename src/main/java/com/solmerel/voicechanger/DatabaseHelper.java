/*
 * Creates the SQLite table grabaciones, which holds one row per saved recording: its file path, a
 * selection number, a date-time text and a duration.
 */
package com.solmerel.voicechanger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database "bbdd" with the table grabaciones of saved recordings.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The table has no key, so inserting the same path twice gives two rows. onUpgrade is
		// empty, so a higher version number leaves this table as it is.
		db.execSQL("create table grabaciones (ruta text, seleccion integer, fechahora text, duracion integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
