// Stand-in for the datasqill database proxy's result set: wraps a JDBC result set.
package de.datasqill.dsproxy;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DsProxyResultSet implements AutoCloseable {
	private final ResultSet resultSet;

	DsProxyResultSet(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	@Override
	public void close() throws SQLException {
		resultSet.close();
	}
}
