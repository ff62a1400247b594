// Stand-in for the datasqill module library's request to a module.
package de.softquadrat.datasqill.modules;

import de.softquadrat.datasqill.entity.trigger.TriggerStatement;
import de.softquadrat.datasqill.entity.validate.Action;
import de.softquadrat.datasqill.entity.variable.Variable;

import java.util.List;

public class datasqillTransformationRequest {
	private long requestId;
	/** "Run" or "Validate". */
	private String command;
	private Action action;
	private List<TriggerStatement> triggerStatementList;
	private List<Variable> variables;

	public long getRequestId() {
		return requestId;
	}

	public String getCommand() {
		return command;
	}

	public Action getAction() {
		return action;
	}

	public List<TriggerStatement> getTriggerStatementList() {
		return triggerStatementList;
	}

	public List<Variable> getVariables() {
		return variables;
	}
}
