// Stand-in for the datasqill module library's variable of a request.
package de.softquadrat.datasqill.entity.variable;

public record Variable(String name, String type, Object value) {
}
