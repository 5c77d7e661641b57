/*
 * Persists download records in one SQLite table, ResourceEntity, keyed by id. onCreate builds the
 * table, and onUpgrade drops and rebuilds it when VERSION changes. Each public method opens its
 * own database handle and closes it before returning, so saveFileDown opens and closes twice: once
 * inside query and once for its insert or update. Most methods catch exceptions and report them
 * through Utils.showMsg, returning an empty list or 0 where they have a result; update() does not
 * catch, so its failures reach the caller. StopLogo and FinishLogo values are stored as their
 * ordinals, so stored rows depend on the declaration order of those enums.
 */
package org.ixvito;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.beltevia.FinishLogo;
import org.beltevia.StopLogo;
import org.utils.Helper;
import org.utils.Utils;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "idingbao.db";
	/**
	 * Any change to this number makes SQLiteOpenHelper call onUpgrade, which discards every stored
	 * row.
	 */
	private static final int VERSION = 4079;

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes a repeated call harmless. Because id is the primary key,
		// saveFileDown checks for an existing row before inserting. length is stored as text while
		// seeklength is an integer.
		db.execSQL("CREATE TABLE IF NOT EXISTS ResourceEntity ( id varchar(500) PRIMARY KEY , " +
				"filename varchar(500),"+
				"orderby INTEGER,"+
				"path varchar(500),"+
				"length varchar(500),"+
				"seeklength INTEGER,"+
				"downUrl varchar(500),"+
				"absolutePath varchar(500), "+
				"sid INTEGER,"+
				"finish INTEGER,"+
				"sname varchar(200) , "+
				"stoplogo Integer,"+
				"serial Integer,"+
				"plen Integer,"+
				"mins Integer,"+
				"isplay Integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The table is dropped whatever oldVersion is, so all progress and played flags are lost
		// on any version change.
		db.execSQL("drop table ResourceEntity");
		onCreate(db);
	}

	/**
	 * Both values are ints concatenated into the SQL, so no quoting is needed. For example,
	 * currentLength 300 and mid 7 give "update ResourceEntity set plen=300 where id = 7".
	 */
	public void addHistory(int currentLength, int mid) {
		String sql = "update ResourceEntity set plen=" + currentLength
				+ " where id = " + mid;
		update(sql);
	}

	/**
	 * Saves a new download record, or marks an existing one as started.
	 * 
	 * @param resourceEntity
	 */
	public void saveFileDown(ResourceEntity resourceEntity) {
		SQLiteDatabase database = null;
		try {
			// If query fails it returns an empty list, so an error here also leads to the insert
			// branch.
			String sql = "select * from ResourceEntity where id = ?";
			List<Map<String, Object>> ret = query(sql,
					String.valueOf(resourceEntity.getId()));
			if (ret.isEmpty()) {
				database = this.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("id", resourceEntity.getId());
				values.put("filename", resourceEntity.getFilename());
				values.put("path", resourceEntity.getPath());
				values.put("length", resourceEntity.getLength());
				values.put("seeklength", resourceEntity.getSeeklength());
				values.put("downUrl", resourceEntity.getDownUrl());
				values.put("absolutePath", resourceEntity.getAbsolutePath());
				values.put("sid", resourceEntity.getSid());
				// The ordinal is stored, not the name.
				values.put("finish", resourceEntity.getFinish().ordinal());
				values.put("sname", resourceEntity.getSname());
				// New rows always start as START, whatever stop logo the entity carries.
				values.put("stoplogo", StopLogo.START.ordinal());

				values.put("serial", resourceEntity.getSerial());

				values.put("mins", resourceEntity.getMins());

				// plen is not set here, so it stays null until addHistory writes it.
				values.put("isplay", 0); // not played yet

				database.insert("ResourceEntity", null, values);
			} else {
				// For an existing row, only stoplogo is reset; the progress and the played flag
				// are kept.
				sql = "update ResourceEntity set stoplogo="
						+ StopLogo.START.ordinal() + " where id="
						+ resourceEntity.getId();
				update(sql);
			}
		} catch (Exception e) {
			Utils.showMsg(e.getMessage());
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	/**
	 * Marks all entries of the given sid as played.
	 * 
	 * @param sid
	 */
	public void updateIsPlayed(long sid){
		SQLiteDatabase database = null;
		try{
			database = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isplay", 1); // mark as played
			// Every row sharing this sid is updated, not just one entry.
			database.update("ResourceEntity", values, "sid=?", new String[]{String.valueOf(sid)});
		}catch(Exception e){
			Utils.showMsg("修改播放记录 = " + e.getMessage());
		}finally{
			if(database != null) database.close();
		}
	}

	/**
	 * Updates the stored download state of an entry.
	 * 
	 * @param resourceEntity
	 */
	public void updateFileDown(ResourceEntity resourceEntity) {
		SQLiteDatabase database = null;
		try {
			// Only the download-state columns are rewritten; sname, stoplogo, serial, mins, plen
			// and isplay are untouched. If no row has this id, zero rows change and no error is
			// raised.
			ContentValues values = new ContentValues();
			values.put("filename", resourceEntity.getFilename());
			values.put("path", resourceEntity.getPath());
			values.put("length", resourceEntity.getLength());
			values.put("seeklength", resourceEntity.getSeeklength());
			values.put("downUrl", resourceEntity.getDownUrl());
			values.put("absolutePath", resourceEntity.getAbsolutePath());
			values.put("sid", resourceEntity.getSid());
			values.put("finish", resourceEntity.getFinish().ordinal());
			database = this.getWritableDatabase();
			database.update("ResourceEntity", values, "id=?",
					new String[] { Integer.toString(resourceEntity.getId()) });
		} catch (Exception e) {
			Utils.showMsg(e.getMessage());
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Executes a raw SQL statement.
	 * 
	 * @param sql
	 */
	public void update(String sql) {
		// There is no catch here, so SQL errors propagate to the caller.
		SQLiteDatabase database = this.getWritableDatabase();
		database.execSQL(sql);
		database.close();
	}

	/**
	 * Runs a query and returns each row as a map keyed by lower-case column name.
	 * 
	 * @param sql
	 * @return
	 */
	public List<Map<String, Object>> query(String sql, String... selectionArgs) {
		List<Map<String, Object>> rets = new Vector<Map<String, Object>>();
		SQLiteDatabase database = null;
		try {
			database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				Map<String, Object> ret = new HashMap<String, Object>();
				int count = cursor.getColumnCount();
				for (int x = 0; x < count; x++) {
					String columnName = cursor.getColumnName(x);
					// Every column is read with getString, so numbers arrive as strings, and keys
					// are lower-cased: the column downUrl is keyed as "downurl".
					ret.put(columnName.toLowerCase(), Helper.checkNull(cursor
							.getString(cursor.getColumnIndex(columnName))));
				}
				rets.add(ret);
			}
			cursor.close();
		} catch (Exception e) {
			Utils.showMsg("出现错误" + e.getMessage());
		} finally {
			if (database != null)
				database.close();
		}
		return rets;
	}

	public void delete(String sql, String... selectionArgs) {
		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			// Despite the name, this runs whatever statement it is given, with selectionArgs bound
			// to its placeholders.
			database.execSQL(sql, selectionArgs);
		} catch (Exception e) {
			Utils.showMsg("删除" + e.getMessage());
		} finally {
			if (database != null)
				database.close();
		}
	}
	
	/**
	 * Counts the distinct sids that still have unplayed entries.
	 * 
	 * @return
	 */
	public int queryDownSpecialCount() {
		// The inner query collapses duplicate sids. Unplayed rows with sids 1, 1 and 2 give a
		// count of 2.
		String sql = "select count(*) as c" + " from "
				+ "(select distinct sid from ResourceEntity where isplay=0) as tempTable";
		SQLiteDatabase database = null;
		try {
			database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, null);
			try {
				if (cursor.moveToNext()) {
					// Returning from inside the try still runs both finally blocks, so the cursor
					// and the database are closed.
					return cursor.getInt(cursor.getColumnIndex("c"));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			Utils.showMsg("查询" + e.getMessage());
		} finally {
			if (database != null)
				database.close();
		}
		// This is reached when the cursor has no row or an exception was caught.
		return 0;
	}

	/**
	 * Counts the unfinished downloads.
	 * 
	 * @return
	 */
	public int queryNoDownCount() {
		// The FinishLogo.未完成 ordinal is concatenated as a number, matching how saveFileDown and
		// updateFileDown store finish.
		String sql = "select count(*) as c"
				+ " from ResourceEntity where finish=" + FinishLogo.未完成.ordinal();
		SQLiteDatabase database = null;
		try {
			database = this.getReadableDatabase();
			Cursor cursor = database.rawQuery(sql, null);
			try {
				if (cursor.moveToNext()) {
					return cursor.getInt(cursor.getColumnIndex("c"));
				}
			} finally {
				cursor.close();
			}
		} catch (Exception e) {
			Utils.showMsg("查询" + e.getMessage());
		} finally {
			if (database != null)
				database.close();
		}
		return 0;
	}
}
