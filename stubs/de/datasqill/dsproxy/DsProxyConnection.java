// Stand-in for the datasqill database proxy's connection: JDBC set by the system properties dsproxy.ID.*.
package de.datasqill.dsproxy;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DsProxyConnection implements AutoCloseable {
	private final Long databaseId;
	private final Connection connection;

	private DsProxyConnection(Long databaseId, Connection connection) {
		this.databaseId = databaseId;
		this.connection = connection;
	}

	/** Open dsproxy.ID.url with auto-commit off; null where it is not set. */
	public static DsProxyConnection createConnection(Long databaseId) throws SQLException {
		String prefix = "dsproxy." + databaseId + ".";
		String url = System.getProperty(prefix + "url");
		if (url == null) {
			return null;
		}
		Connection con = DriverManager.getConnection(url, System.getProperty(prefix + "user"), System.getProperty(prefix + "password", ""));
		con.setAutoCommit(false);
		return new DsProxyConnection(databaseId, con);
	}

	public Long getDatabaseID() {
		return databaseId;
	}

	public Connection getConnection() {
		return connection;
	}

	/** Replace each schema set as dsproxy.ID.schema.LOGICAL=PHYSICAL where it qualifies a name. */
	public String replaceSchema(String sql) {
		String prefix = "dsproxy." + databaseId + ".schema.";
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				String physical = Matcher.quoteReplacement(System.getProperty(key) + ".");
				sql = sql.replaceAll("(?i)\\b" + Pattern.quote(key.substring(prefix.length())) + "\\.", physical);
			}
		}
		return sql;
	}

	public DsProxyPreparedStatement prepareStatement(String sql) throws SQLException {
		return new DsProxyPreparedStatement(connection.prepareStatement(sql));
	}

	public DsProxyStatement prepareCallProcedure(String call) throws SQLException {
		return new DsProxyStatement(connection.prepareCall("{call " + call + "}"));
	}

	/** Execute the call: the rows that the procedure's last statement changed. */
	public int callProcedure(DsProxyStatement statement) throws SQLException {
		return ((CallableStatement) statement.statement).executeUpdate();
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	@Override
	public void close() throws SQLException {
		connection.close();
	}
}
