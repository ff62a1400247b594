// Stand-in for the datasqill module library's dependency of an action on a database object.
package de.softquadrat.datasqill.modules;

public record datasqillPhysActionDep(Long serverId, String schema, String object, String operation, String column) {
}
