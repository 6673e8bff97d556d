/*
 * Writes an int, byte or boolean flag to a grid cell at x and y.
 */
package unnamed;

interface GridWriter {
    void putValue(int x, int y, int value);

    void putByte(int x, int y, byte value); 

    void putFlag(int x, int y, boolean f);
}
