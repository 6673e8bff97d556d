/*
 * Callback taking an int value and a Blast instance.
 */
package unnamed;

public interface Handler {
    public void accept(int data, Blast entity);
}
