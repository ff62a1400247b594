// Stand-in for the datasqill module library's runtime of database modules: common variables, triggers and object rights.
package de.softquadrat.datasqill.modulelibrary;

import de.datasqill.dsproxy.DsProxyConnection;
import de.softquadrat.datasqill.entity.trigger.TriggerStatement;
import de.softquadrat.datasqill.entity.validate.ObjectDs;
import de.softquadrat.datasqill.entity.variable.Variable;
import de.softquadrat.datasqill.modules.datasqillStatistic;
import de.softquadrat.datasqill.modules.datasqillTransformationRequest;
import de.softquadrat.datasqill.variables.FmVariableManager;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.List;

public class DatabaseRuntimeInterface {
	/** Add requestId, and sourceDatabaseId and targetDatabaseId for an open connection. */
	public static void setCommonVariables(datasqillTransformationRequest request, FmVariableManager manager, DsProxyConnection sourceCon,
			DsProxyConnection targetCon) {
		manager.addVariable(new Variable("requestId", "Long", request.getRequestId()));
		if (sourceCon != null) {
			manager.addVariable(new Variable("sourceDatabaseId", "Long", sourceCon.getDatabaseID()));
		}
		if (targetCon != null) {
			manager.addVariable(new Variable("targetDatabaseId", "Long", targetCon.getDatabaseID()));
		}
	}

	/** Run the event's triggers for this database; each column of a query's first row becomes a statistic. */
	public static void runTrigger(DsProxyConnection dbCon, String event, Long databaseId, List<TriggerStatement> triggers, FmVariableManager manager,
			List<datasqillStatistic> statList) throws Exception {
		if (dbCon == null || triggers == null) {
			return;
		}
		for (TriggerStatement trigger : triggers) {
			if (event.equals(trigger.event()) && (trigger.serverId() == null || trigger.serverId().equals(databaseId))) {
				String sql = dbCon.replaceSchema(manager.processTemplate(trigger.statement()));
				try (Statement stmt = dbCon.getConnection().createStatement()) {
					ResultSet rs = stmt.execute(sql) ? stmt.getResultSet() : null;
					if (rs != null && rs.next()) {
						ResultSetMetaData meta = rs.getMetaData();
						for (int i = 1; i <= meta.getColumnCount(); i++) {
							statList.add(new datasqillStatistic(databaseId, meta.getColumnLabel(i), rs.getLong(i)));
						}
					}
				}
			}
		}
	}

	/** Grant the current user read, or also write, rights on the database objects of dbCon's database. */
	public static void applyObjectRights(List<ObjectDs> objects, DsProxyConnection dbCon, boolean write) throws Exception {
		if (objects == null) {
			return;
		}
		String rights = write ? "SELECT, INSERT, UPDATE, DELETE" : "SELECT";
		for (ObjectDs obj : objects) {
			if (obj.getSqtsObjectTypeId() == 1L && dbCon.getDatabaseID().equals(obj.getServerId())) {
				try (Statement stmt = dbCon.getConnection().createStatement()) {
					stmt.execute("GRANT " + rights + " ON " + dbCon.replaceSchema(obj.getName()) + " TO CURRENT_USER");
				}
			}
		}
	}
}
