import de.datasqill.dsproxy.DsProxyConnection;
import de.datasqill.dsproxy.DsProxyPreparedStatement;
import de.datasqill.dsproxy.DsProxyResultSet;
import de.datasqill.dsproxy.DsProxyStatement;
import de.softquadrat.datasqill.entity.trigger.TriggerStatement;
import de.softquadrat.datasqill.entity.validate.Action;
import de.softquadrat.datasqill.entity.validate.ObjectDs;
import de.softquadrat.datasqill.entity.variable.Variable;
import de.softquadrat.datasqill.modulelibrary.DatabaseRuntimeInterface;
import de.softquadrat.datasqill.modules.datasqillDBValidate;
import de.softquadrat.datasqill.modules.datasqillPhysActionDep;
import de.softquadrat.datasqill.modules.datasqillProgram;
import de.softquadrat.datasqill.modules.datasqillProgramStart;
import de.softquadrat.datasqill.modules.datasqillStatistic;
import de.softquadrat.datasqill.modules.datasqillTransformationAnswer;
import de.softquadrat.datasqill.modules.datasqillTransformationRequest;
import de.softquadrat.datasqill.variables.FmVariableManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class transform physical actions. It checks preconditions, write the
 * physical action and record the dependencies.
 * 
 */
public class DsModExecProcedure implements datasqillProgram {

	/**
	 * All log output of this module goes to the shared modules logger, not a per-class logger.
	 */
	private static final Logger LOGGER = Logger.getLogger("de.softquadrat.datasqill.modules");

	// variables for statistics
	private long startTime, writeTime = 0, convertTime = 0, overallTime;
	/**
	 * Counts procedure calls. It is exposed to triggers as variable "iteration" and reported as
	 * statistic "iterations". It is never reset inside execute.
	 */
	private long iterations = 0;
	private List<TriggerStatement> trigStmt;
	private FmVariableManager variableManager;

	// list for statistics
	private final List<datasqillStatistic> statList = new ArrayList<>();

	/**
	 * Check if all objects are on the same database.
	 * 
	 * @param objectList List of database object, e.g., table and columns.
	 * @return Id of the database or null if different or no server ID was given.
	 */
	private Long getDatabaseId(List<ObjectDs> objectList) {
		// Returns null for a null or empty list, for a list without objects of type 1, or when
		// those objects name different servers. Objects of other types are ignored.
		Long databaseId = null;
		if (objectList != null) {
			for (ObjectDs obj : objectList) {
				// we only treat database objects
				if (obj.getSqtsObjectTypeId() == 1L) {
					if (databaseId == null) {
						// first database object
						databaseId = obj.getServerId();
					} else if (!databaseId.equals(obj.getServerId())) {
						// other server, leave loop;
						return null;
					}
				}
			}
		}
		return databaseId;
	}

	/**
	 * Appends to the existing dependency list rather than replacing it, so two validated
	 * dependencies become three entries.
	 */
	private void addUnknownDependency(datasqillTransformationAnswer response, Long databaseId) {
		// If validate was not executed or returned no transition object,
		// we add a dependency with object NULL and operation UNKNOWN
		List<datasqillPhysActionDep> depList = response.getDependencyList();
		if (depList == null) {
			depList = new ArrayList<>();
		}
		depList.add(new datasqillPhysActionDep(databaseId, null, null, "UNKNOWN", null));
		response.setDependencyList(depList);
	}

