/*
 * Wraps an OrmLite DAO for Shake rows and gives lookup, insert, delete and update calls, plus a
 * read flag held in the isOpen column. findCount counts rows whose isOpen is 0, and updateByMsgId
 * sets isOpen to 1 for one message id. The constructor builds the helper and the DAO. close only
 * drops both references, so the object is not meant to be used after it.
 */
package com.sydavex.data;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.sydavex.bean.Shake;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 摇一摇数据库操作的总类
 * 此类负责对各个表的方法的总体方向
 */
public class ShakeOpration {
	
	private Dao<Shake, Integer> shakeDao = null;
	private DataBaseHelper helper = null;

	public ShakeOpration(Context context) {
		if (shakeDao == null) {
			helper = new DataBaseHelper(context);
			try {
				shakeDao = helper.getDao(Shake.class);
			} catch (SQLException e) {
				// If getDao fails, the error is only printed and shakeDao stays null.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取摇一摇的一条指定数据
	 */
	public Shake findData(int id) throws SQLException {
		// Matches on the id column and returns the first row found, or null when nothing matches.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		List<Shake> shakes = shakeDao.queryForFieldValues(map);
		if(shakes == null || shakes.isEmpty()) {
			return null;
		} else {
			return shakes.get(0);
		}
	}
	
	/**
	 * 获取摇一摇的全部数据
	 */
	public List<Shake> findAllData() throws SQLException {
		List<Shake> shakes = shakeDao.queryForAll();
		if(shakes == null) {
			return null;
		} else {
			return shakes;
		}
	}
	
	/**
	 * 添加摇一摇的一条数据
	 */
	public void addOneData(Shake shake) throws SQLException {
		shakeDao.create(shake);
	}
	
	/**
	 * 删除摇一摇的一条数据
	 */
	public void deleteOneData(Shake shake) throws SQLException {
		shakeDao.delete(shake);
	}
	
	/**
	 * 跟新摇一摇的一条数据
	 */
	public void updateData(Shake shake) throws SQLException {
		shakeDao.update(shake);
	}
	
	/**
	 * Marks every row whose EXTRA_MSG_ID equals id as opened (isOpen = 1) in a single UPDATE.
	 * Having no matching row is not an error.
	 */
	public void updateByMsgId(String id) throws SQLException {
		UpdateBuilder<Shake, Integer> qb = shakeDao.updateBuilder();
		qb.updateColumnValue("isOpen", 1);
		qb.where().eq("EXTRA_MSG_ID", id);
        PreparedUpdate<Shake> preparedQuery = qb.prepare();
        shakeDao.update(preparedQuery);
	}
	
	/**
	 * 查找新来的消息个数
	 * @return
	 * @throws SQLException
	 */
	public int findCount() throws SQLException {
		QueryBuilder<Shake, Integer> qb = shakeDao.queryBuilder();
		Where<Shake, Integer> where = qb.where();
		where.eq("isOpen", 0);
        PreparedQuery<Shake> preparedQuery = qb.prepare();
        List<Shake> list = shakeDao.query(preparedQuery);
		// Every matching row is loaded just to take the count; for example, three unread rows give
		// 3.
		return list.size();
	}
	
	/**
	 * 释放shakeDao
	 */
	public void close() {
		shakeDao = null;
		helper = null;
	}
}
