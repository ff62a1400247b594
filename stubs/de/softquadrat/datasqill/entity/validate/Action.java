// Stand-in for the datasqill module library's action of a request.
package de.softquadrat.datasqill.entity.validate;

import java.util.List;
import java.util.Map;

public class Action {
	/** The procedure call, a template. */
	private String action;
	private long executingHostId;
	private List<ObjectDs> sources;
	private List<ObjectDs> targets;
	private Map<String, String> attributes;

	public String getAction() {
		return action;
	}

	public long getExecutingHostId() {
		return executingHostId;
	}

	public List<ObjectDs> getSources() {
		return sources;
	}

	public List<ObjectDs> getTargets() {
		return targets;
	}

	public String getAttributesString(String name, String defaultValue) {
		return attributes == null ? defaultValue : attributes.getOrDefault(name, defaultValue);
	}

	public Long getAttributesNumber(String name, Long defaultValue) {
		String value = getAttributesString(name, null);
		return value == null ? defaultValue : Long.valueOf(value.trim());
	}

	/** The first character of the attribute's value. */
	public char getAttributesChar(String name, char defaultValue) {
		String value = getAttributesString(name, null);
		return value == null || value.isEmpty() ? defaultValue : value.charAt(0);
	}
}
