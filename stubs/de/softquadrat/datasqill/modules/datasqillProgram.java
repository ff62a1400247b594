// Stand-in for the datasqill module library's interface of a module.
package de.softquadrat.datasqill.modules;

import de.softquadrat.datasqill.variables.FmVariableManager;

public interface datasqillProgram {
	datasqillTransformationAnswer execute(datasqillTransformationRequest request) throws Exception;

	/** A variable manager over the request's variables. */
	default FmVariableManager getVariableManager(datasqillTransformationRequest request) {
		return new FmVariableManager(request.getVariables());
	}
}
