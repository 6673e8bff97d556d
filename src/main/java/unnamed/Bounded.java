package unnamed;

/**
 * An entry that comes due at a turn of the game.
 */
public interface Bounded {
	int getTriggerTime();
}
