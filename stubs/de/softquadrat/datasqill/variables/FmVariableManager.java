// Stand-in for the datasqill module library's variable manager: FreeMarker templates over the variables.
package de.softquadrat.datasqill.variables;

import de.softquadrat.datasqill.entity.variable.Variable;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmVariableManager {
	private static final Configuration CONFIG = new Configuration(Configuration.VERSION_2_3_34);
	static {
		CONFIG.setNumberFormat("computer");
	}

	private final Map<String, Object> model = new HashMap<>();

	public FmVariableManager(List<Variable> variables) {
		if (variables != null) {
			variables.forEach(this::addVariable);
		}
	}

	/** A copy whose variables are its own. */
	public FmVariableManager(FmVariableManager other) {
		model.putAll(other.model);
	}

	/** Add the variable, or replace the value of one with that name. */
	public void addVariable(Variable variable) {
		model.put(variable.name(), variable.value());
	}

	/** The text with each ${name} replaced; an unknown name is an error. */
	public String processTemplate(String text) throws IOException, TemplateException {
		StringWriter out = new StringWriter();
		new Template("template", text, CONFIG).process(model, out);
		return out.toString();
	}
}
