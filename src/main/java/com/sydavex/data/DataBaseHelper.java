/*
 * Opens the app's SQLite database through OrmLite and builds its one table, for Shake records.
 * onCreate creates the table on first open. onUpgrade drops the table and re-runs onCreate, so any
 * version change throws away stored rows instead of migrating them.
 */
package com.sydavex.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.sydavex.bean.Shake;

import java.sql.SQLException;

/**
 * 数据库操作Helper类
 * 此类负责获取Helper和数据库的创建
 * 此类需要继承OrmLiteSqliteOpenHelper类，并实现onCreate、onUpgrade方法
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	
	private static final String DATABASE_NAME = "sydavex.db";	// 数据库名

	// 变更数据库的版本号在之后的更新中进行（每更新一次值要加1，int型）
	private static final int DATABASE_VERSION = 1;	// 	数据库版本

	public DataBaseHelper(Context context) {
		// The null argument selects the default cursor factory. Raising DATABASE_VERSION above the
		// version stored on the device is what makes the framework call onUpgrade.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 初始化数据库时调用
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.e(DataBaseHelper.class.getName(), "开始创建数据库");

			// 创建表
			TableUtils.createTable(connectionSource, Shake.class);

			Log.e(DataBaseHelper.class.getName(), "创建数据库成功");
		} catch (SQLException e) {
			// A failed create is only logged; no exception reaches the caller.
			Log.e(DataBaseHelper.class.getName(), "创建数据库失败", e);	
		}
	}

	// 数据库版本号更新以后调用
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			Log.e(DataBaseHelper.class.getName(), "开始更新数据库");

			// 删除表后调用onCreate()方法便可
			TableUtils.dropTable(connectionSource, Shake.class, true);
			onCreate(db, connectionSource);

			Log.e(DataBaseHelper.class.getName(), "更新数据库成功");
		} catch (SQLException e) {
			Log.e(DataBaseHelper.class.getName(), "更新数据库失败", e);	
		}
	}

	@Override
	public void close() {
		super.close();
	}
}
