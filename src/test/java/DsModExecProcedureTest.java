/*
 * Runs DsModExecProcedure.main end to end: each request is written to a temp file, main is run
 * with that path while standard output is captured, and the printed answer is reparsed into
 * compact JSON so assertions can match fixed substrings. Before each test the demo script is rerun
 * on the database named by the system property dsproxy.1.url, and the connection is closed
 * afterwards. Database state is checked through count on that same statement. The tests cover Run
 * with loops and triggers, Validate with grants and dependencies, error codes for bad requests,
 * and the commit id that Version prints.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs through the start, on example/demo.sql in the database dsproxy.1 that surefire sets. */
class DsModExecProcedureTest {
	private Statement db;

	@BeforeEach
	void createDemo() throws Exception {
		db = DriverManager.getConnection(System.getProperty("dsproxy.1.url"), "root", "").createStatement();
		// The script is split only at a semicolon that ends a line, so each statement must end
		// that way; split drops the empty piece after the final one.
		for (String sql : Files.readString(Path.of("example/demo.sql")).split(";\n")) {
			db.execute(sql);
		}
	}

	@AfterEach
	void close() throws Exception {
		db.getConnection().close();
	}

	/**
	 * The query must return at least one row; only the first column of the first row is read.
	 */
	private long count(String sql) throws Exception {
		var rs = db.executeQuery(sql);
		rs.next();
		return rs.getLong(1);
	}

	/**
	 * The finally block restores System.out even when main throws a runtime exception, so later
	 * tests print normally.
	 */
	private static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** The answer that the start prints for the request, in compact JSON. */
	private static String answer(String request) throws Exception {
		Path file = Files.writeString(Files.createTempFile("request", ".json"), request);
		// Parsing fails if anything other than one JSON value was printed, such as a stack trace.
		return JsonParser.parseString(printed(() -> DsModExecProcedure.main(new String[] { file.toString() }))).toString();
	}

	private static void assertHas(String answer, String... parts) {
		for (String part : parts) {
			// The whole answer is the failure message, so a mismatch shows what was printed.
			assertTrue(answer.contains(part), answer);
		}
	}

	@Test
	void startRunsTheExampleLoopWithItsTriggers() throws Exception {
		assertHas(answer(Files.readString(Path.of("example/request.json"))), "\"errorCode\":0,", "\"rowsProcessed\":2,",
				"\"iterations\",\"value\":3}", "\"logged\",\"value\":3}", "\"last\",\"value\":3}");
		assertEquals(6, count("SELECT COUNT(*) FROM orders WHERE batch = 42"));
	}

	@Test
	void runCallsTheProcedureOnceAndCommits() throws Exception {
		// The template ${batch} + ${requestId} becomes 1000 + 5, so the rows must carry batch
		// 1005, as checked below.
		assertHas(answer("""
				{"requestId": 5, "command": "Run", "action": {"action": "load_orders(${batch} + ${requestId});"},
				"variables": [{"name": "batch", "value": 1000}],
				"triggerStatementList": [{"event": "Before Commit", "statement": "SELECT COUNT(*) AS loaded FROM orders"}]}"""),
				"\"rowsProcessed\":2,", "\"iterations\",\"value\":1}", "\"loaded\",\"value\":2}");
		assertEquals(2, count("SELECT COUNT(*) FROM orders WHERE batch = 1005"));
	}

	@Test
	void loopQueryEmptyOrRejected() throws Exception {
		// With "Error if Loop Query empty" set to Y, a loop query that returns no row must give
		// -119.
		assertHas(answer("""
				{"command": "Run", "action": {"action": "load_orders(1)",
				"attributes": {"Loop Query": "SELECT id FROM batches WHERE id > 3;", "Error if Loop Query empty": "Y"}}}"""), "\"errorCode\":-119,");
		// A failing loop query gives the database's own error code, negated.
		assertHas(answer("""
				{"command": "Run", "action": {"action": "load_orders(1)", "attributes": {"Loop Query": "SELECT id FROM no_such_table"}}}"""),
				"\"errorCode\":-1146,");
		// Neither request may have called load_orders, so orders stays as empty as the demo script
		// leaves it.
		assertEquals(0, count("SELECT COUNT(*) FROM orders"));
	}

	@Test
	void validateGrantsRightsAndAnswersAnUnknownDependency() throws Exception {
		// Removing the table grants on test and flushing them means the count below sees only the
		// grants that Validate made.
		db.execute("DELETE FROM mysql.tables_priv WHERE Db = 'test'");
		db.execute("FLUSH PRIVILEGES");
		assertHas(answer("""
				{"command": "Validate", "action": {"action": "test.load_orders(${batch})",
				"sources": [{"sqtsObjectTypeId": 1, "serverId": 1, "name": "test.batches"}],
				"targets": [{"sqtsObjectTypeId": 1, "serverId": 1, "name": "test.orders"}]},
				"variables": [{"name": "batch", "value": 1}]}"""), "\"errorCode\":0,", "\"dependencyList\":[{\"serverId\":1,\"operation\":\"UNKNOWN\"}]");
		// SELECT on batches; SELECT, INSERT, UPDATE and DELETE on orders
		assertEquals(5, count("SELECT COUNT(*) FROM information_schema.TABLE_PRIVILEGES WHERE TABLE_SCHEMA = 'test'"));
	}

	@Test
	void validateAnswersAMissingProcedureOrAMissingDatabase() throws Exception {
		assertHas(answer("{\"command\": \"Validate\", \"action\": {\"action\": \"no_such_procedure(1)\"}}"), "\"errorCode\":-1,");
		// Database 9 is expected to give an unvalidated warning statement and a dependency on
		// server 9 instead of an error.
		assertHas(answer("""
				{"command": "Validate", "action": {"action": "load_orders(1)", "attributes": {"Source Database ID": "9"}}}"""),
				"\"resultingStatement\":\"/* WARNING: The query is not validated!*/\"", "[{\"serverId\":9,\"operation\":\"UNKNOWN\"}]");
	}

	@Test
	void errorAnswersForAMissingActionOrCall() throws Exception {
		// Without an action the answer is -101; an action made only of whitespace and semicolons
		// gives -102.
		assertHas(answer("{\"command\": \"Run\"}"), "\"errorCode\":-101,");
		assertHas(answer("{\"command\": \"Run\", \"action\": {\"action\": \" ;\\n; \"}}"), "\"errorCode\":-102,");
	}

	@Test
	void versionPrintsTheFullCommitId() {
		String printed = printed(() -> Version.main(new String[0]));
		// (?s) lets .* span newlines; the commit id must be 40 lowercase hex digits followed by a
		// newline, and "null" must not appear anywhere.
		assertTrue(printed.matches("(?s).*CommitId: [0-9a-f]{40}\n.*") && !printed.contains("null"), printed);
	}
}
