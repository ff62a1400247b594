// Stand-in for the datasqill database proxy's statement: wraps a JDBC statement.
package de.datasqill.dsproxy;

import java.sql.SQLException;
import java.sql.Statement;

public class DsProxyStatement implements AutoCloseable {
	final Statement statement;

	DsProxyStatement(Statement statement) {
		this.statement = statement;
	}

	@Override
	public void close() throws SQLException {
		statement.close();
	}
}
