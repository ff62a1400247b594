// Stand-in for the datasqill module library's answer of a module.
package de.softquadrat.datasqill.modules;

import java.util.List;

public class datasqillTransformationAnswer {
	private long requestId;
	private long errorCode;
	private String module;
	private String errorMessage;
	private long rowsProcessed;
	private String resultingStatement;
	private long errorPosition;
	private List<datasqillPhysActionDep> dependencyList;
	private List<datasqillStatistic> statistics;

	public datasqillTransformationAnswer(long requestId, long errorCode, String module, String errorMessage, long rowsProcessed, String resultingStatement,
			long errorPosition, List<datasqillPhysActionDep> dependencyList, List<datasqillStatistic> statistics) {
		this.requestId = requestId;
		this.errorCode = errorCode;
		this.module = module;
		this.errorMessage = errorMessage;
		this.rowsProcessed = rowsProcessed;
		this.resultingStatement = resultingStatement;
		this.errorPosition = errorPosition;
		this.dependencyList = dependencyList;
		this.statistics = statistics;
	}

	public void setErrorCode(long errorCode) {
		this.errorCode = errorCode;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setRowsProcessed(long rowsProcessed) {
		this.rowsProcessed = rowsProcessed;
	}

	public void setResultingStatement(String resultingStatement) {
		this.resultingStatement = resultingStatement;
	}

	public List<datasqillPhysActionDep> getDependencyList() {
		return dependencyList;
	}

	public void setDependencyList(List<datasqillPhysActionDep> dependencyList) {
		this.dependencyList = dependencyList;
	}

	public void setStatistics(List<datasqillStatistic> statistics) {
		this.statistics = statistics;
	}
}
