/*
 * Callback receiving one int value and two cells per visit.
 */
package unnamed;

public interface Visitor {
	void visit(int value, Cell one, Cell two);
}
