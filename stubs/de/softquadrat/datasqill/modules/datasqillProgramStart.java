// Stand-in for the datasqill server's start of a module: one request (JSON) in, the answer (JSON) out.
package de.softquadrat.datasqill.modules;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class datasqillProgramStart {
	/**
	 * Read the request from the file args[0], or from standard input, and print
	 * the program's answer; on an exception exit with 1.
	 */
	public static void init(String[] args, datasqillProgram program) {
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		try (Reader in = args.length > 0 ? Files.newBufferedReader(Path.of(args[0])) : new InputStreamReader(System.in, StandardCharsets.UTF_8)) {
			datasqillTransformationRequest request = gson.fromJson(in, datasqillTransformationRequest.class);
			System.out.println(gson.toJson(program.execute(request)));
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
