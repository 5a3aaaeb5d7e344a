/* Stand-in for the maker's host program: the base of its database services. */
package com.veldanex.server.service;

import com.veldanex.server.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class CftBaseService {

	/**
	 * The rows a view shows for its query object, ordered by one of the view's sort properties
	 * (null: the default order).
	 */
	public List<?> findList(Object condition, String sortProperty, boolean ascending) {
		return new ArrayList<Object>();
	}

	public void remove(Object po) {
		throw new UnsupportedOperationException("remove " + po);
	}

	/** Alters a column's type, e.g. ("CFT_CARD", "CARD_PWD", "varchar(32)", "ALTER COLUMN"). */
	public void updateTableColumn(String table, String column, String sqlType, String keyword) {
		checkName(table);
		checkName(column);
		if (!sqlType.matches("[A-Za-z]+(\\(\\d+(,\\d+)?\\))?") || !keyword.matches("[A-Z ]+")) {
			throw new IllegalArgumentException(sqlType + " " + keyword);
		}
		DBUtil.update("ALTER TABLE " + table + " " + keyword + " " + column + " " + sqlType);
	}

	private static void checkName(String name) {
		if (!name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			throw new IllegalArgumentException(name);
		}
	}

	/** The ORDER BY clause for a sort property, looked up in a view's property → column table. */
	protected static String orderBy(String[][] columns, String sortProperty, boolean ascending, String byDefault) {
		for (String[] c : columns) {
			if (c[0].equals(sortProperty)) {
				return " ORDER BY " + c[1] + (ascending ? " ASC" : " DESC");
			}
		}
		return " ORDER BY " + byDefault;
	}
}
