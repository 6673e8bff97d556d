package unnamed;

/**
 * Receives per-cell updates of a byte, flag or int value.
 */
interface Listener {
	
	void setCellByte(int x, int y, byte b);
	
	void setCellFlag(int x, int y, boolean b);

	void setCellInt(int x, int y, int i);
}
