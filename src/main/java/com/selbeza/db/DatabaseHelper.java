/*
 * Opens the app's SQLite database through ORMLite, creating one table per persisted type on first
 * open. When the version rises, it drops all four tables and recreates them, which discards every
 * stored row. DAOs for the four types are fetched on first request and cached in fields until
 * close clears them.
 */
package com.selbeza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.selbeza.data.CustomType;
import com.selbeza.data.ImageType;
import com.selbeza.data.Plus18ImageType;
import com.selbeza.data.Plus18Type;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static String dbName = "selbeza.db";
	/**
	 * Raising this makes the framework call onUpgrade on existing installs, wiping every table.
	 */
	private static int dbVersion = 1;

	private Dao<CustomType, Integer> customDao;
	private Dao<ImageType, Integer> imageDao;
	private Dao<Plus18Type, Integer> plus18Dao;
	private Dao<Plus18ImageType, Integer> plus18ImageDao;

	public DatabaseHelper(Context context) {
		super(context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CustomType.class);
			TableUtils.createTable(connectionSource, ImageType.class);
			TableUtils.createTable(connectionSource, Plus18Type.class);
			TableUtils.createTable(connectionSource, Plus18ImageType.class);
		} catch (SQLException e) {
			// Failures are only logged: the remaining tables are skipped, and later DAO use
			// against a missing table fails.
			Log.e(this.getClass().toString(), e.toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// The true flag ignores drop errors, so a table that never existed does not stop the
			// others from being dropped.
			TableUtils.dropTable(connectionSource, CustomType.class, true);
			TableUtils.dropTable(connectionSource, ImageType.class, true);
			TableUtils.dropTable(connectionSource, Plus18Type.class, true);
			TableUtils.dropTable(connectionSource, Plus18ImageType.class, true);
			// Recreating through onCreate keeps both paths on the same schema.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			Log.e(this.getClass().toString(), e.toString());
		}
	}

	public Dao<CustomType, Integer> getCustomDao() throws SQLException {
		// Each getter fetches its DAO once and returns that same object until close.
		if (customDao == null) {
			customDao = getDao(CustomType.class);
		}
		return customDao;
	}

	public Dao<ImageType, Integer> getImageDao() throws SQLException {
		if (imageDao == null) {
			imageDao = getDao(ImageType.class);
		}
		return imageDao;
	}

	public Dao<Plus18ImageType, Integer> getPlus18ImageDao() throws SQLException {
		if (plus18ImageDao == null) {
			plus18ImageDao = getDao(Plus18ImageType.class);
		}
		return plus18ImageDao;
	}

	public Dao<Plus18Type, Integer> getPlus18Dao() throws SQLException {
		if (plus18Dao == null) {
			plus18Dao = getDao(Plus18Type.class);
		}
		return plus18Dao;
	}

	@Override
	public void close() {
		super.close();
		// Clearing the cached DAOs makes the getters fetch new ones on their next call.
		customDao = null;
		imageDao = null;
		plus18ImageDao = null;
		plus18Dao = null;
	}

}
