/*
 * A plain record of an order's kind code and its target point.
 */
package unnamed;

public final class Order {
    public int kind;
    public Point position;
}
