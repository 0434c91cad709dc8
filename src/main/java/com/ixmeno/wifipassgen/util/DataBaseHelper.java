/*
 * Keeps one app-wide handle to a SQLite database with a single table of text id, name and pass
 * rows, opened through a nested SQLiteOpenHelper that creates the table and drops and recreates it
 * on any version change. getInstance builds and opens the shared instance on its first call, and
 * destroy closes it and clears it so that the next getInstance opens the database again.
 * getPasswords queries on the calling thread and turns each row into a Password. insert, update
 * and delete each wrap their SQL in a Runnable passed to ExchangeCommander.execute.
 */
package com.ixmeno.wifipassgen.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixmeno.lib.exchange.ExchangeCommander;
import com.ixmeno.lib.exchange.common.Log;

import java.util.ArrayList;

/**Помощник для работы с БД*/
public class DataBaseHelper
{
	/**
	 * Set only by open; every query and close goes through it, so they need open to have succeeded
	 * first.
	 */
	private SQLiteDatabase db;
	private myDbHelper dbHelper;

	private static final String DATABASE_NAME = "ixmeno_passes.db";
	private static final String DATABASE_TABLE_COMMON = "password";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, which discards every saved row.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Password(Cursor) reads the id column by this name, so it must match the id column in
	 * CREATE_TABLE_COMMON.
	 */
	public static final String KEY_ID = "id";
	public static final int MAX_SIZE = 1000;
	private static DataBaseHelper oSelf = null;

	/**
	 * Конструктор
	 * Создается в единичном экземпляре на все приложение
	 */
	private DataBaseHelper(Context _context)
	{
		dbHelper = new myDbHelper(_context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the Context from the first successful call is used. If open throws, the error is logged
	 * and null is returned, and the next call tries to open again.
	 */
	public static DataBaseHelper getInstance(Context _context) {
		if (oSelf == null) {
			try{
				oSelf = new DataBaseHelper(_context).open();
			}catch(Exception e){
				Log.e("Exception: DataBaseHelper open " + e.getMessage());
				oSelf = null;
			}
		}
		return oSelf;
	}

	public static void destroy() {
		if (oSelf != null) {
			oSelf.close();
			// Cleared, so getInstance afterwards opens the database again.
			oSelf = null;
		}
	}

	public DataBaseHelper open() throws SQLiteException
	{
		// The first open also creates the file and runs onCreate, or runs onUpgrade when the
		// stored version is lower.
		db = dbHelper.getReadableDatabase();
		return this;
	}

	public void close()
	{
		db.close();
	}

	/** Возвращает все сохранённые пароли*/
	public synchronized ArrayList<Password> getPasswords() {
		Cursor oCursor = db.query(DATABASE_TABLE_COMMON, null, null, null, null, null, null);
		ArrayList<Password> oRes = new ArrayList<Password>(oCursor.getCount());
		// moveToFirst is false on an empty table, so the list is returned empty without entering
		// the loop.
		if (oCursor.moveToFirst())
		do {
			oRes.add(new Password(oCursor));
		}while (oCursor.moveToNext());
		oCursor.close();
		return oRes;
	}

	/** Добавляет новый пароль*/
	public synchronized void insert(final Password aNote) {
		ExchangeCommander.execute(new Runnable() {
			
			@Override
			public void run() {
				// With "insert or replace", a row whose id already exists is overwritten instead
				// of failing on the primary key.
				String sSql = "insert or replace into " + DATABASE_TABLE_COMMON + " (" +
					"id" + ", " +
					"name" + ", " +
					"pass" + ") values (?, ?, ?)";

				db.execSQL(sSql, new Object[] { aNote.id, aNote.getName(), aNote.getPass() });
			}
		}, 0);
	}

	public synchronized void update(final Password aNote) {
		ExchangeCommander.execute(new Runnable() {
			
			@Override
			public void run() {
				// If no row has this id, the statement changes nothing and raises no error.
				String sSql = "update " + DATABASE_TABLE_COMMON + " set " +
					"name=?," +
					"pass=?"+
					" where id=?";
					try{
						db.execSQL(sSql, new Object[] { aNote.getName(), aNote.getPass(), aNote.id });
					}catch (Exception e) {
						e.printStackTrace();
						Log.e("TEST___1" + "update " +e.getMessage());
					}
			}
		}, 0);
	}

	public synchronized void delete(final Password aNote) {
		ExchangeCommander.execute(new Runnable() {
			
			@Override
			public void run() {
				String sSql = "delete from " + DATABASE_TABLE_COMMON + " where id=?";
				try{
				db.execSQL(sSql, new Object[] { aNote.id });
				}catch (Exception e) {
					e.printStackTrace();
					Log.e("TEST___1" + "delete " +e.getMessage());
				}
			}
		}, 0);
	}

	/**
	 * Создание/открытие БД сохрание данных/обновление новыми данными
	 *
	 */
	private static class myDbHelper extends SQLiteOpenHelper
	{
		/**
		 * id is the text primary key, so the millisecond timestamps from Password() are stored as
		 * strings.
		 */
		private static final String CREATE_TABLE_COMMON =
			"CREATE TABLE " + DATABASE_TABLE_COMMON + " (" +
			"id text PRIMARY KEY, " +
			"name  text, " +
			"pass  text" +
			");";

		public myDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		/**
		 * При создании БД
		 */
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(CREATE_TABLE_COMMON);
		}

		/**
		 * При смене версии любое обновление приведет к воссозданию БД
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
		{
			// The old and new versions are ignored; every upgrade rebuilds an empty table.
			recreate(_db);
		}

		/**
		 * Пересоздание БД
		 */
		public void recreate(SQLiteDatabase _db)
		{
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_COMMON);

			onCreate(_db);
		}
	}

	/**Класс пароля*/
	public static class Password
	{
		private String id;
		private String name;
		private String pass;

		public Password(){
			// Two Passwords created in the same millisecond get the same id, and inserting the
			// second one replaces the first.
			this.id = "" + System.currentTimeMillis();
		}

		public Password(Cursor oCursor) {
			 id = oCursor.getString(oCursor.getColumnIndex(KEY_ID));
			 name = oCursor.getString(oCursor.getColumnIndex("name"));
			 pass = oCursor.getString(oCursor.getColumnIndex("pass"));
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		/**
		 * The copy gets a fresh timestamp id rather than this one's, so inserting it adds a new
		 * row instead of replacing the source.
		 */
		public Password copy(){
			Password oCopy = new Password();
			oCopy.setPass(this.pass);
			oCopy.setName(this.name);
			return oCopy;
		}

		public String getPass() {
			return pass;
		}

		public void setPass(String mPass) {
			this.pass = mPass;
		}
	}

}
