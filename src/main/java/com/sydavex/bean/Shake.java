/*
 * ORMLite entity for the local shake table; each annotated field is a column, and the database
 * assigns id on insert.
 */
package com.sydavex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 摇一摇记录 (local table of DataBaseHelper)
 */
@DatabaseTable(tableName = "shake")
public class Shake {
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField(columnName = "EXTRA_MSG_ID")
	private String msgId;

	/** 0: not opened yet */
	@DatabaseField
	private int isOpen;

	@DatabaseField
	private String createTime;

	/** 获得的笑点数 */
	@DatabaseField
	private String smailCout;

	/**
	 * ORMLite needs this no-argument constructor to build objects from rows read from the table.
	 */
	public Shake() {
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getSmailCout() {
		return smailCout;
	}
}
