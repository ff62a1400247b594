// Stand-in for the datasqill database proxy's prepared statement: wraps a JDBC prepared statement.
package de.datasqill.dsproxy;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DsProxyPreparedStatement extends DsProxyStatement {
	DsProxyPreparedStatement(PreparedStatement statement) {
		super(statement);
	}

	public DsProxyResultSet executeQuery() throws SQLException {
		return new DsProxyResultSet(((PreparedStatement) statement).executeQuery());
	}
}
