// Stand-in for the datasqill module library's trigger: a statement (a template) run at an event on a database, or on any where serverId is null.
package de.softquadrat.datasqill.entity.trigger;

public record TriggerStatement(String event, Long serverId, String statement) {
}
