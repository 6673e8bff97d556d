package unnamed;

/**
 * Receives an action on a target cell.
 */
public interface Listener {
	
	void onEvent(Cell target, int action);
}
