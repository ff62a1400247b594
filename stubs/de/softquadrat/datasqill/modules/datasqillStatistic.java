// Stand-in for the datasqill module library's statistic of an answer.
package de.softquadrat.datasqill.modules;

public record datasqillStatistic(Long serverId, String name, long value) {
}
