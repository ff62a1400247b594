// Stand-in for the datasqill module library's object of an action: a source or target.
package de.softquadrat.datasqill.entity.validate;

public class ObjectDs {
	/** 1 for a database object such as a table. */
	private long sqtsObjectTypeId;
	/** The database id. */
	private Long serverId;
	/** The qualified name, e.g. test.orders. */
	private String name;

	public long getSqtsObjectTypeId() {
		return sqtsObjectTypeId;
	}

	public Long getServerId() {
		return serverId;
	}

	public String getName() {
		return name;
	}
}
