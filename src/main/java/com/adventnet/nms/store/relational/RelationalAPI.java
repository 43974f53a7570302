package com.adventnet.nms.store.relational;

import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.nms.util.PureUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * The database of the server: one auto-commit JDBC connection opened with the
 * DRIVER, URL, USERNAME and PASSWORD of conf/database_params.conf. The tables
 * of conf/SecurityTables.sql are created when they are absent.
 */
public class RelationalAPI {
	private final Connection connection;

	/** The SQL of each statement id, for the whole JVM: RelationalAuthData keeps its ids in static fields. */
	private static final Vector statements = new Vector();

	private boolean freshStart;

	public RelationalAPI(Properties params) throws Exception {
		// DRIVER is optional. Loading the class lets it register with DriverManager.
		if (params.getProperty("DRIVER") != null) {
			Class.forName(params.getProperty("DRIVER"));
		}
		connection = DriverManager.getConnection(params.getProperty("URL"),
				params.getProperty("USERNAME", ""), params.getProperty("PASSWORD", ""));
		connection.setAutoCommit(true);
		// Only USERPASSWORDTABLE is looked up. When it exists, the script is not run at all.
		try (ResultSet rs = connection.getMetaData().getTables(null, null, "USERPASSWORDTABLE", null)) {
			freshStart = !rs.next();
		}
		if (freshStart) {
			String sql = new String(Files.readAllBytes(Paths.get(PureUtils.rootDir, "conf", "SecurityTables.sql")), "UTF-8");
			try (Statement st = connection.createStatement()) {
				// The script is split at every ';', so no statement may hold a ';' of its own, in
				// a literal or anywhere else.
				for (String table : sql.split(";")) {
					// Empty pieces, such as the one after the last ';', are skipped.
					if (table.trim().length() > 0) {
						st.execute(table);
					}
				}
			}
		}
	}

	/** True when this connection created the tables. */
	public boolean isFreshStart() {
		return freshStart;
	}

	/**
	 * Every call adds a new id, even for SQL already added. Ids are never removed: the first call
	 * gives 0, the next 1.
	 */
	public int getPreparedStatementID(String sql) {
		synchronized (statements) {
			statements.addElement(sql);
			return statements.size() - 1;
		}
	}

	public PreparedStatementWrapper fetchPreparedStatement(int id) {
		try {
			// Prepares a new statement on each fetch. Pair it with returnPreparedStatement so the
			// statement is closed. An unknown id throws.
			return new PreparedStatementWrapper(getPreparedStatement((String) statements.elementAt(id)));
		} catch (SQLException e) {
			// The SQLException is rethrown unchecked, with its message kept.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	public void returnPreparedStatement(PreparedStatementWrapper wrapper) {
		// A null wrapper is accepted and ignored.
		if (wrapper == null) {
			return;
		}
		try {
			wrapper.getPreparedStatement().close();
		} catch (SQLException e) {
		}
	}

	public PreparedStatement getPreparedStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	public ResultSet executeQuery(PreparedStatement ps) throws SQLException {
		return ps.executeQuery();
	}

	public int executeUpdate(PreparedStatement ps) throws SQLException {
		return ps.executeUpdate();
	}

	public boolean executeTheStatement(PreparedStatement ps) throws SQLException {
		return ps.execute();
	}
}