	/**
	 * Call the procedure for every row returned by the loop query, or once if
	 * there is no loop query.
	 */
	private void runInLoop(boolean isRun, DsProxyConnection dbCon, datasqillTransformationAnswer response, String callStatement, String loopQuery, boolean errorIfLoopEmpty) throws Exception {
		// prepare the query for the loop
		if (loopQuery != null) {
			// The schema is replaced before validation so that the checked text is the executed
			// text.
			loopQuery = dbCon.replaceSchema(loopQuery);
			// On a failed check no procedure is called and nothing is committed.
			if (!datasqillDBValidate.validateSQLStatement(dbCon, response, loopQuery)) {
				return;
			}
		}

		int rowsProcessed = 0;
		// execute already turns a blank loop query into null, so the else branch covers both.
		if (loopQuery != null && !loopQuery.isEmpty()) {
			DatabaseRuntimeInterface.runTrigger(dbCon, "Before Loop", dbCon.getDatabaseID(), trigStmt, variableManager, statList);

			// prepare and execute the loop query
			try (DsProxyPreparedStatement loopStatement = dbCon.prepareStatement(loopQuery);
					DsProxyResultSet loopResultSet = loopStatement.executeQuery();) {
				// call the procedure once per row of the loop query
				while (loopResultSet.next()) {
					// Incremented before the triggers run, so the first row is seen as iteration
					// 1.
					iterations += 1;
					// make the current iteration count available as variable
					variableManager.addVariable(new Variable("iteration", "Long", iterations));

					DatabaseRuntimeInterface.runTrigger(dbCon, "Before Iteration", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
					try (DsProxyStatement stmnt = dbCon.prepareCallProcedure(callStatement);) {
						// Overwritten per row, so the response holds the last row's count, not a
						// sum. For example, three rows of 5 each give 5.
						rowsProcessed = dbCon.callProcedure(stmnt);
						LOGGER.fine("Before Commit");
						response.setRowsProcessed(rowsProcessed);

						// run trigger before committing
						DatabaseRuntimeInterface.runTrigger(dbCon, "Before Commit", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
						// Each row is committed on its own. Rows already processed stay committed
						// if a later call throws.
						dbCon.commit();
						DatabaseRuntimeInterface.runTrigger(dbCon, "After Commit", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
						LOGGER.fine("After Commit");
					}
					DatabaseRuntimeInterface.runTrigger(dbCon, "After Iteration", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
				}
			}
			DatabaseRuntimeInterface.runTrigger(dbCon, "After Loop", dbCon.getDatabaseID(), trigStmt, variableManager, statList);

			// Only an empty loop with the flag set yields -119. The commit and triggers below
			// still run.
			if (iterations == 0 && errorIfLoopEmpty) {
				// set an error in the response
				response.setErrorCode(-119L);
				response.setErrorMessage("The loop query returned no rows.");
			}
			LOGGER.fine("Loop Query end");
		} else {
			// run procedure only once
			iterations = 1;
			// make the iteration count available as variable
			variableManager.addVariable(new Variable("iteration", "Long", iterations));

			DatabaseRuntimeInterface.runTrigger(dbCon, "Before Iteration", dbCon.getDatabaseID(), trigStmt, variableManager, statList);

			DsProxyStatement stmnt = dbCon.prepareCallProcedure(callStatement);
			rowsProcessed = dbCon.callProcedure(stmnt);

			DatabaseRuntimeInterface.runTrigger(dbCon, "After Iteration", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
		}
		// With a loop this is the last row's count, or 0 when the loop returned no rows.
		response.setRowsProcessed(rowsProcessed);

		LOGGER.fine("Before Commit");
		// run trigger before committing
		DatabaseRuntimeInterface.runTrigger(dbCon, "Before Commit", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
		// After a loop this runs the commit triggers a second time for the same last row.
		dbCon.commit();
		DatabaseRuntimeInterface.runTrigger(dbCon, "After Commit", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
		LOGGER.fine("After Commit");
	}

	@Override
	public datasqillTransformationAnswer execute(datasqillTransformationRequest request) throws Exception {
		try {
			datasqillTransformationAnswer response = new datasqillTransformationAnswer(request.getRequestId(), 0, "DsModExecProcedure", null, 0, null, -1, null,
					null);
			startTime = System.nanoTime();
			overallTime = startTime;
			trigStmt = request.getTriggerStatementList();
			variableManager = new FmVariableManager(getVariableManager(request));

			// get the action and the procedure to call
			Action dsAction = request.getAction();
			if (dsAction == null) {
				response.setErrorCode(-101L);
				response.setErrorMessage("Missing action details in request");
				return response;
			}
			String callString = dsAction.getAction();
			if (callString != null) {
				// remove trailing blanks, tabs, newlines, semicolons, ...
				callString = callString.replaceAll("[; \r\n\t]*$", "");
			}

			if (callString == null || callString.isEmpty()) {
				response.setErrorCode(-102L);
				response.setErrorMessage("Missing action Procedure call in request");
				return response;
			}

			// find a database:
			// 1. look in the source list
			Long databaseId = getDatabaseId(dsAction.getSources());
			// 2. look in the target list
			if (databaseId == null) {
				databaseId = getDatabaseId(dsAction.getTargets());
			}
			// 3. use the source database attribute
			if (databaseId == null) {
				// The default of 1 is used when no list names a single server and the attribute is
				// absent.
				databaseId = dsAction.getAttributesNumber("Source Database ID", 1L);
			}

			// get the action attribute to loop over a query
			String loopQuery = dsAction.getAttributesString("Loop Query", null);
			if (loopQuery != null) {
				// remove trailing blanks, tabs, newlines, semicolons
				loopQuery = loopQuery.replaceAll("[; \r\n\t]*$", "");
				// if it is empty don't do a loop
				if (loopQuery.isEmpty()) {
					// A loop query made only of separators counts as no loop.
					loopQuery = null;
				}
			}
			// Only an exact 'Y' enables the error. A missing attribute means 'N'.
			boolean errorIfLoopEmpty = dsAction.getAttributesChar("Error if Loop Query empty", 'N') == 'Y';
			LOGGER.fine("Before Open Database");
			/**
			 * Open the target database.
			 */
			try (DsProxyConnection dbCon = DsProxyConnection.createConnection(databaseId);) {
				// Common variables must be set before processTemplate so the call text can use
				// them.
				DatabaseRuntimeInterface.setCommonVariables(request, variableManager, dbCon, dbCon);
				DatabaseRuntimeInterface.runTrigger(dbCon, "After Database Open", databaseId, trigStmt, variableManager, statList);
				LOGGER.fine("After Open Database");

				// Without a connection, Run calls nothing. Validate records an unknown dependency
				// and a warning instead.
				if (dbCon != null) {
					// Create the prepared statement
					String callStatement = variableManager.processTemplate(callString);
					boolean isRun = "Run".equals(request.getCommand());
					if (isRun) {
						convertTime = System.nanoTime() - startTime;
						startTime = System.nanoTime();
						runInLoop(isRun, dbCon, response, callStatement, loopQuery, errorIfLoopEmpty);
						// Note the time for writing
						writeTime = System.nanoTime() - startTime;
						// new start time for conversion
						startTime = System.nanoTime();
					} else {
						DatabaseRuntimeInterface.runTrigger(dbCon, "Before Validate", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
						// apply the object rights to sources and targets
						DatabaseRuntimeInterface.applyObjectRights(dsAction.getSources(), dbCon, false);
						DatabaseRuntimeInterface.applyObjectRights(dsAction.getTargets(), dbCon, true);
						// validate the procedure call against the dictionary
						if (datasqillDBValidate.validateProcedureCall(dbCon, response, callStatement)) {
							// call is valid
							addUnknownDependency(response, databaseId);
						}
						DatabaseRuntimeInterface.runTrigger(dbCon, "After Validate", dbCon.getDatabaseID(), trigStmt, variableManager, statList);
					}
				} else if ("Validate".equals(request.getCommand())) {
					// No database to validate the transformation
					// add an "unknown" dependency for the database
					addUnknownDependency(response, databaseId);
					// add an note to the metabase that the output could not be validated
					response.setResultingStatement("/* WARNING: The query is not validated!*/");
				}
			}

			// add statistics
			long hostId = request.getAction().getExecutingHostId();
			overallTime = System.nanoTime() - overallTime;
			// This overwrites the value set during Run and measures the time since startTime was
			// last reset. In Validate mode it spans nearly the whole run.
			convertTime = System.nanoTime() - startTime;
			// Zero values are left out of the statistics.
			if (writeTime != 0) {
				statList.add(new datasqillStatistic(hostId, "write_duration", writeTime));
			}
			if (convertTime != 0) {
				statList.add(
						new datasqillStatistic(hostId, "convert_duration", convertTime));
			}
			if (overallTime != 0) {
				statList.add(new datasqillStatistic(hostId, "module_duration", overallTime));
			}
			if (iterations != 0) {
				statList.add(new datasqillStatistic(hostId, "iterations", iterations));
			}
			if (!statList.isEmpty()) {
				response.setStatistics(statList);
			}
			return response;

		} catch (Exception ex) {
			// The exception is logged and then rethrown, so the caller still sees the failure.
			LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Main for the program
	 *
	 * @param args Commandline arguments
	 */
	public static void main(String[] args) {
		datasqillProgramStart.init(args, new DsModExecProcedure());
	}
}
