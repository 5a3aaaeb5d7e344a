/* Stand-in for the maker's host program: its database access, here over an embedded H2 file. */
package com.veldanex.server.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared connection to the H2 database named by the system property {@code cftcard.db}
 * (default {@code ~/.cftcard/cft}). The schema and seed SQL of db/ are run when it is new.
 */
public class DBUtil {

	public static final String DB_PROPERTY = "cftcard.db";

	private static Connection connection;

	public static String getModifyColumnKeyWord() {
		return "ALTER COLUMN";
	}

	public static synchronized Connection getConnection() {
		if (connection == null) {
			try {
				org.h2.Driver.load();
				String path = System.getProperty(DB_PROPERTY,
						System.getProperty("user.home") + File.separator + ".cftcard" + File.separator + "cft");
				connection = DriverManager.getConnection("jdbc:h2:" + new File(path).getAbsolutePath(), "sa", "");
				try (ResultSet rs = connection.getMetaData().getTables(null, null, "CFT_CARD", null)) {
					if (!rs.next()) {
						runScript("db/schema.sql");
						runScript("db/seed.sql");
					}
				}
			} catch (Exception e) {
				throw new IllegalStateException("database cannot be opened", e);
			}
		}
		return connection;
	}

	private static void runScript(String resource) throws Exception {
		try (InputStream in = DBUtil.class.getClassLoader().getResourceAsStream(resource);
				Statement st = connection.createStatement()) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
		}
	}

	/** Runs a query with its values bound as parameters; each row is an Object[]. */
	public static synchronized List<Object[]> query(String sql, Object... params) {
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			List<Object[]> rows = new ArrayList<Object[]>();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The first column of the first row, or null. */
	public static Object queryValue(String sql, Object... params) {
		List<Object[]> rows = query(sql, params);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	public static synchronized int update(String sql, Object... params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}

	/** A column value as a String, or null. */
	public static String str(Object value) {
		return value == null ? null : value.toString();
	}
}
