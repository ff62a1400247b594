// Stand-in for the datasqill module library's validation of statements and procedure calls against a database.
package de.softquadrat.datasqill.modules;

import de.datasqill.dsproxy.DsProxyConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class datasqillDBValidate {
	/** Let the database prepare the statement; where it refuses, its error goes into the answer. */
	public static boolean validateSQLStatement(DsProxyConnection dbCon, datasqillTransformationAnswer response, String sql) {
		try (PreparedStatement stmt = dbCon.getConnection().prepareStatement(sql)) {
			stmt.getMetaData();
			return true;
		} catch (SQLException e) {
			response.setErrorCode(-e.getErrorCode());
			response.setErrorMessage(e.getMessage());
			return false;
		}
	}

	/** Look the called procedure up in the database dictionary. */
	public static boolean validateProcedureCall(DsProxyConnection dbCon, datasqillTransformationAnswer response, String call) throws SQLException {
		String name = call.split("\\(", 2)[0].trim();
		Connection con = dbCon.getConnection();
		int dot = name.lastIndexOf('.');
		String schema = dot < 0 ? con.getCatalog() : name.substring(0, dot);
		try (ResultSet rs = con.getMetaData().getProcedures(schema, null, name.substring(dot + 1))) {
			if (rs.next()) {
				return true;
			}
		}
		response.setErrorCode(-1L);
		response.setErrorMessage("Procedure " + name + " does not exist");
		return false;
	}
}
